/*
 * Authenticates a user by client certificate: the HTTP request is obtained from the callback
 * handler and passed to a PKI platform class whose name, and a properties value for it, come from
 * the module options. The platform's result supplies a validity flag and an identity number, and
 * only a valid result adds a NamePrincipal built from that number. The principal is added during
 * login, so commit only reports the outcome, while abort and logout remove NamePrincipals from the
 * subject.
 */
package es.seltedor.jaas.module;

import es.seltedor.jaas.callback.RequestCallback;
import es.seltedor.merlin.licitacion.commons.utils.integraciones.interfaces.PlataformaPKI;
import es.seltedor.merlin.licitacion.commons.utils.integraciones.vo.FirmaVO;

import java.io.IOException;
import java.util.Map;

import javax.security.auth.Subject;
import javax.security.auth.callback.Callback;
import javax.security.auth.callback.CallbackHandler;
import javax.security.auth.callback.UnsupportedCallbackException;
import javax.security.auth.login.LoginException;
import javax.security.auth.spi.LoginModule;
import javax.servlet.http.HttpServletRequest;

public class PKILoginModule implements LoginModule {

    
    
    /**
     * Filled by retrieveRequestFromHandler before the platform is called; it is the only input
     * passed to the verification.
     */
    private HttpServletRequest request;
    private CallbackHandler callbackHandler;
    private Subject subject;
    private Map<String,?> options;
    private boolean succeeded;
    
    public void initialize(Subject subject, CallbackHandler callbackHandler, Map<String, ?> sharedState, Map<String, ?> options) {
        this.callbackHandler=callbackHandler;
        this.subject=subject;
        this.options=options;
    }

    /**
     * Método para llevar a cabo  una autenticación
     * @return
     * @throws javax.security.auth.login.LoginException
     */
    public boolean login() throws LoginException {
        // attemptAuthentication either returns true or throws, so succeeded only becomes true here
        // and stays unchanged on failure.
        this.succeeded=attemptAuthentication();
        return succeeded;
    }

    
    /**
     * Devolver se devuelva sucedió la autenticación
     * @return
     * @throws javax.security.auth.login.LoginException
     */
    public boolean abort() throws LoginException {
        if (succeeded)
            logout();
        return succeeded;
    }

    /**
     * Devolver si la autenticación se ha realizado correctamente
     * @return
     * @throws javax.security.auth.login.LoginException
     */
    public boolean commit() throws LoginException {
        return succeeded;
    }

    public boolean logout() throws LoginException {
        // Removes every NamePrincipal in the subject, not only the one this module added.
        subject.getPrincipals().removeAll(subject.getPrincipals(NamePrincipal.class));
        return true;
    }

    /**
     * Método para llevar a cabo la autenticación.
     * @return
     * @throws javax.security.auth.login.LoginException
     */
    private boolean attemptAuthentication() throws LoginException {
        retrieveRequestFromHandler();
        try
        {        
            String clasePKI = (String)options.get("clasePKI");
            String ficheroPropiedadesPKI = (String)options.get("propiedades");
            // The class named by clasePKI is loaded and built through its no-argument constructor
            // on every login, then initialised with the propiedades value. A class that does not
            // implement PlataformaPKI fails this cast with a ClassCastException, which the catches
            // below do not convert.
            PlataformaPKI instance = (PlataformaPKI)Class.forName(clasePKI).newInstance();
            System.out.println("FactoriaPKI.getPlataformaPKI() - " + clasePKI);
            instance.init(ficheroPropiedadesPKI);
            FirmaVO resultadoPKI = instance.verificarCertificado(this.request);
            String documento = "";

            // The NIF is preferred; the CIF is used only when the NIF is null or empty. Example:
            // an empty NIF and a set CIF make the CIF the principal name.
            if(resultadoPKI.getNif()!=null && !resultadoPKI.getNif().equals(""))
                documento = resultadoPKI.getNif();
            else 
                documento=resultadoPKI.getCif();
            
            // The validity check runs after the name is chosen but before anything is added, so an
            // invalid certificate leaves the subject unchanged.
            if (!resultadoPKI.getValido())
                throw new LoginException("No se ha podido verificar el certificado obtenido");

             subject.getPrincipals().add(new NamePrincipal(documento));
             return true;
         }
         catch(InstantiationException ex)
         {
             // Reflection failures become LoginExceptions that keep only the message.
             throw new LoginException(ex.getMessage());
         }
         catch(IllegalAccessException ex)
         {
             throw new LoginException(ex.getMessage());
         }
         catch(ClassNotFoundException ex)
         {
             throw new LoginException(ex.getMessage());
         } 
        
    }

    
    /**
     * Método que obtendrá gracias al gestor de callback la petición HTTP del usuario.
     * @throws javax.security.auth.login.LoginException
     */
    private void retrieveRequestFromHandler() throws LoginException {
        try {
            Callback [] callbacks = new Callback[1];
            callbacks[0] = new RequestCallback();
            callbackHandler.handle(callbacks);
            this.request = ((RequestCallback)callbacks[0]).getRequest();
        } catch (IOException ioe) {
            throw new LoginException(ioe.getMessage());
        } catch (UnsupportedCallbackException uce) {
            throw new LoginException(uce.getMessage());
        }
    }

    
    
}
