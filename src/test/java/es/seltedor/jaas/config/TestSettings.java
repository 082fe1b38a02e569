package es.seltedor.jaas.config;

import static org.junit.Assert.assertThrows;

import es.seltedor.stubs.Servers;

import java.io.FileInputStream;
import java.io.InputStream;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.HashMap;
import java.util.ListResourceBundle;
import java.util.Map;
import java.util.ResourceBundle;

import javax.security.auth.Subject;
import javax.security.auth.callback.CallbackHandler;
import javax.security.auth.login.LoginContext;
import javax.security.auth.login.LoginException;

/**
 * Picks the chain of login modules that a test runs, over the shipped settings.
 */
public final class TestSettings {

    /** The shipped settings. */
    public static final ResourceBundle SHIPPED = ResourceBundle.getBundle("authentication");

    private TestSettings() {
    }

    /**
     * Runs the chain of these module ids, with the shipped settings but for the given key, value pairs,
     * against the stand-ins (started once).
     */
    public static void use(String modules, String... keysAndValues) throws Exception {
        Servers.start();
        // Layout is Auth/modules, then the module ids, then the pairs unchanged. For example,
        // use("krb5", "k", "v") gives {"Auth/modules", "krb5", "k", "v"}.
        String[] settings = new String[keysAndValues.length + 2];
        settings[0] = "Auth/modules";
        settings[1] = modules;
        System.arraycopy(keysAndValues, 0, settings, 2, keysAndValues.length);
        // The static bundle is swapped and refresh is called so that the next LoginContext reads
        // the new chain.
        PropertiesAuthConfiguration.configAuth = bundle(settings);
        new PropertiesAuthConfiguration().refresh();
    }

    /** The shipped settings but for the given key, value pairs. */
    public static ResourceBundle bundle(String... keysAndValues) {
        Map<String, Object> settings = new HashMap<String, Object>();
        for (String key : SHIPPED.keySet()) {
            settings.put(key, SHIPPED.getString(key));
        }
        // keysAndValues must have even length, or the last index read runs past the end. Later
        // pairs override earlier ones and the shipped values.
        for (int i = 0; i < keysAndValues.length; i += 2) {
            settings.put(keysAndValues[i], keysAndValues[i + 1]);
        }
        // The entries are copied into an array once, so later changes to the map do not reach the
        // bundle.
        final Object[][] contents = settings.entrySet().stream()
                .map(entry -> new Object[] {entry.getKey(), entry.getValue()}).toArray(Object[][]::new);
        return new ListResourceBundle() {
            protected Object[][] getContents() {
                return contents;
            }
        };
    }

    /** A certificate of stubs/pki/. */
    public static X509Certificate certificate(String name) throws Exception {
        // The path is relative to the working directory.
        try (InputStream in = new FileInputStream("stubs/pki/" + name + ".pem")) {
            return (X509Certificate) CertificateFactory.getInstance("X.509").generateCertificate(in);
        }
    }

    /** Logs in and out through the chain in use, as an application that keeps the login context does; gives the subject. */
    public static Subject loggedOut(CallbackHandler handler) throws Exception {
        // It uses the facade's application name, so the same chain entries apply as in
        // facade.authenticate.
        LoginContext context = new LoginContext("AuthenticationModuleFacade", new Subject(), handler, new PropertiesAuthConfiguration());
        context.login();
        context.logout();
        return context.getSubject();
    }

    /** Logs in through the chain in use, which a later module refuses, into the application's own subject; gives it. */
    public static Subject aborted(CallbackHandler handler) throws Exception {
        Subject subject = new Subject();
        // The subject is made here and returned, because login throws and the context gives no
        // result. Its principals show what abort left behind.
        LoginContext context = new LoginContext("AuthenticationModuleFacade", subject, handler, new PropertiesAuthConfiguration());
        assertThrows(LoginException.class, context::login);
        return subject;
    }
}
