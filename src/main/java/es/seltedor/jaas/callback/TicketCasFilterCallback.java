package es.seltedor.jaas.callback;

import java.io.Serializable;

import javax.security.auth.callback.Callback;

import org.jasig.cas.client.validation.Assertion;

public class TicketCasFilterCallback implements Callback, Serializable {

    /** Holds the CAS assertion. */
    private Assertion ticket;



	/**
     * @return Returns the ticket.
     */
    public Assertion getTicket() {
        return ticket;
    }

    /**
     * @param ticket The ticket to set.
     */
    public void setTicket(final Assertion ticket) {
        this.ticket = ticket;
    }

}
