/*
 * Runs the cas and casFilter modules against the CAS server at CAS. login() gets a fresh service
 * ticket by logging test.user in for SERVICE without following the redirect. The tests check that
 * a ticket authenticates only once, that an assertion validated with a proxy callback
 * authenticates, that a bare assertion is refused, and that both logout and a failure in a later
 * module leave the subject with no principals.
 */
package es.seltedor.jaas.facade;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import es.seltedor.jaas.callback.TicketCasCallbackHandler;
import es.seltedor.jaas.callback.TicketCasFilterCallbackHandler;
import es.seltedor.jaas.config.TestSettings;
import es.seltedor.jaas.exception.ProcessAuthenticationException;

import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import org.jasig.cas.client.proxy.ProxyGrantingTicketStorageImpl;
import org.jasig.cas.client.validation.Assertion;
import org.jasig.cas.client.validation.AssertionImpl;
import org.jasig.cas.client.validation.Cas20ServiceTicketValidator;
import org.junit.Test;

import com.sun.net.httpserver.HttpServer;

/**
 * CAS service ticket login, and CAS assertion (proxy ticket) login.
 */
public class CasTest {

    /**
     * Base URL shared by login() and by the ticket validator in assertionGivesTheUser.
     */
    private static final String CAS = "http://localhost:18080/cas";
    /** The calling application's service, as the cas module names it. */
    private static final String SERVICE = "http://localhost:8080/aplicacion";

    private final AuthenticationModuleFacade facade = new AuthenticationModuleFacade();

    @Test
    public void serviceTicketGivesTheUserOnce() throws Exception {
        TestSettings.use("cas");
        String ticket = login();
        assertEquals("test.user", facade.authenticate(ticket));
        // Reusing the same ticket must be refused, since a CAS service ticket is good for one
        // validation only.
        assertThrows(ProcessAuthenticationException.class, () -> facade.authenticate(ticket));
        // Every further login needs a new ticket because the first is spent; loggedOut logs in and
        // out on one context and the subject must then be empty.
        assertTrue(TestSettings.loggedOut(new TicketCasCallbackHandler(login())).getPrincipals().isEmpty());
        // With cert chained after cas, aborted expects login to fail, and the subject must then
        // hold none of the principals cas had added.
        TestSettings.use("cas;cert");
        assertTrue(TestSettings.aborted(new TicketCasCallbackHandler(login())).getPrincipals().isEmpty());
    }

    @Test
    public void assertionGivesTheUser() throws Exception {
        TestSettings.use("casFilter");
        // The web application's part, as the CAS client filter does it: a proxy callback and its storage.
        ProxyGrantingTicketStorageImpl storage = new ProxyGrantingTicketStorageImpl();
        // A loopback server on a system-chosen port plays the proxy callback; it saves each
        // pgtIou, pgtId pair CAS sends into the storage the validator reads from.
        HttpServer callback = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        callback.createContext("/proxyCallback", exchange -> {
            Map<String, String> params = new HashMap<String, String>();
            // The query is split on & and on the first = of each pair; values are not URL-decoded.
            for (String pair : exchange.getRequestURI().getQuery().split("&")) {
                params.put(pair.substring(0, pair.indexOf('=')), pair.substring(pair.indexOf('=') + 1));
            }
            storage.save(params.get("pgtIou"), params.get("pgtId"));
            // A length of -1 sends the 200 with no body.
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        });
        callback.start();
        try {
            Cas20ServiceTicketValidator validator = new Cas20ServiceTicketValidator(CAS);
            validator.setProxyCallbackUrl("http://localhost:" + callback.getAddress().getPort() + "/proxyCallback");
            validator.setProxyGrantingTicketStorage(storage);
            // Validating with a callback URL set has CAS deliver the proxy granting ticket to the
            // callback, so the resulting assertion can be used for proxying.
            Assertion assertion = validator.validate(login(), SERVICE);
            assertEquals("test.user", facade.authenticate(assertion));
            assertTrue(TestSettings.loggedOut(new TicketCasFilterCallbackHandler(assertion)).getPrincipals().isEmpty());
            TestSettings.use("casFilter;cert");
            assertTrue(TestSettings.aborted(new TicketCasFilterCallbackHandler(assertion)).getPrincipals().isEmpty());
        } finally {
            callback.stop(0);
        }
    }

    @Test
    public void assertionWithoutProxyGrantingTicketIsRefused() throws Exception {
        TestSettings.use("casFilter");
        // An assertion built from a name alone carries no proxy granting ticket, and the facade
        // must refuse it.
        assertThrows(ProcessAuthenticationException.class, () -> facade.authenticate((Assertion) new AssertionImpl("test.user")));
    }

    /** test.user logs in to CAS for the service, which is handed a service ticket. */
    private static String login() throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(CAS + "/login?service="
                + URLEncoder.encode(SERVICE, StandardCharsets.UTF_8) + "&username=test.user&password=Clave.2026").openConnection();
        // Redirects are not followed so the 302 Location header can be read; everything after
        // ticket= is taken as the ticket, which holds only while ticket is the last parameter.
        connection.setInstanceFollowRedirects(false);
        assertEquals(302, connection.getResponseCode());
        String location = connection.getHeaderField("Location");
        return location.substring(location.indexOf("ticket=") + "ticket=".length());
    }
}
