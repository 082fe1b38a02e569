/*
 * Authenticates a user from a CAS assertion supplied by the callback handler, by asking that
 * assertion's principal for a proxy ticket for the configured service and validating it against
 * the CAS server. login runs three steps in a fixed order: read the assertion and options into
 * fields, validate the proxy ticket and keep the user name, then add a NamePrincipal to the
 * subject. The principal is added during login itself, so commit only reports the outcome, while
 * abort and logout undo it by removal.
 */
package es.seltedor.jaas.module;

import es.seltedor.jaas.callback.TicketCasFilterCallback;

import java.io.IOException;
import java.util.Map;

import javax.security.auth.Subject;
import javax.security.auth.callback.Callback;
import javax.security.auth.callback.CallbackHandler;
import javax.security.auth.callback.UnsupportedCallbackException;
import javax.security.auth.login.LoginException;
import javax.security.auth.spi.LoginModule;

import org.jasig.cas.client.authentication.AttributePrincipal;
import org.jasig.cas.client.validation.Assertion;
import org.jasig.cas.client.validation.Cas20ProxyTicketValidator;
import org.jasig.cas.client.validation.TicketValidationException;

public class CASFilterLoginModule implements LoginModule {

    // Opciones en configuracion
    private static final String OPTION_CAS_SERVER_URL = "casServerUrl";
    /**
     * Keys into the options map from initialize; casServiceName is both the target of the proxy
     * ticket and the service it is validated for.
     */
    private static final String OPTION_CAS_SERVICE_NAME = "casServiceName";

    private CallbackHandler callbackHandler;
    private Assertion ticket;
    private String service;
    private String casServerUrl;
    private Map<String, ?> options;
    private String userLogin;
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
            // succeeded is set only after all three steps return, so abort removes principals only
            // when one was added.
            succeeded=true;
            return true;
        } catch (Exception ex) {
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
            Callback[] callbacks=new Callback[1];
            callbacks[0]=new TicketCasFilterCallback();
            callbackHandler.handle(callbacks);
            ticket=((TicketCasFilterCallback) callbacks[0]).getTicket();

            service =(String) options.get(OPTION_CAS_SERVICE_NAME);
            casServerUrl=(String) options.get(OPTION_CAS_SERVER_URL);
            
        } catch (IOException ioe) {
            throw new LoginException(ioe.getMessage());
        } catch (UnsupportedCallbackException uce) {
            throw new LoginException(uce.getMessage());
        }
    }
    
    private void retrieveResponseFromServer() throws Exception {
          try  
    	{
    	    	// A new proxy ticket is requested on each login; a null assertion from the handler
    	    	// ends here with a NullPointerException, which login rewraps.
    	    	String proxyTicket = ticket.getPrincipal().getProxyTicketFor(service);
    	    	AttributePrincipal principal = null;
    	
    	    	Cas20ProxyTicketValidator validator = new Cas20ProxyTicketValidator(casServerUrl);
    	     	// With any proxy accepted, the proxy chain carried by the ticket is not checked
    	     	// against an allowed list.
    	     	validator.setAcceptAnyProxy(true);
    	    	Assertion assertion = validator.validate(proxyTicket, service);
    	    	principal = assertion.getPrincipal();
    	    	userLogin=principal.getName();
    	    	
    	 System.out.println("user name:"+principal.getName());
    	}
    	catch (TicketValidationException e) 
    	{
    	    	throw new LoginException(e.getMessage());
    	}
 
        
        
    }
    
    private boolean checkUserFromResponse() throws LoginException {
       
        subject.getPrincipals().add(new NamePrincipal(userLogin));
        return true;
    }
    
    
}
