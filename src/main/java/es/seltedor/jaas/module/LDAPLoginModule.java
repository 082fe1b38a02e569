package es.seltedor.jaas.module;

import java.io.IOException;
import java.util.Hashtable;
import java.util.Map;

import javax.naming.Context;
import javax.naming.NamingException;
import javax.naming.directory.DirContext;
import javax.naming.directory.InitialDirContext;
import javax.security.auth.Subject;
import javax.security.auth.callback.Callback;
import javax.security.auth.callback.CallbackHandler;
import javax.security.auth.callback.NameCallback;
import javax.security.auth.callback.PasswordCallback;
import javax.security.auth.callback.UnsupportedCallbackException;
import javax.security.auth.login.LoginException;
import javax.security.auth.spi.LoginModule;

/**
 * Login module that authenticates by binding to LDAP with the user name and password obtained from
 * the callback handler.
 */
public class LDAPLoginModule implements LoginModule {

    
    private CallbackHandler callbackHandler;
    private byte[] token;
    private boolean succeeded;
    private Subject subject;
    private Map<String,?> options;
    
    private String userLogin;
    private String userPassword;
    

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
        subject.getPrincipals().removeAll(subject.getPrincipals(NamePrincipal.class));
        return true;
    }

    /**
     * Método de inicialización del módulo, se inicializan distintos parametros, entre ellos:
     * @param subject El asunto que se rellenará con Principals en caso de una autenticación correcta.
     * @param callbackHandler El gestor que proporciona el usuario y la contraseña.
     * @param sharedState
     * @param options 
     */
    public void initialize(Subject subject, CallbackHandler callbackHandler, Map<String, ?> sharedState, Map<String, ?> options) {
        this.callbackHandler=callbackHandler;
        this.subject=subject;
        this.options=options;
    }

    /**
     * Método para llevar a cabo una autenticación
     * @return
     * @throws javax.security.auth.login.LoginException
     */
    public boolean login() throws LoginException {
        // The password and the login are requested in separate handle calls, password first. The
        // handler must therefore answer a lone PasswordCallback and a lone NameCallback.
        retrievePassFromHandler();
        retrieveLoginFromHandler();
        // Every failure throws, so login never returns false.
        succeeded=getLDAPContext();
        return succeeded;
    }

    
    
    /**
     * Método que recupera la contraseña utilizando el gestor de callback.
     * @throws javax.security.auth.login.LoginException
     */
    private void retrievePassFromHandler() throws LoginException {
        try {
            Callback [] callbacks = new Callback[1];
            callbacks[0] = new PasswordCallback("User Password",false);
            callbackHandler.handle(callbacks);
            // The char array is copied into a String. If the handler left the password unset,
            // getPassword returns null and this line throws a NullPointerException instead of a
            // LoginException.
            userPassword = new String(((PasswordCallback)callbacks[0]).getPassword());
        } catch (IOException ioe) {
            throw new LoginException(ioe.getMessage());
        } catch (UnsupportedCallbackException uce) {
            throw new LoginException(uce.getMessage());
        }
    }
    
     
    /**
     * Método que recupera el login del usuario del callback handler..
     * @throws javax.security.auth.login.LoginException
     */
    private void retrieveLoginFromHandler() throws LoginException {
        try {
            Callback [] callbacks = new Callback[1];
            callbacks[0] = new NameCallback("User Login:");
            callbackHandler.handle(callbacks);
            userLogin=((NameCallback)callbacks[0]).getName();
        } catch (IOException ioe) {
            throw new LoginException(ioe.getMessage());
        } catch (UnsupportedCallbackException uce) {
            throw new LoginException(uce.getMessage());
        } 
    }
    
    /**
     * Método que obtiene el contexto LDAP para el usuario y contraseña; si no se puede obtener, el login
     * se considerará incorrecto y se lanza una LoginException. Si el contexto se obtiene correctamente, se rellena
     * el campo Principals del asunto con el login del usuario.
     * @return
     */
    private boolean getLDAPContext() throws LoginException {
        Hashtable<String,String> config = getLDAPConfig();
            
        // Empty passwords are rejected before any connection is attempted.
        if (userPassword.isEmpty()) {
            throw new LoginException("NO SE ADMITE UNA CONTRASEÑA VACÍA");
        }
        
        // The bind principal is login@domain. For example, login "jdoe" with dominioConexionLDAP
        // "EXAMPLE" gives "jdoe@EXAMPLE". If the option is missing, the suffix becomes "@null".
        config.put(Context.SECURITY_PRINCIPAL, userLogin+"@"+options.get("dominioConexionLDAP"));
        config.put(Context.SECURITY_CREDENTIALS, userPassword);

        DirContext dirContext = null; 
        DirContext ctx = null;
	boolean verification = false;        
        try {
            // Building the initial context performs the bind with these credentials. Wrong
            // credentials surface as a NamingException and are turned into a LoginException.
            ctx = new InitialDirContext(config);
            // The lookup of the provider URL must also succeed before the principal is added.
            dirContext = (DirContext)ctx.lookup(config.get(Context.PROVIDER_URL));
	    subject.getPrincipals().add(new NamePrincipal(userLogin));
            verification = true;
        } catch (NamingException e) {
           throw new LoginException(e.getMessage());
	} finally { 
                // Both contexts are closed on every path. Close errors are only printed, so they
                // never change the login result.
                if ( dirContext != null ) { 
			try {
				System.out.println("cerrar dircontext");
                		dirContext.close();  
			} catch (NamingException nam) {
				nam.printStackTrace();		
			} 
		}
                if ( ctx != null ) {
			try {
                		ctx.close();
			} catch (NamingException nam) {
				nam.printStackTrace();
			}
		}
	}
        return verification;    
    }
    
    /**
     * Método privado para obtener la configuración del LDAP.
     * @return
     */
    private Hashtable<String,String> getLDAPConfig() {
        // Reads the options factoriaContextoInicialLDAP, urlConexionLDAP and autenticacion.
        // Hashtable rejects null values, so a missing option throws a NullPointerException here.
        // Referrals are always followed.
        Hashtable<String,String> config = new Hashtable<String,String>();
        config.put(Context.INITIAL_CONTEXT_FACTORY,(String)options.get("factoriaContextoInicialLDAP"));
        config.put(Context.PROVIDER_URL,(String)options.get("urlConexionLDAP"));
        config.put(Context.SECURITY_AUTHENTICATION, (String)options.get("autenticacion"));
        config.put(Context.REFERRAL,"follow");
        return config;
    }

   
}
