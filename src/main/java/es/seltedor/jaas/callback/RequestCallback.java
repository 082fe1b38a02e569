package es.seltedor.jaas.callback;

import java.io.Serializable;

import javax.security.auth.callback.Callback;
import javax.servlet.http.HttpServletRequest;

public class RequestCallback implements Callback, Serializable {

    /** Holds the HTTP request. */
    private HttpServletRequest request;

	/**
     * @return Returns the request.
     */
    public HttpServletRequest getRequest() {
        return request;
    }

    /**
     * @param request The request to set.
     */
    public void setRequest(final HttpServletRequest request) {
        this.request = request;
    }

}
