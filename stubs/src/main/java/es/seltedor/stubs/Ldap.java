package es.seltedor.stubs;

import java.net.InetAddress;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import com.unboundid.ldap.listener.InMemoryDirectoryServer;
import com.unboundid.ldap.listener.InMemoryDirectoryServerConfig;
import com.unboundid.ldap.listener.InMemoryListenerConfig;
import com.unboundid.ldap.listener.interceptor.InMemoryInterceptedSimpleBindRequest;
import com.unboundid.ldap.listener.interceptor.InMemoryOperationInterceptor;
import com.unboundid.ldap.sdk.Attribute;
import com.unboundid.ldap.sdk.Entry;
import com.unboundid.ldap.sdk.OperationType;
import com.unboundid.ldap.sdk.SimpleBindRequest;

/**
 * Stand-in for Active Directory: UnboundID's in-memory directory on port
 * 10389, base dc=seltedor,dc=es, an entry per user with its
 * userPrincipalName (user@seltedor.es) and password. As in Active Directory,
 * a bind takes the userPrincipalName, and every operation but bind needs an
 * authenticated connection; a name with no password binds anonymously.
 */
final class Ldap {

    static final int PORT = 10389;
    static final String BASE = "dc=seltedor,dc=es";
    static final String DOMAIN = "seltedor.es";

    private Ldap() {
    }

    static void start(Properties users) throws Exception {
        InMemoryDirectoryServerConfig config = new InMemoryDirectoryServerConfig(BASE);
        config.setListenerConfigs(InMemoryListenerConfig.createLDAPConfig("ldap", InetAddress.getLoopbackAddress(), PORT, null));
        // With no schema, entries take any attribute and object class, unlike Active Directory,
        // which enforces its schema.
        config.setSchema(null);
        config.setAuthenticationRequiredOperationTypes(EnumSet.complementOf(EnumSet.of(OperationType.BIND)));
        Map<String, String> dnByPrincipalName = new HashMap<>();
        config.addInMemoryOperationInterceptor(new InMemoryOperationInterceptor() {
            @Override
            public void processSimpleBindRequest(InMemoryInterceptedSimpleBindRequest request) {
                SimpleBindRequest bind = request.getRequest();
                if (bind.getPassword().getValueLength() == 0) {
                    // As in Active Directory, a name with no password is an anonymous bind.
                    request.setRequest(new SimpleBindRequest("", "", bind.getControls()));
                    return;
                }
                String dn = dnByPrincipalName.get(bind.getBindDN().toLowerCase());
                if (dn != null) {
                    request.setRequest(new SimpleBindRequest(dn, bind.getPassword().getValue(), bind.getControls()));
                }
            }
        });
        InMemoryDirectoryServer server = new InMemoryDirectoryServer(config);
        server.add(new Entry(BASE, new Attribute("objectClass", "domain"), new Attribute("dc", "seltedor")));
        for (String user : users.stringPropertyNames()) {
            String dn = "cn=" + user + "," + BASE;
            String principalName = user + "@" + DOMAIN;
            server.add(new Entry(dn, new Attribute("objectClass", "user"), new Attribute("cn", user),
                    new Attribute("userPrincipalName", principalName),
                    new Attribute("userPassword", users.getProperty(user))));
            dnByPrincipalName.put(principalName.toLowerCase(), dn);
        }
        server.startListening();
    }
}
