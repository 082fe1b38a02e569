/*
 * Checks password login through the facade under the ldap setting, which the @Before method
 * selects before each test: the right password gives the user name back, and a wrong or empty one
 * is refused with ProcessAuthenticationException.
 */
package es.seltedor.jaas.facade;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import es.seltedor.jaas.callback.LoginPasswordCallbackHandler;
import es.seltedor.jaas.config.TestSettings;
import es.seltedor.jaas.exception.ProcessAuthenticationException;

import org.junit.Before;
import org.junit.Test;

/**
 * Password login against LDAP (Active Directory).
 */
public class LdapTest {

    private final AuthenticationModuleFacade facade = new AuthenticationModuleFacade();

    @Before
    public void useLdap() throws Exception {
        TestSettings.use("ldap");
    }

    @Test
    public void passwordGivesTheUser() throws Exception {
        assertEquals("test.user", facade.authenticate("test.user", "Clave.2026"));
        assertTrue(TestSettings.loggedOut(new LoginPasswordCallbackHandler("test.user", "Clave.2026")).getPrincipals().isEmpty());
        // The setting changes partway through, so the aborted login runs under ldap;cert and is
        // expected to leave no principals.
        TestSettings.use("ldap;cert");
        assertTrue(TestSettings.aborted(new LoginPasswordCallbackHandler("test.user", "Clave.2026")).getPrincipals().isEmpty());
    }

    @Test
    public void wrongOrEmptyPasswordIsRefused() throws Exception {
        assertThrows(ProcessAuthenticationException.class, () -> facade.authenticate("test.user", "Otra.2026"));
        // An empty password gets its own case because LDAP servers can take a simple bind with an
        // empty password as an unauthenticated bind that succeeds; the test still expects a
        // refusal.
        assertThrows(ProcessAuthenticationException.class, () -> facade.authenticate("test.user", ""));
    }
}
