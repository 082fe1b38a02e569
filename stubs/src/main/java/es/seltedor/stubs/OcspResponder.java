package es.seltedor.stubs;

import java.io.IOException;
import java.net.Socket;

/**
 * Stand-in for the OCSP responder: `openssl ocsp` on port 18082 over
 * stubs/pki/index.txt, signed by the stubs CA; stopped with the JVM.
 */
final class OcspResponder {

    static final int PORT = 18082;

    private OcspResponder() {
    }

    static void start() throws Exception {
        Process process = new ProcessBuilder("openssl", "ocsp", "-port", String.valueOf(PORT), "-index", "stubs/pki/index.txt",
                "-CA", "stubs/pki/ca.pem", "-rsigner", "stubs/pki/ca.pem", "-rkey", "stubs/pki/ca.key", "-ignore_err")
                .redirectOutput(ProcessBuilder.Redirect.DISCARD).redirectError(ProcessBuilder.Redirect.DISCARD).start();
        Runtime.getRuntime().addShutdownHook(new Thread(process::destroy));
        for (int tries = 0; ; tries++) {
            try (Socket socket = new Socket("localhost", PORT)) {
                return;
            } catch (IOException e) {
                if (tries == 50 || !process.isAlive()) {
                    throw new IOException("NO SE HA PODIDO ARRANCAR EL SERVIDOR OCSP", e);
                }
                Thread.sleep(100);
            }
        }
    }
}
