package es.seltedor.jaas.facade;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import es.seltedor.jaas.config.TestSettings;
import es.seltedor.jaas.exception.ProcessAuthenticationException;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

/**
 * X.509 certificate login checked by the @firma web service.
 */
public class AFirmaTest {

    private final AuthenticationModuleFacade facade = new AuthenticationModuleFacade();

    @Test
    public void validCertificateGivesItsNif() throws Exception {
        TestSettings.use("afirma");
        assertEquals("12345678Z", facade.authenticate(TestSettings.certificate("dnie")));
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
        TestSettings.use("afirma", "Auth/afirma/options", TestSettings.SHIPPED.getString("Auth/afirma/options")
                .replace("idAplicacion=seltedor.jaas", "idAplicacion="));
        ProcessAuthenticationException refusal = assertThrows(ProcessAuthenticationException.class,
                () -> facade.authenticate(TestSettings.certificate("dnie")));
        assertTrue(refusal.getMessage(), refusal.getMessage().contains("ERROR EN EL TRATAMIENTO DEL CERTIFICADO"));
    }

    @Test
    public void wrongPasswordInTheSecurityFileIsRefused() throws Exception {
        File securityFile = File.createTempFile("afirma-security", ".properties");
        securityFile.deleteOnExit();
        Files.writeString(securityFile.toPath(),
                "security.option=UserNameToken\nsecurity.user=test.user\nsecurity.password=Otra.2026\n");
        TestSettings.use("afirma", "Auth/afirma/options", TestSettings.SHIPPED.getString("Auth/afirma/options")
                .replace("stubs/afirma-security.properties", securityFile.getPath()));
        assertThrows(ProcessAuthenticationException.class, () -> facade.authenticate(TestSettings.certificate("dnie")));
    }
}
