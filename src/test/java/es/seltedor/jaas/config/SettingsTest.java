/*
 * Checks how login reacts to bad settings: each test installs altered settings, through
 * TestSettings or by swapping the static bundle, and expects one exception type from the facade or
 * from a LoginContext built directly.
 */
package es.seltedor.jaas.config;

import static org.junit.Assert.assertThrows;

import es.seltedor.jaas.exception.ConfigAuthenticationException;
import es.seltedor.jaas.exception.ProcessAuthenticationException;
import es.seltedor.jaas.facade.AuthenticationModuleFacade;

import java.util.Map;
import java.util.ResourceBundle;

import javax.security.auth.login.LoginContext;
import javax.security.auth.login.LoginException;

import org.junit.Test;

/**
 * The settings rules that every login rests on.
 */
public class SettingsTest {

    private final AuthenticationModuleFacade facade = new AuthenticationModuleFacade();

    @Test
    public void unknownControlFlagLeavesTheChainEmptyAndLoginIsRefused() throws Exception {
        // The krb5 control flag gets a value the test expects to be rejected, and the failure must
        // surface from authenticate as ProcessAuthenticationException.
        TestSettings.use("krb5", "Auth/krb5/controlFlag", "obligatorio");
        assertThrows(ProcessAuthenticationException.class, () -> facade.authenticate("test.user", "Clave.2026"));
    }

    @Test
    public void moduleWithoutSettingsLeavesTheChainEmptyAndLoginIsRefused() throws Exception {
        // The chain names a second id, nada, for which the shipped settings hold no keys.
        TestSettings.use("krb5;nada");
        assertThrows(ProcessAuthenticationException.class, () -> facade.authenticate("test.user", "Clave.2026"));
    }

    @Test
    public void missingConfigurationClassIsAConfigurationError() throws Exception {
        TestSettings.use("krb5");
        // configAuth is static, so the shipped bundle is saved and restored in finally; without
        // that the unknown class name would stay in place for every later test.
        ResourceBundle shipped = ConfigurationFactory.configAuth;
        ConfigurationFactory.configAuth = TestSettings.bundle("Auth/configurationImpl", "es.seltedor.jaas.config.NoExiste");
        try {
            assertThrows(ConfigAuthenticationException.class, () -> facade.authenticate("test.user", "Clave.2026"));
        } finally {
            ConfigurationFactory.configAuth = shipped;
        }
    }

    @Test
    public void applicationWithNoModulesIsALoginError() {
        // The configuration is built from an empty map, and the test expects the LoginContext
        // constructor itself to throw for the name otra.
        assertThrows(LoginException.class, () -> new LoginContext("otra", null, null, new CompiledConfiguration(Map.of())));
    }
}
