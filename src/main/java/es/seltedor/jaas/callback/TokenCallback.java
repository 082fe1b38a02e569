package es.seltedor.jaas.callback;

import java.io.Serializable;

import javax.security.auth.callback.Callback;

public class TokenCallback implements Callback, Serializable {

    /** Holds the Kerberos or SPNEGO token. */
    private byte[] token;

	/**
     * @return Returns the token.
     */
    public byte[] getToken() {
        return token;
    }

    /**
     * @param token The token to set.
     */
    public void setToken(final byte[] token) {
        this.token = token;
    }

}
