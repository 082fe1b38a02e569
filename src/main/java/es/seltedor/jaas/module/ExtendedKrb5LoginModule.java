/*
 * Copies Kerberos realm, KDC or config-file settings from the JAAS module options into JVM-wide
 * system properties, then passes all arguments unchanged to the JDK Kerberos login module.
 */
package es.seltedor.jaas.module;

import com.sun.security.auth.module.Krb5LoginModule;

import java.util.Map;

import javax.security.auth.Subject;
import javax.security.auth.callback.CallbackHandler;

public class ExtendedKrb5LoginModule extends Krb5LoginModule {

    private static final String SYSTEM_PROPERTY_REALM="java.security.krb5.realm";
    private static final String SYSTEM_PROPERTY_KDC="java.security.krb5.kdc";
    private static final String SYSTEM_PROPERTY_CONF="java.security.krb5.conf";
    
    @Override
    public void initialize(Subject subject, CallbackHandler callbackHandler, Map<String, ?> sharedState, Map<String, ?> options) {
        String realm=(String) options.get(SYSTEM_PROPERTY_REALM);
        String kdc=(String) options.get(SYSTEM_PROPERTY_KDC);
        String conf = (String) options.get(SYSTEM_PROPERTY_CONF);

        // Realm and KDC options take precedence: the config path is applied only when both are
        // absent, and any property set here stays in effect for the whole JVM after this call.
        if ((realm!=null) || (kdc!=null)) {
            if (realm!=null) {
                System.setProperty(SYSTEM_PROPERTY_REALM, realm);
            }
            if (kdc!=null) {
                System.setProperty(SYSTEM_PROPERTY_KDC, kdc);
            }
        } else if (conf!=null) {
            System.setProperty(SYSTEM_PROPERTY_CONF, conf);
        }
        super.initialize(subject, callbackHandler, sharedState, options); 
    }
    
    
    
    
    
}
