package es.seltedor.stubs;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Properties;

import com.sun.net.httpserver.HttpExchange;

/**
 * Stand-ins: starts, on localhost, every stand-in server that the library is
 * tried against (KDC, LDAP, CAS, @firma and the OCSP responder), with the users
 * of stubs/users.properties. Paths are relative to the project's root.
 */
public final class Servers {

    private static boolean started;

    private Servers() {
    }

    /** Starts the stand-ins once per JVM. */
    public static synchronized void start() throws Exception {
        if (started) {
            return;
        }
        Properties users = new Properties();
        try (InputStream in = new FileInputStream("stubs/users.properties")) {
            users.load(in);
        }
        Kdc.start(users);
        Ldap.start(users);
        CasServer.start(users);
        AFirmaServer.start(users);
        OcspResponder.start();
        started = true;
    }

    /** Starts the stand-ins and runs until stopped. */
    public static void main(String[] args) throws Exception {
        start();
        System.out.println("STAND-INS RUNNING");
        Thread.currentThread().join();
    }

    /** Sends an HTTP answer of a stand-in. */
    static void send(HttpExchange exchange, int status, String contentType, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", contentType + "; charset=utf-8");
        // HttpExchange reads a length of -1 as no body; 0 would mean a chunked body of any length.
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** Escapes a text for an XML document. */
    static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
