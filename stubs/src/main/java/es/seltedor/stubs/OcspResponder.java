package es.seltedor.stubs;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Writer;

/**
 * Stand-in for the OCSP responder: `openssl ocsp` on port 18082 over
 * stubs/pki/index.txt, signed by the stubs CA; stopped with the JVM.
 */
final class OcspResponder {

    static final int PORT = 18082;

    private OcspResponder() {
    }

    static void start() throws IOException {
        Process process = new ProcessBuilder("openssl", "ocsp", "-port", String.valueOf(PORT), "-index", "stubs/pki/index.txt",
                "-CA", "stubs/pki/ca.pem", "-rsigner", "stubs/pki/ca.pem", "-rkey", "stubs/pki/ca.key", "-ignore_err")
                .redirectErrorStream(true).start();
        Runtime.getRuntime().addShutdownHook(new Thread(process::destroy));
        // It serves one connection at a time: wait for its word that it listens rather than connect to it.
        BufferedReader output = new BufferedReader(new InputStreamReader(process.getInputStream()));
        for (String line = output.readLine(); line == null || !line.contains("waiting for OCSP client connections"); line = output.readLine()) {
            if (line == null) {
                throw new IOException("NO SE HA PODIDO ARRANCAR EL SERVIDOR OCSP");
            }
        }
        // openssl stalls once its unread output fills the pipe, so the rest is read and dropped.
        Thread drain = new Thread(() -> {
            try {
                output.transferTo(Writer.nullWriter());
            } catch (IOException e) {
                // the responder has stopped
            }
        });
        drain.setDaemon(true);
        drain.start();
    }
}
