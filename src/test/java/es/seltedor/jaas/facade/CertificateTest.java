/*
 * Authenticates certificates from stubs/pki through the cert module (local verifier) and the dnie
 * module (OCSP), checking which are accepted, which id comes back, and that logout or a later
 * module's failure leaves the subject with no principals.
 */
package es.seltedor.jaas.facade;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import es.seltedor.jaas.callback.X509CertCallbackHandler;
import es.seltedor.jaas.config.TestSettings;
import es.seltedor.jaas.exception.ProcessAuthenticationException;

import java.security.cert.X509Certificate;

import org.junit.Test;

/**
 * X.509 certificate login, with the local verifier and with the DNIe verifier (OCSP).
 */
public class CertificateTest {

    private final AuthenticationModuleFacade facade = new AuthenticationModuleFacade();

    @Test
    public void localVerifierGivesTheNifOfTheCommonName() throws Exception {
        TestSettings.use("cert");
        assertEquals("12345678Z", facade.authenticate(TestSettings.certificate("fnmt")));
        assertTrue(TestSettings.loggedOut(new X509CertCallbackHandler(TestSettings.certificate("fnmt"))).getPrincipals().isEmpty());
        TestSettings.use("cert;krb5");
        // With krb5 chained after cert and only a certificate handler, aborted expects login to
        // fail, and the principals cert added must be gone.
        assertTrue(TestSettings.aborted(new X509CertCallbackHandler(TestSettings.certificate("fnmt"))).getPrincipals().isEmpty());
    }

    @Test
    public void localVerifierRefusesACommonNameWithoutNif() throws Exception {
        TestSettings.use("cert");
        assertRefused(TestSettings.certificate("dnie"));
    }

    @Test
    public void dnieVerifierGivesTheSerialNumberOfAGoodCertificate() throws Exception {
        TestSettings.use("dnie");
        assertEquals("12345678Z", facade.authenticate(TestSettings.certificate("dnie")));
    }

    @Test
    public void dnieVerifierRefusesRevokedAndUnknownCertificates() throws Exception {
        TestSettings.use("dnie");
        assertRefused(TestSettings.certificate("revoked"));
        // fnmt passes the local verifier in the first test, so its refusal here comes from the
        // dnie module's checks.
        assertRefused(TestSettings.certificate("fnmt"));
    }

    @Test
    public void dnieVerifierRefusesWhenNoResponderAnswers() throws Exception {
        // Only the port in the shipped dnie options changes, so the OCSP request goes to another
        // address; the failure must still come out as ProcessAuthenticationException, since
        // assertThrows fails on any other type.
        TestSettings.use("dnie", "Auth/dnie/options",
                TestSettings.SHIPPED.getString("Auth/dnie/options").replace(":18082", ":18089"));
        assertRefused(TestSettings.certificate("dnie"));
    }

    /**
     * Refusal means specifically ProcessAuthenticationException from authenticate.
     */
    private void assertRefused(X509Certificate cert) {
        assertThrows(ProcessAuthenticationException.class, () -> facade.authenticate(cert));
    }
}
