/*
 * Creates the CertVerifier implementation named by a fully qualified class name through
 * reflection.
 */
package es.seltedor.jaas.module.cert.verifier;

import es.seltedor.jaas.exception.ConfigAuthenticationException;

public class CertVerifierFactory {

	public static CertVerifier getVerifier(String verifierImplClassName) throws ConfigAuthenticationException{
		try{
			// Needs a public no-argument constructor; any failure, including a class that is not a
			// CertVerifier, becomes a ConfigAuthenticationException.
			return (CertVerifier)Class.forName(verifierImplClassName).newInstance();
		}
		catch(Exception ex){
			ex.printStackTrace();
			throw new ConfigAuthenticationException(ex.getMessage(), ex);
		}
	}
}
