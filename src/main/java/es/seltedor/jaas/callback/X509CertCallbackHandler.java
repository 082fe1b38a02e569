/*
 * Gives an X509 certificate, fixed at construction, to each X509CertCallback in the array passed
 * to handle, so a JAAS login module can obtain it through standard callbacks.
 */
package es.seltedor.jaas.callback;

import java.io.IOException;
import java.security.cert.X509Certificate;

import javax.security.auth.callback.Callback;
import javax.security.auth.callback.CallbackHandler;
import javax.security.auth.callback.UnsupportedCallbackException;

public class X509CertCallbackHandler implements CallbackHandler {
	
	
	private X509Certificate cert;

	public X509CertCallbackHandler(X509Certificate cert) {
		this.cert = cert;
	}

	public void handle(Callback[] callbacks) throws IOException,
			UnsupportedCallbackException {
		// Unrecognised callbacks are skipped rather than rejected, and several X509CertCallback
		// entries would each receive the same certificate.
		for (Callback callback : callbacks) {
            if (callback instanceof X509CertCallback) {
            	X509CertCallback certCallback = (X509CertCallback) callback;
            	certCallback.setCert(cert);
            }
        }
	}
	
}
