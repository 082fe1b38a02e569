package es.seltedor.stubs;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Base64;
import java.util.Properties;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.NodeList;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

/**
 * Stand-in for @firma's ValidarCertificado web service, at
 * http://localhost:18081/afirmaws/services/ValidarCertificado: checks the
 * WS-Security UsernameToken against users.properties when there is one, and
 * the certificate's dates and its signature by the stubs CA.
 */
final class AFirmaServer {

    static final int PORT = 18081;
    private static final String PATH = "/afirmaws/services/ValidarCertificado";
    private static final String CA = "stubs/pki/ca.pem";

    private AFirmaServer() {
    }

    static void start(Properties users) throws Exception {
        X509Certificate ca = PkiPlatform.certificate(CA);
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), PORT), 0);
        server.createContext(PATH, exchange -> handle(exchange, users, ca));
        server.start();
    }

    private static void handle(HttpExchange exchange, Properties users, X509Certificate ca) throws IOException {
        try (InputStream in = exchange.getRequestBody()) {
            Document request = parse(in);
            String user = text(request, "Username");
            if (user != null && !text(request, "Password").equals(users.getProperty(user))) {
                Servers.send(exchange, 500, "text/xml", fault("Client", "USUARIO O CLAVE INCORRECTOS"));
                return;
            }
            Document message = parse(new ByteArrayInputStream(
                    text(request, "ValidarCertificadoRequest").getBytes(StandardCharsets.UTF_8)));
            String mensajeSalida = "<mensajeSalida xmlns=\"https://afirmaws/ws/validacion\"><peticion>ValidarCertificado</peticion>"
                    + "<versionMsg>1.0</versionMsg><respuesta>" + answer(message, ca) + "</respuesta></mensajeSalida>";
            Servers.send(exchange, 200, "text/xml", envelope("<ns1:ValidarCertificadoResponse xmlns:ns1=\"http://soapinterop.org/\">"
                    + "<ValidarCertificadoReturn>" + Servers.escape(mensajeSalida) + "</ValidarCertificadoReturn>"
                    + "</ns1:ValidarCertificadoResponse>"));
        } catch (Exception e) {
            Servers.send(exchange, 500, "text/xml", fault("Server", String.valueOf(e.getMessage())));
        }
    }

    /** The answer to a mensajeEntrada: an Excepcion, or the result of the validation. */
    private static String answer(Document message, X509Certificate ca) throws GeneralSecurityException {
        String idAplicacion = text(message, "idAplicacion");
        if (idAplicacion == null || idAplicacion.isBlank()) {
            return "<Excepcion><codigoError>COD_001</codigoError><descripcion>FALTA EL IDENTIFICADOR DE LA APLICACION</descripcion>"
                    + "<excepcionAsociada>ValidarCertificado</excepcionAsociada></Excepcion>";
        }
        X509Certificate cert = (X509Certificate) CertificateFactory.getInstance("X.509").generateCertificate(
                new ByteArrayInputStream(Base64.getMimeDecoder().decode(text(message, "certificado"))));
        String resultado = "0";
        String descripcion = "CERTIFICADO VALIDO";
        // Only the dates and a signature by the one stubs CA key are checked here, so no chain is
        // built and no revocation status is sought, unlike @firma's validation service, which can
        // also check revocation.
        try {
            cert.checkValidity();
        } catch (GeneralSecurityException e) {
            resultado = "1";
            descripcion = "CERTIFICADO FUERA DE SU PERIODO DE VALIDEZ";
        }
        try {
            cert.verify(ca.getPublicKey());
        } catch (GeneralSecurityException e) {
            resultado = "1";
            descripcion = "CERTIFICADO NO EMITIDO POR UNA AUTORIDAD DE CONFIANZA";
        }
        String info = "";
        if (resultado.equals("0")) {
            info = "<InfoCertificado>" + campo("NIFResponsable", PkiPlatform.subjectAttribute(cert, PkiPlatform.SERIAL_NUMBER_OID))
                    + campo("subject", cert.getSubjectX500Principal().getName()) + campo("idEmisor", cert.getIssuerX500Principal().getName())
                    + campo("numeroSerie", cert.getSerialNumber().toString()) + "</InfoCertificado>";
        }
        return "<ResultadoProcesamiento><ResultadoValidacion><resultado>" + resultado + "</resultado><descripcion>" + descripcion
                + "</descripcion></ResultadoValidacion>" + info + "</ResultadoProcesamiento>";
    }

    private static String campo(String id, String value) {
        return value == null ? "" : "<Campo><idCampo>" + id + "</idCampo><valorCampo>" + Servers.escape(value) + "</valorCampo></Campo>";
    }

    private static String fault(String code, String text) {
        return envelope("<soapenv:Fault><faultcode>soapenv:" + code + "</faultcode><faultstring>" + Servers.escape(text)
                + "</faultstring></soapenv:Fault>");
    }

    private static String envelope(String body) {
        return "<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\"><soapenv:Body>" + body
                + "</soapenv:Body></soapenv:Envelope>";
    }

    private static Document parse(InputStream in) throws Exception {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        factory.setNamespaceAware(true);
        return factory.newDocumentBuilder().parse(in);
    }

    /** The text of the first element of that local name, in any namespace; null when there is none. */
    private static String text(Document document, String localName) {
        NodeList elements = document.getElementsByTagNameNS("*", localName);
        return elements.getLength() == 0 ? null : elements.item(0).getTextContent();
    }
}
