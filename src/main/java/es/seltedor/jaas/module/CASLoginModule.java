/*
 * Authenticates a CAS service ticket by calling the CAS server's validation endpoint over HTTP and
 * reading the user name out of the XML reply. login runs three steps in order: get the ticket
 * string from the callback handler and the service name from the options, fetch the validation
 * response into a field, then parse that field and add a NamePrincipal to the subject. As the
 * principal is added during login, commit only reports the outcome, and abort and logout remove
 * NamePrincipals again.
 */
package es.seltedor.jaas.module;

import es.seltedor.jaas.callback.TicketCasCallback;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Map;

import javax.security.auth.Subject;
import javax.security.auth.callback.Callback;
import javax.security.auth.callback.CallbackHandler;
import javax.security.auth.callback.UnsupportedCallbackException;
import javax.security.auth.login.LoginException;
import javax.security.auth.spi.LoginModule;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.jasig.cas.client.util.CommonUtils;
import org.jasig.cas.client.util.XmlUtils;

public class CASLoginModule implements LoginModule {

    // Opciones en configuracion
    private static final String OPTION_CAS_SERVER_URL = "casServerUrl";
    private static final String OPTION_CAS_SERVICE_VALIDATE_URI = "casServiceValidateUri";
    private static final String OPTION_CAS_SERVICE_NAME = "casServiceName";

    private CallbackHandler callbackHandler;
    private String ticket;
    private String service;
    private Map<String, ?> options;
    private String userLogin;
    /**
     * Carries the raw body from retrieveResponseFromServer to checkUserFromResponse, so those two
     * must run in that order.
     */
    private String entireResponse;
    private Subject subject;
    private boolean succeeded=false;
    
    
    
    public void initialize(Subject subject, CallbackHandler callbackHandler, Map<String, ?> sharedState, Map<String, ?> options) {
        this.subject=subject;
        this.callbackHandler=callbackHandler;
        this.options=options;
    }

    
    

    public boolean login() throws LoginException {
        try {
            retrieveTokenFromHandler();
            retrieveResponseFromServer();
            checkUserFromResponse();
            succeeded=true;
            return true;
        } catch (Exception ex) {
            // The stack trace is printed here because the LoginException thrown next keeps only
            // the message, not the cause.
            ex.printStackTrace();
            throw new LoginException(ex.getMessage());
        } 
    }

    public boolean commit() throws LoginException {
        return succeeded;
    }

    public boolean abort() throws LoginException {
        if (succeeded)
            logout();
        return succeeded;
    }
 
    
    public boolean logout() throws LoginException {
        // Removes every NamePrincipal in the subject, not only the one this module added.
        subject.getPrincipals().removeAll(subject.getPrincipals(NamePrincipal.class));
        return true;
    }

    private void retrieveTokenFromHandler() throws LoginException {
        try {
            Callback [] callbacks = new Callback[1];
            callbacks[0] = new TicketCasCallback();
            callbackHandler.handle(callbacks);
            ticket = ((TicketCasCallback)callbacks[0]).getTicket();
            service = (String)options.get(OPTION_CAS_SERVICE_NAME);
        } catch (IOException ioe) {
            throw new LoginException(ioe.getMessage());
        } catch (UnsupportedCallbackException uce) {
            throw new LoginException(uce.getMessage());
        }
    }
    
    private void retrieveResponseFromServer() throws Exception {
    	//Validate ticket
        String url = null;
        String casServiceValidateUri = "/serviceValidate";
        url = (String) options.get(OPTION_CAS_SERVER_URL);
        if (options.containsKey(OPTION_CAS_SERVICE_VALIDATE_URI))
        		casServiceValidateUri = (String) options.get(OPTION_CAS_SERVICE_VALIDATE_URI);
        // Example: with casServerUrl S, no casServiceValidateUri option, service svc and ticket T,
        // the request goes to S/serviceValidate?service=svc&ticket=T; the values are appended
        // verbatim.
        url = url + casServiceValidateUri;
        url = url + "?service=" + service + "&ticket=" + ticket;
      
       // A new client is created for each login; the finally block shuts down its connection
       // manager whether the request returns or throws.
       HttpClient httpclient = new DefaultHttpClient();
       try {
       HttpGet httpget = new HttpGet(url);
       HttpResponse response = httpclient.execute(httpget);
       	
       	String strXml = null;
       	HttpEntity entity = response.getEntity();
       	if (entity != null) {
       	    InputStream instream = entity.getContent();
       	    BufferedReader reader = new BufferedReader(new InputStreamReader(instream));
             String tmp;
             // Each line is joined back with a newline, so line terminators are normalized, and
             // the reader decodes with the platform default charset. If the response has no
             // entity, entireResponse is set to null.
             strXml = "";
             while ((tmp = reader.readLine()) != null) {
             		strXml += tmp + "\n";
             }
       	}
       	entireResponse = strXml;
       } finally {
       	httpclient.getConnectionManager().shutdown();
       }
       	
    }
    
    private boolean checkUserFromResponse() throws LoginException {
    	// A non-empty authenticationFailure element marks a rejected ticket; its text goes into
    	// the exception message along with the ticket and service.
    	String autFailure = XmlUtils.getTextForElement (entireResponse, "authenticationFailure");
        if (CommonUtils.isNotEmpty(autFailure)) {
        		throw new LoginException("Error al autenticar el ticket \""+ticket+"\" con el servicio \"" + service + "\" : " + autFailure);
		}
        // Read only once no failure was found; the text of the user element becomes the principal
        // name.
        userLogin = XmlUtils.getTextForElement (entireResponse, "user");
        subject.getPrincipals().add(new NamePrincipal(userLogin));
        return true;
    }
}
