/*
 * Declares a contract for verifiers that receive an X509 certificate plus options, then report
 * validity and an identifier, either possibly throwing ProcessAuthenticationException.
 */
package es.seltedor.jaas.module.cert.verifier;

import es.seltedor.jaas.exception.ProcessAuthenticationException;

import java.security.cert.X509Certificate;
import java.util.Map;

public interface CertVerifier {
	public void initCertVerifier(X509Certificate cert, Map<String, ?> options);
	
	public boolean isValid()throws ProcessAuthenticationException;
	
	public String retrieveID()throws ProcessAuthenticationException;
	
}
