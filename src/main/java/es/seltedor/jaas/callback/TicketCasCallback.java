package es.seltedor.jaas.callback;

import java.io.Serializable;

import javax.security.auth.callback.Callback;

public class TicketCasCallback implements Callback, Serializable {

    /** Holds the CAS service ticket. */
    private String ticket;

	/**
     * @return Returns the ticket.
     */
    public String getTicket() {
        return ticket;
    }

    /**
     * @param ticket The ticket to set.
     */
    public void setTicket(final String ticket) {
        this.ticket = ticket;
    }

}
