/*
 * Checks certificate login through the facade. A proxied request holds the client certificate
 * chain in the servlet attribute, and the facade is expected to return the certificate's NIF. A
 * request with no chain, or with a certificate from an untrusted issuer, must be refused with
 * ProcessAuthenticationException. The test also switches to pki;cert partway through to check the
 * abort path.
 */
package es.seltedor.jaas.facade;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import es.seltedor.jaas.callback.RequestCallbackHandler;
import es.seltedor.jaas.config.TestSettings;
import es.seltedor.jaas.exception.ProcessAuthenticationException;

import java.lang.reflect.Proxy;
import java.security.cert.X509Certificate;

import javax.servlet.http.HttpServletRequest;

import org.junit.Before;
import org.junit.Test;

/**
 * Client-certificate login from the HTTP request, through the PKI platform.
 */
public class PkiTest {

    private final AuthenticationModuleFacade facade = new AuthenticationModuleFacade();

    @Before
    public void usePki() throws Exception {
        TestSettings.use("pki");
    }

    @Test
    public void clientCertificateGivesItsNif() throws Exception {
        HttpServletRequest request = request(new X509Certificate[] {TestSettings.certificate("dnie")});
        assertEquals("12345678Z", facade.authenticate(request));
        // After logout the subject is expected to hold no principals; the same check follows for
        // an aborted login under pki;cert.
        assertTrue(TestSettings.loggedOut(new RequestCallbackHandler(request)).getPrincipals().isEmpty());
        TestSettings.use("pki;cert");
        assertTrue(TestSettings.aborted(new RequestCallbackHandler(request)).getPrincipals().isEmpty());
    }

    @Test
    public void requestWithoutATrustedClientCertificateIsRefused() throws Exception {
        // request(null) makes getAttribute return null, as for a connection that presented no
        // client certificate.
        assertThrows(ProcessAuthenticationException.class, () -> facade.authenticate(request(null)));
        X509Certificate[] untrusted = {TestSettings.certificate("untrusted")};
        assertThrows(ProcessAuthenticationException.class, () -> facade.authenticate(request(untrusted)));
    }

    /** The servlet container's part: a request whose attribute holds the client certificate chain. */
    private static HttpServletRequest request(X509Certificate[] chain) {
        // The proxy answers with the chain only for getAttribute of the client-certificate
        // attribute; every other call returns null, so any method with a primitive return type
        // would throw a NullPointerException through the proxy.
        return (HttpServletRequest) Proxy.newProxyInstance(PkiTest.class.getClassLoader(), new Class<?>[] {HttpServletRequest.class},
                (proxy, method, args) -> method.getName().equals("getAttribute")
                        && "javax.servlet.request.X509Certificate".equals(args[0]) ? chain : null);
    }
}
