/*
 * Hands a byte-array token, given at construction, to each TokenCallback in the array passed to
 * handle; other callbacks are left untouched.
 */
package es.seltedor.jaas.callback;

import java.io.IOException;

import javax.security.auth.callback.Callback;
import javax.security.auth.callback.CallbackHandler;
import javax.security.auth.callback.UnsupportedCallbackException;

public class TokenCallbackHandler implements CallbackHandler{

	private byte[] token;

	public TokenCallbackHandler(byte[] token) {
		this.token = token;
	}

	public void handle(Callback[] callbacks) throws IOException,
			UnsupportedCallbackException {
		for (Callback callback : callbacks) {
            if (callback instanceof TokenCallback) {
            	TokenCallback tokenCallback = (TokenCallback) callback;
            	// The handler makes no copy, so each matching callback gets the same array
            	// reference the caller supplied.
            	tokenCallback.setToken(token);
            }
        }
		
	}
	
}
