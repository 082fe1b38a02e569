/*
 * Runs the afirma module end to end through the facade: a valid certificate yields its NIF, while
 * an untrusted certificate, an answer carrying an @firma exception, or a wrong password in the
 * security file each yield ProcessAuthenticationException. Two tests capture System.out or
 * System.err to check what the module prints. One test calls AFirmaVerifier.traducirRespuesta from
 * two threads at once to check that parsing still returns a result under concurrent use.
 */
package es.seltedor.jaas.facade;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import es.seltedor.jaas.config.TestSettings;
import es.seltedor.jaas.exception.ProcessAuthenticationException;
import es.seltedor.jaas.module.cert.verifier.afirma.AFirmaVerifier;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.junit.Test;

/**
 * X.509 certificate login checked by the @firma web service.
 */
public class AFirmaTest {

    private final AuthenticationModuleFacade facade = new AuthenticationModuleFacade();

    @Test
    public void validCertificateGivesItsNif() throws Exception {
        TestSettings.use("afirma");
        // System.out is saved and replaced by an autoflushing buffer, so everything printed during
        // login can be searched afterwards; finally restores it even when the assertion fails.
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        System.setOut(new PrintStream(printed, true));
        try {
            assertEquals("12345678Z", facade.authenticate(TestSettings.certificate("dnie")));
        } finally {
            System.setOut(out);
        }
        // The search runs on the captured text after stdout is restored, and fails if the security
        // file's password appears anywhere in it.
        assertFalse("the password of the security file is printed", printed.toString().contains("Clave.2026"));
    }

    @Test
    public void twoVerifiersReadAnswersAtOnce() throws Exception {
        // A minimal successful answer: a namespaced mensajeSalida holding only a
        // ResultadoValidacion whose resultado is 0.
        String answer = "<mensajeSalida xmlns=\"https://afirmaws/ws/validacion\"><respuesta><ResultadoProcesamiento>"
                + "<ResultadoValidacion><resultado>0</resultado></ResultadoValidacion></ResultadoProcesamiento></respuesta></mensajeSalida>";
        // Each task builds its own verifier and parses the same answer 100 times, returning false
        // on the first null; two tasks running together make any state shared between verifier
        // instances be used by both threads at once.
        Callable<Boolean> reads = () -> {
            AFirmaVerifier verifier = new AFirmaVerifier();
            for (int i = 0; i < 100; i++) {
                if (verifier.traducirRespuesta(answer) == null) {
                    return false;
                }
            }
            return true;
        };
        ExecutorService users = Executors.newFixedThreadPool(2);
        try {
            // invokeAll waits for both tasks; get rethrows any exception a task threw, so a crash
            // fails the test just as a false result does.
            for (Future<Boolean> read : users.invokeAll(List.of(reads, reads))) {
                assertTrue(read.get());
            }
        } finally {
            users.shutdown();
        }
    }

    @Test
    public void certificateOfAnotherAuthorityIsRefusedWithTheReason() throws Exception {
        TestSettings.use("afirma");
        ProcessAuthenticationException refusal = assertThrows(ProcessAuthenticationException.class,
                () -> facade.authenticate(TestSettings.certificate("untrusted")));
        assertTrue(refusal.getMessage(), refusal.getMessage().contains("CERTIFICADO NO EMITIDO POR UNA AUTORIDAD DE CONFIANZA"));
    }

    @Test
    public void answerWithAnAFirmaExceptionIsRefused() throws Exception {
        // The shipped afirma options are reused with the application id emptied, so the request is
        // sent without one.
        TestSettings.use("afirma", "Auth/afirma/options", TestSettings.SHIPPED.getString("Auth/afirma/options")
                .replace("idAplicacion=seltedor.jaas", "idAplicacion="));
        PrintStream err = System.err;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        // System.err is captured because the refusal message only carries the generic text, while
        // the test also requires @firma's own error code and reason to be printed.
        System.setErr(new PrintStream(printed, true));
        try {
            ProcessAuthenticationException refusal = assertThrows(ProcessAuthenticationException.class,
                    () -> facade.authenticate(TestSettings.certificate("dnie")));
            assertTrue(refusal.getMessage(), refusal.getMessage().contains("ERROR EN EL TRATAMIENTO DEL CERTIFICADO"));
        } finally {
            System.setErr(err);
        }
        assertTrue("@firma's reason is lost", printed.toString().contains("ERROR COD_001: FALTA EL IDENTIFICADOR DE LA APLICACION"));
    }

    @Test
    public void wrongPasswordInTheSecurityFileIsRefused() throws Exception {
        // A temporary security file repeats the option and user with a different password, and the
        // shipped options are pointed at it by replacing the path.
        File securityFile = File.createTempFile("afirma-security", ".properties");
        securityFile.deleteOnExit();
        Files.writeString(securityFile.toPath(),
                "security.option=UserNameToken\nsecurity.user=test.user\nsecurity.password=Otra.2026\n");
        TestSettings.use("afirma", "Auth/afirma/options", TestSettings.SHIPPED.getString("Auth/afirma/options")
                .replace("stubs/afirma-security.properties", securityFile.getPath()));
        assertThrows(ProcessAuthenticationException.class, () -> facade.authenticate(TestSettings.certificate("dnie")));
    }
}
