package es.seltedor.jaas.module;

import es.seltedor.jaas.callback.X509CertCallback;
import es.seltedor.jaas.exception.AuthenticationException;
import es.seltedor.jaas.module.cert.verifier.CertVerifier;
import es.seltedor.jaas.module.cert.verifier.CertVerifierFactory;

import java.io.IOException;
import java.security.cert.X509Certificate;
import java.util.Map;

import javax.security.auth.Subject;
import javax.security.auth.callback.Callback;
import javax.security.auth.callback.CallbackHandler;
import javax.security.auth.callback.UnsupportedCallbackException;
import javax.security.auth.login.LoginException;
import javax.security.auth.spi.LoginModule;

/**
 * JAAS login module for X.509 certificates. The principal is added to the subject during login
 * itself, so commit only reports the result.
 */
public class X509CertLoginModule implements LoginModule {

    
    
    private X509Certificate cert;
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
        this.succeeded=attemptAuthentication();
        return succeeded;
    }

    
    /**
     * Devolver se devuelva sucedió la autenticación
     * @return
     * @throws javax.security.auth.login.LoginException
     */
    public boolean abort() throws LoginException {
        // Logout removes the principal that login added, so an aborted chain leaves no
        // NamePrincipal in the subject.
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
        // This removes every NamePrincipal in the subject, whichever module of the chain added it.
        subject.getPrincipals().removeAll(subject.getPrincipals(NamePrincipal.class));
        return true;
    }

    /**
     * Método para llevar a cabo la autenticación: el verificador de la opción
     * verifierImplClassName comprueba el certificado y da el identificador de su titular.
     * @return
     * @throws javax.security.auth.login.LoginException
     */
    private boolean attemptAuthentication() throws LoginException {
        // this.cert must be filled before the verifier is built, because initCertVerifier is
        // handed it.
        retrieveCertFromHandler();
        try
        {
            // The verifier class is named by the verifierImplClassName option, and the whole
            // options map is passed on to it.
            CertVerifier verifier = CertVerifierFactory.getVerifier((String)options.get("verifierImplClassName"));
            verifier.initCertVerifier(this.cert, options);
            if (!verifier.isValid())
                throw new LoginException("NO SE HA PODIDO VERIFICAR EL CERTIFICADO");

            // The principal is added here, in login, not in commit.
            subject.getPrincipals().add(new NamePrincipal(verifier.retrieveID()));
            return true;
        }
        catch(AuthenticationException ex)
        {
            // Only the message survives the change to LoginException.
            throw new LoginException(ex.getMessage());
        }
    }

    
    /**
     * Método que obtendrá gracias al gestor de callback el certificado del usuario.
     * @throws javax.security.auth.login.LoginException
     */
    private void retrieveCertFromHandler() throws LoginException {
        try {
            // The handler must fill this single X509CertCallback. An I/O or unsupported-callback
            // failure becomes a LoginException with the same message.
            Callback [] callbacks = new Callback[1];
            callbacks[0] = new X509CertCallback();
            callbackHandler.handle(callbacks);
            this.cert = ((X509CertCallback)callbacks[0]).getCert();
        } catch (IOException ioe) {
            throw new LoginException(ioe.getMessage());
        } catch (UnsupportedCallbackException uce) {
            throw new LoginException(uce.getMessage());
        }
    }

}
