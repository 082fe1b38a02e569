package es.seltedor.jaas.module.cert.verifier;

import es.seltedor.jaas.exception.ConfigAuthenticationException;

public class CertVerifierFactory {

	public static CertVerifier getVerifier(String verifierImplClassName) throws ConfigAuthenticationException{
		try{
			@SuppressWarnings("rawtypes")
			Class verifierClass = Class.forName(verifierImplClassName);
			return (CertVerifier)verifierClass.newInstance();
		}
		catch(Exception ex){
			ex.printStackTrace();
			throw new ConfigAuthenticationException(ex.getMessage(), ex);
		}
	}
}
