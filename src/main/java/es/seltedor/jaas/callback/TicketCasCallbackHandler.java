/*
 * Supplies a fixed CAS ticket string to JAAS login code: the constructor stores it, and handle
 * passes it to each TicketCasCallback found in the given array.
 */
package es.seltedor.jaas.callback;

import java.io.IOException;

import javax.security.auth.callback.Callback;
import javax.security.auth.callback.CallbackHandler;
import javax.security.auth.callback.UnsupportedCallbackException;

public class TicketCasCallbackHandler implements CallbackHandler {
	
	private String ticket;

	public TicketCasCallbackHandler(String ticket) {
		this.ticket = ticket;
	}

	public void handle(Callback[] callbacks) throws IOException,
			UnsupportedCallbackException {
		// Callbacks of any other type are skipped without throwing UnsupportedCallbackException,
		// and a null ticket is passed on unchanged.
		for (Callback callback : callbacks) {
            if (callback instanceof TicketCasCallback) {
            	TicketCasCallback ticketCasCallback = (TicketCasCallback) callback;
            	ticketCasCallback.setTicket(ticket);
            }
        }
	}
	
}
