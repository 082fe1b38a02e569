/*
 * Supplies a CAS Assertion, held since construction, to every TicketCasFilterCallback in the array
 * passed to handle, through the standard JAAS callback mechanism.
 */
package es.seltedor.jaas.callback;

import java.io.IOException;

import javax.security.auth.callback.Callback;
import javax.security.auth.callback.CallbackHandler;
import javax.security.auth.callback.UnsupportedCallbackException;

import org.jasig.cas.client.validation.Assertion;

public class TicketCasFilterCallbackHandler implements CallbackHandler {
	
	
	/**
	 * Set only in the constructor, so repeated handle calls all hand out the same Assertion.
	 */
	private Assertion ticketSession;

	
	public TicketCasFilterCallbackHandler(Assertion ticket) {
		this.ticketSession = ticket;
	}

	
	public void handle(Callback[] callbacks) throws IOException,
			UnsupportedCallbackException {
		// Non-matching callbacks are ignored; a null array makes this loop throw
		// NullPointerException.
		for (Callback callback : callbacks) {
            if (callback instanceof TicketCasFilterCallback) {
            	TicketCasFilterCallback ticketCasCallback = (TicketCasFilterCallback) callback;
            	ticketCasCallback.setTicket(ticketSession);
            }
        }
	}
	
}
