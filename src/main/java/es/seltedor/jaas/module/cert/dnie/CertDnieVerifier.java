/*
 * Checks a certificate's revocation status with an OCSP query to the responder named by the
 * "ocspServer" option, and reads the holder's identifier from the certificate text.
 * initCertVerifier must run first, and retrieveID does not depend on isValid having run.
 */
package es.seltedor.jaas.module.cert.dnie;

import es.seltedor.jaas.exception.ProcessAuthenticationException;
import es.seltedor.jaas.module.cert.dnie.ocsp.CompleteOCSPValidation;
import es.seltedor.jaas.module.cert.verifier.CertVerifier;

import java.security.cert.X509Certificate;
import java.util.Map;
import java.util.StringTokenizer;

public class CertDnieVerifier implements CertVerifier {
	/** Certificado de usuario a validar */
	private X509Certificate cert;
	/** Opciones de configuracion */
	private Map<String, ?> options;

	private final String CERTIFICADO_OK="OK";
	private final String CERTIFICADO_REVOCADO="REVOCADO";
	private final String CERTIFICADO_DESCONOCIDO="DESCONOCIDO";

	@Override
	public void initCertVerifier(X509Certificate cert, Map<String, ?> options) {
		this.cert = cert;
		this.options = options;
	}

	@Override
	public boolean isValid() throws ProcessAuthenticationException {
		boolean exito = false;
		String ocspServer = (String) options.get("ocspServer");
		try {
			CompleteOCSPValidation completeOCSPValidation = new CompleteOCSPValidation();
			completeOCSPValidation.certificateToCheck = cert;
			completeOCSPValidation.ocspResponder = ocspServer;
			
			String salida = completeOCSPValidation.ejecutar();

			// Only "OK" yields true; the revoked and unknown outcomes throw, and any other output
			// returns false.
			if (salida.equals(CERTIFICADO_OK)){
				exito = true;
			}else{
				exito = false;
				if (salida.equals(CERTIFICADO_REVOCADO)){
					throw new ProcessAuthenticationException("EL CERTIFICADO DEL DNI ELECTRÓNICO HA SIDO REVOCADO"); 
				}else if (salida.equals(CERTIFICADO_DESCONOCIDO)){
					throw new ProcessAuthenticationException("SE DESCONOCE EL ESTADO DEL CERTIFICADO DEL DNI ELECTRÓNICO");
				}
			}
		} catch (Exception e) {
			// The revoked and unknown exceptions thrown above are caught here too and rethrown as
			// a new exception with the same message.
			e.printStackTrace();
			throw new ProcessAuthenticationException(e.getMessage());
		}
		return exito;
	}

	@Override
	public String retrieveID() throws ProcessAuthenticationException {
		String documentUserAuth="";
		String newToken="";
		String[] datos;

		// The whole certificate's string form is scanned, not only the subject, and the first
		// comma-separated token starting with "SERIALNUMBER=" is used.
		String subject = cert.toString();

        StringTokenizer tokenizer = new StringTokenizer(subject, ",");

        while (tokenizer.hasMoreTokens()) {
            newToken = tokenizer.nextToken().trim();
                if (!newToken.startsWith("SERIALNUMBER=")) {
                	// Token sin interes, se ignora
                } else {
                	datos = newToken.split("=");
                	// The token must split into exactly two parts, so "SERIALNUMBER=ABC123" gives
                	// "ABC123"; otherwise scanning continues, and an empty string is returned if
                	// nothing matches.
                	if(datos!=null && datos.length==2){
                		documentUserAuth=datos[1];
                		break;
                	}
                }
         }

		return documentUserAuth;
	}

}
