package es.seltedor.stubs;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

/**
 * Stand-in for the CAS server, at http://localhost:18080/cas: /login,
 * /serviceValidate, /proxy and /proxyValidate of the CAS 2.0 protocol, with
 * the users of users.properties. Tickets are kept in memory, each usable once
 * and tied to its service.
 */
final class CasServer {

    static final int PORT = 18080;
    private static final String CONTEXT = "/cas";

    /** A ticket: its user, its service, and the proxy callback URL a proxy ticket goes through. */
    private record Ticket(String user, String service, String proxy) {
    }

    /** Service and proxy tickets. */
    private static final Map<String, Ticket> TICKETS = new ConcurrentHashMap<>();
    /** Proxy-granting tickets. */
    private static final Map<String, Ticket> GRANTING_TICKETS = new ConcurrentHashMap<>();

    private CasServer() {
    }

    static void start(Properties users) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), PORT), 0);
        server.createContext(CONTEXT, exchange -> handle(exchange, users));
        server.start();
    }

    private static void handle(HttpExchange exchange, Properties users) throws IOException {
        Map<String, String> params = params(exchange);
        switch (exchange.getRequestURI().getPath().substring(CONTEXT.length())) {
        case "/login":
            login(exchange, params, users);
            break;
        case "/serviceValidate":
            Servers.send(exchange, 200, "text/xml", validate(params, false));
            break;
        case "/proxyValidate":
            Servers.send(exchange, 200, "text/xml", validate(params, true));
            break;
        case "/proxy":
            Servers.send(exchange, 200, "text/xml", proxy(params));
            break;
        default:
            Servers.send(exchange, 404, "text/plain", "NOT FOUND");
        }
    }

    /**
     * A CAS server answers a GET with its login form and sets a single sign-on cookie. This login
     * instead takes the username and password as request parameters, answers 401 rather than
     * showing the form again, and sets no cookie, so every login needs the credentials.
     */
    private static void login(HttpExchange exchange, Map<String, String> params, Properties users) throws IOException {
        String user = params.get("username");
        String service = params.get("service");
        String password = user == null ? null : users.getProperty(user);
        if (password == null || service == null || !password.equals(params.get("password"))) {
            Servers.send(exchange, 401, "text/plain", "INVALID CREDENTIALS");
            return;
        }
        String ticket = newTicket("ST-", TICKETS, new Ticket(user, service, null));
        exchange.getResponseHeaders().set("Location", service + (service.contains("?") ? "&" : "?") + "ticket=" + ticket);
        Servers.send(exchange, 302, "text/plain", "");
    }

    private static String validate(Map<String, String> params, boolean proxyTicketsAccepted) {
        String id = params.get("ticket");
        Ticket ticket = id == null ? null : TICKETS.remove(id);
        // A missing ticket gives INVALID_TICKET here, whereas the CAS protocol answers a missing
        // parameter with INVALID_REQUEST. The renew parameter is ignored, and unused tickets never
        // expire.
        if (ticket == null || (!proxyTicketsAccepted && id.startsWith("PT-"))) {
            return failure("authenticationFailure", "INVALID_TICKET", "ticket not recognized");
        }
        if (!ticket.service().equals(params.get("service"))) {
            return failure("authenticationFailure", "INVALID_SERVICE", "ticket was issued for another service");
        }
        StringBuilder success = new StringBuilder("<cas:authenticationSuccess><cas:user>")
                .append(Servers.escape(ticket.user())).append("</cas:user>");
        String pgtUrl = params.get("pgtUrl");
        if (pgtUrl != null) {
            String pgtIou = "PGTIOU-" + UUID.randomUUID();
            String pgtId = "PGT-" + UUID.randomUUID();
            // Unlike the CAS protocol, which requires an HTTPS callback, this accepts any pgtUrl
            // scheme.
            if (callBack(pgtUrl, pgtIou, pgtId)) {
                GRANTING_TICKETS.put(pgtId, new Ticket(ticket.user(), null, pgtUrl));
                success.append("<cas:proxyGrantingTicket>").append(pgtIou).append("</cas:proxyGrantingTicket>");
            }
        }
        if (ticket.proxy() != null) {
            success.append("<cas:proxies><cas:proxy>").append(Servers.escape(ticket.proxy())).append("</cas:proxy></cas:proxies>");
        }
        return response(success.append("</cas:authenticationSuccess>").toString());
    }

    private static String proxy(Map<String, String> params) {
        Ticket grantingTicket = params.get("pgt") == null ? null : GRANTING_TICKETS.get(params.get("pgt"));
        String targetService = params.get("targetService");
        if (grantingTicket == null || targetService == null) {
            return failure("proxyFailure", "INVALID_TICKET", "proxy-granting ticket not recognized");
        }
        String ticket = newTicket("PT-", TICKETS, new Ticket(grantingTicket.user(), targetService, grantingTicket.proxy()));
        return response("<cas:proxySuccess><cas:proxyTicket>" + ticket + "</cas:proxyTicket></cas:proxySuccess>");
    }

    /** Hands the proxy-granting ticket to the proxy callback URL; true when it took it. */
    private static boolean callBack(String pgtUrl, String pgtIou, String pgtId) {
        try {
            String url = pgtUrl + (pgtUrl.contains("?") ? "&" : "?") + "pgtIou=" + pgtIou + "&pgtId=" + pgtId;
            HttpURLConnection connection = (HttpURLConnection) URI.create(url).toURL().openConnection();
            return connection.getResponseCode() == 200;
        } catch (IOException | IllegalArgumentException e) {
            return false;
        }
    }

    private static String newTicket(String prefix, Map<String, Ticket> tickets, Ticket ticket) {
        String id = prefix + UUID.randomUUID();
        tickets.put(id, ticket);
        return id;
    }

    private static String failure(String element, String code, String text) {
        return response("<cas:" + element + " code=\"" + code + "\">" + text + "</cas:" + element + ">");
    }

    private static String response(String body) {
        return "<cas:serviceResponse xmlns:cas=\"http://www.yale.edu/tp/cas\">" + body + "</cas:serviceResponse>";
    }

    /** The parameters of the query and of a form body. */
    private static Map<String, String> params(HttpExchange exchange) throws IOException {
        String query = exchange.getRequestURI().getRawQuery();
        String body;
        try (InputStream in = exchange.getRequestBody()) {
            body = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        Map<String, String> params = new HashMap<>();
        for (String pair : ((query == null ? "" : query) + "&" + body).split("&")) {
            int index = pair.indexOf('=');
            if (index > 0) {
                params.put(URLDecoder.decode(pair.substring(0, index), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(index + 1), StandardCharsets.UTF_8));
            }
        }
        return params;
    }
}
