/*
 * Accepts any non-null X.509 certificate as valid and takes the user ID from a subject CN value
 * containing " - ". initCertVerifier must run first to store the certificate that the other calls
 * read.
 */
package es.seltedor.jaas.module.cert.verifier.test;

import es.seltedor.jaas.exception.ProcessAuthenticationException;
import es.seltedor.jaas.module.cert.verifier.CertVerifier;

import java.security.cert.X509Certificate;
import java.util.Map;
import java.util.StringTokenizer;

public class TestCertVerifier 
        implements CertVerifier {

    /**
     * Set by initCertVerifier; while null, isValid returns false.
     */
    private X509Certificate cert;

    public void initCertVerifier(X509Certificate cert, Map<String, ?> options) {
        this.cert = cert;
    }

    public boolean isValid() throws ProcessAuthenticationException {
        return (this.cert != null);
    }

    public String retrieveID() throws ProcessAuthenticationException {
         
        String subject = this.cert.getSubjectX500Principal().getName();
        StringTokenizer tokenizer = new StringTokenizer(subject, ",");
        while (tokenizer.hasMoreTokens()) {
            String newToken = tokenizer.nextToken().trim();
            if (newToken.startsWith("CN=")) {
                String cn = newToken.substring(3).trim();
                int index = cn.indexOf(" - ");
                if (index != -1) {
                    // Returns the trimmed text starting seven characters after the separator
                    // begins.
                    return cn.substring(index + 7).trim();
                }
            }
        }
        // Reached when no CN part contains the separator, including subjects without any CN.
        throw new ProcessAuthenticationException(
                    "NO SE HA PODIDO RECUPERAR EL IDENTIFICADOR DEL CERTIFICADO");
    }
}
