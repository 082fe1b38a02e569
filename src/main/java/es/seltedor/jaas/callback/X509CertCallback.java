package es.seltedor.jaas.callback;

import java.io.Serializable;
import java.security.cert.X509Certificate;

import javax.security.auth.callback.Callback;

public class X509CertCallback implements Callback, Serializable {

    /** Holds the user's certificate. */
    private X509Certificate cert;

	/**
     * @return Returns the cert.
     */
    public X509Certificate getCert() {
        return cert;
    }

    /**
     * @param cert The cert to set.
     */
    public void setCert(final X509Certificate cert) {
        this.cert = cert;
    }

}
