package es.seltedor.stubs;

import es.seltedor.merlin.licitacion.commons.utils.integraciones.interfaces.PlataformaPKI;
import es.seltedor.merlin.licitacion.commons.utils.integraciones.vo.FirmaVO;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.GeneralSecurityException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Map;
import java.util.Properties;

import javax.naming.InvalidNameException;
import javax.naming.ldap.LdapName;
import javax.naming.ldap.Rdn;
import javax.security.auth.x500.X500Principal;
import javax.servlet.http.HttpServletRequest;

/**
 * Stand-in for the PKI platform of the maker's other product: verifies the
 * client certificate that the servlet container puts in the request, against
 * the trusted CA named by the property "ca" of its properties file.
 */
public class PkiPlatform implements PlataformaPKI {

    static final String SERIAL_NUMBER_OID = "2.5.4.5";
    private static final String ORGANIZATION_IDENTIFIER_OID = "2.5.4.97";
    private static final String CLIENT_CERTIFICATE_ATTRIBUTE = "javax.servlet.request.X509Certificate";

    private X509Certificate ca;

    public void init(String ficheroPropiedades) {
        Properties properties = new Properties();
        try (InputStream in = new FileInputStream(ficheroPropiedades)) {
            properties.load(in);
            ca = certificate(properties.getProperty("ca"));
        } catch (IOException | GeneralSecurityException e) {
            throw new IllegalStateException("NO SE HA PODIDO CARGAR LA CONFIGURACION DE LA PLATAFORMA PKI: " + e.getMessage(), e);
        }
    }

    public FirmaVO verificarCertificado(HttpServletRequest request) {
        // init must run first: with ca unset, verify throws NullPointerException, which is not
        // caught.
        X509Certificate[] chain = (X509Certificate[]) request.getAttribute(CLIENT_CERTIFICATE_ATTRIBUTE);
        if (chain == null || chain.length == 0) {
            return new FirmaVO(null, null, false);
        }
        X509Certificate cert = chain[0];
        boolean valid;
        try {
            cert.checkValidity();
            cert.verify(ca.getPublicKey());
            valid = true;
        } catch (GeneralSecurityException e) {
            valid = false;
        }
        return new FirmaVO(subjectAttribute(cert, SERIAL_NUMBER_OID), subjectAttribute(cert, ORGANIZATION_IDENTIFIER_OID), valid);
    }

    /** Reads a PEM or DER certificate. */
    static X509Certificate certificate(String path) throws IOException, GeneralSecurityException {
        try (InputStream in = new FileInputStream(path)) {
            return (X509Certificate) CertificateFactory.getInstance("X.509").generateCertificate(in);
        }
    }

    /** The value of an attribute of the certificate's subject, by its OID; null when it has none. */
    static String subjectAttribute(X509Certificate cert, String oid) {
        // The map names the wanted attribute WANTED, whatever keyword the JDK would give it.
        String name = cert.getSubjectX500Principal().getName(X500Principal.RFC2253, Map.of(oid, "WANTED"));
        try {
            for (Rdn rdn : new LdapName(name).getRdns()) {
                if (rdn.getType().equals("WANTED")) {
                    return rdn.getValue().toString();
                }
            }
        } catch (InvalidNameException e) {
            throw new IllegalArgumentException(e);
        }
        return null;
    }
}
