/*
 * Supplies the HTTP request given at construction to every RequestCallback a login module passes
 * in, so the module can read that request; callbacks of other types are left untouched.
 */
package es.seltedor.jaas.callback;

import java.io.IOException;

import javax.security.auth.callback.Callback;
import javax.security.auth.callback.CallbackHandler;
import javax.security.auth.callback.UnsupportedCallbackException;
import javax.servlet.http.HttpServletRequest;

public class RequestCallbackHandler implements CallbackHandler {

	private HttpServletRequest request;

	public RequestCallbackHandler(HttpServletRequest request) {
		this.request = request;
	}

	public void handle(Callback[] callbacks) throws IOException,
			UnsupportedCallbackException {
		for (Callback callback : callbacks) {
            if (callback instanceof RequestCallback) {
            	RequestCallback requestCallback = (RequestCallback) callback;
            	// Each such callback receives the same request object, not a copy.
            	requestCallback.setRequest(request);
            }
        }
	}

}
