/*
 * Tests the facade's Kerberos paths: a user name with a password, and a GSS token that
 * browserToken builds on the client side with the JDK's Krb5LoginModule and GSS-API. Each test
 * selects a named setting through TestSettings.use before calling the facade. One test switches to
 * another setting partway through, so the order of calls within a test matters.
 */
package es.seltedor.jaas.facade;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import es.seltedor.jaas.callback.LoginPasswordCallbackHandler;
import es.seltedor.jaas.callback.TokenCallbackHandler;
import es.seltedor.jaas.config.CompiledConfiguration;
import es.seltedor.jaas.config.PropertiesAuthConfiguration;
import es.seltedor.jaas.config.TestSettings;
import es.seltedor.jaas.exception.ProcessAuthenticationException;
import es.seltedor.jaas.module.NegotiateLoginModule;

import java.nio.charset.StandardCharsets;
import java.security.PrivilegedExceptionAction;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import javax.security.auth.Subject;
import javax.security.auth.login.AppConfigurationEntry;
import javax.security.auth.login.Configuration;
import javax.security.auth.login.LoginContext;
import javax.security.auth.login.LoginException;

import org.ietf.jgss.GSSContext;
import org.ietf.jgss.GSSManager;
import org.ietf.jgss.Oid;
import org.junit.Test;

/**
 * Password login over Kerberos, and SPNEGO/Kerberos token login.
 */
public class KerberosTest {

    private static final String SPNEGO = "1.3.6.1.5.5.2";
    private static final String KERBEROS_V5 = "1.2.840.113554.1.2.2";
    private static final String KERBEROS_PRINCIPAL_NAME = "1.2.840.113554.1.2.2.1";

    private final AuthenticationModuleFacade facade = new AuthenticationModuleFacade();

    @Test
    public void passwordGivesTheUser() throws Exception {
        TestSettings.use("krb5");
        assertEquals("test.user", facade.authenticate("test.user", "Clave.2026"));
    }

    @Test
    public void wrongPasswordIsRefused() throws Exception {
        TestSettings.use("krb5");
        assertThrows(ProcessAuthenticationException.class, () -> facade.authenticate("test.user", "Otra.2026"));
    }

    @Test
    public void spnegoTokenGivesTheUser() throws Exception {
        TestSettings.use("negotiate");
        Configuration applications = Configuration.getConfiguration();
        assertEquals("test.user", facade.authenticate(browserToken(SPNEGO)));
        // Configuration.getConfiguration returns the one JVM-wide instance, so this fails if
        // authenticating left a different Configuration installed in its place.
        assertSame(applications, Configuration.getConfiguration());
        assertTrue(TestSettings.loggedOut(new TokenCallbackHandler(browserToken(SPNEGO))).getPrincipals().isEmpty());
        TestSettings.use("negotiate;cert");
        assertTrue(TestSettings.aborted(new TokenCallbackHandler(browserToken(SPNEGO))).getPrincipals().isEmpty());
    }

    @Test
    public void kerberosTokenGivesTheUser() throws Exception {
        TestSettings.use("negotiate");
        assertEquals("test.user", facade.authenticate(browserToken(KERBEROS_V5)));
    }

    @Test
    public void bytesThatAreNoTokenAreRefused() throws Exception {
        TestSettings.use("negotiate");
        // Plain ASCII text is not a GSS token; through the facade the failure is expected as
        // ProcessAuthenticationException.
        assertThrows(ProcessAuthenticationException.class,
                () -> facade.authenticate("Negotiate no es un token".getBytes(StandardCharsets.US_ASCII)));
        // Driving the module directly, with the options of the first negotiate entry, checks that
        // bad token bytes already fail in login() itself, as a plain JAAS LoginException.
        NegotiateLoginModule module = new NegotiateLoginModule();
        module.initialize(new Subject(), new TokenCallbackHandler(new byte[] {0x30, 0x00}), Map.of(),
                new PropertiesAuthConfiguration().getAppConfigurationEntry("negotiate")[0].getOptions());
        assertThrows(LoginException.class, module::login);
    }

    /** The browser's part: test.user logs in to Kerberos and makes the first token of a context with the service. */
    private static byte[] browserToken(String mechanism) throws Exception {
        // With no options Krb5LoginModule uses neither a ticket cache nor a keytab, so it asks the
        // callback handler for the name and password.
        AppConfigurationEntry krb5 = new AppConfigurationEntry("com.sun.security.auth.module.Krb5LoginModule",
                AppConfigurationEntry.LoginModuleControlFlag.REQUIRED, Collections.<String, Object>emptyMap());
        // Passing the Configuration to the constructor makes only this LoginContext use the
        // browser entry, and the global Configuration is left alone; a null subject lets
        // LoginContext create its own.
        LoginContext browser = new LoginContext("browser", null, new LoginPasswordCallbackHandler("test.user", "Clave.2026"),
                new CompiledConfiguration(Map.of("browser", List.of(krb5))));
        browser.login();
        // GSS-API on the JDK takes the initiator's Kerberos credentials from the Subject of the
        // current access control context, so the context has to be created inside doAs.
        return Subject.doAs(browser.getSubject(), (PrivilegedExceptionAction<byte[]>) () -> {
            GSSManager manager = GSSManager.getInstance();
            // The mechanism Oid decides whether the token is wrapped in SPNEGO or is a bare
            // Kerberos token; the service name is given in Kerberos principal form, realm
            // included.
            GSSContext context = manager.createContext(
                    manager.createName("HTTP/localhost@SELTEDOR.ES", new Oid(KERBEROS_PRINCIPAL_NAME)),
                    new Oid(mechanism), null, GSSContext.DEFAULT_LIFETIME);
            // An empty input gives the first token an initiator sends; no answer from the service
            // is read, so the context here is never established.
            return context.initSecContext(new byte[0], 0, 0);
        });
    }
}
