/*
 * Authenticates a user through JAAS, with one method per kind of credential. Each method gets a
 * new Configuration from ConfigurationFactory, wraps the credential in a matching callback handler
 * and runs LoginContext.login under the application name "AuthenticationModuleFacade". On success
 * it returns the first principal's name, cut at any '@'. The username/password and token methods
 * catch only LoginException. The other methods also catch Throwable, so a configuration error
 * there also comes out as ProcessAuthenticationException.
 */
package es.seltedor.jaas.facade;

import es.seltedor.jaas.callback.LoginPasswordCallbackHandler;
import es.seltedor.jaas.callback.RequestCallbackHandler;
import es.seltedor.jaas.callback.TicketCasCallbackHandler;
import es.seltedor.jaas.callback.TicketCasFilterCallbackHandler;
import es.seltedor.jaas.callback.TokenCallbackHandler;
import es.seltedor.jaas.callback.X509CertCallbackHandler;
import es.seltedor.jaas.config.ConfigurationFactory;
import es.seltedor.jaas.exception.ConfigAuthenticationException;
import es.seltedor.jaas.exception.ProcessAuthenticationException;

import java.security.Principal;
import java.security.cert.X509Certificate;
import java.util.Iterator;
import java.util.Set;

import javax.security.auth.callback.CallbackHandler;
import javax.security.auth.login.Configuration;
import javax.security.auth.login.LoginContext;
import javax.security.auth.login.LoginException;
import javax.servlet.http.HttpServletRequest;

import org.jasig.cas.client.validation.Assertion;

/**
 * AuthenticationModuleFacade
 * 
 * Implementación de la fachada de autenticación mediante módulos de seguridad 
 * java.
 *
 *
 */
public class AuthenticationModuleFacade implements AuthenticationFacade {

  /** Method authenticate. */
  public String authenticate (final String username,
                        final String password)
    throws ConfigAuthenticationException,
           ProcessAuthenticationException {


    // Only LoginException is caught here, so a ConfigAuthenticationException from the factory, or
    // any runtime exception, reaches the caller unchanged.
    try {
      // A fresh Configuration is built on every call from the class named in the properties
      // bundle.
      Configuration configuration = ConfigurationFactory.getConfigurationImpl();

      CallbackHandler callbackHandler = new LoginPasswordCallbackHandler (username,password);
      // This name is what the Configuration is asked for. PropertiesAuthConfiguration ignores it,
      // but CompiledConfiguration needs a map key exactly equal to it. A null subject makes
      // LoginContext create a new Subject.
      LoginContext loginContext = new LoginContext("AuthenticationModuleFacade", null, callbackHandler, configuration);
      // Throws LoginException when the configured modules reject the credential. On success the
      // subject holds whatever principals the modules added.
      loginContext.login();

      return obtainLoginName(loginContext);
    } catch (LoginException le) {
      throw new ProcessAuthenticationException(le);
    }
  }


  /** Method authenticate. */
  public String authenticate (final byte[] token)
    throws ConfigAuthenticationException,
           ProcessAuthenticationException {


    try {
      Configuration configuration = ConfigurationFactory.getConfigurationImpl();

      // The raw token bytes go to their own handler, which is otherwise the same flow as the
      // username/password overload.
      CallbackHandler callbackHandler = new TokenCallbackHandler (token);
      LoginContext loginContext = new LoginContext("AuthenticationModuleFacade", null, callbackHandler, configuration);
      loginContext.login();

      return obtainLoginName(loginContext);
    } catch (LoginException le) {
      throw new ProcessAuthenticationException(le);
    }
  }

  /** Method authenticate. */
  public String authenticate (final X509Certificate cert)
    throws ConfigAuthenticationException,
           ProcessAuthenticationException {


    // From this overload on, Throwable is caught as well, so factory errors and runtime failures
    // print a stack trace and become ProcessAuthenticationException.
    try {
      Configuration configuration = ConfigurationFactory.getConfigurationImpl();

      CallbackHandler callbackHandler = new X509CertCallbackHandler (cert);
      LoginContext loginContext = new LoginContext("AuthenticationModuleFacade", null, callbackHandler, configuration);
      loginContext.login();

      return obtainLoginName(loginContext);
    } catch (LoginException le) {
      le.printStackTrace();
      throw new ProcessAuthenticationException(le);
    } catch (Throwable t){
      t.printStackTrace();
      throw new ProcessAuthenticationException(t);
    }
  }
  
  /** Method authenticate. */
  public String authenticate (final HttpServletRequest req)
    throws ConfigAuthenticationException,
           ProcessAuthenticationException {


    try {
      Configuration configuration = ConfigurationFactory.getConfigurationImpl();

      // The whole servlet request is passed to the handler, so the modules can draw any credential
      // they need from it.
      CallbackHandler callbackHandler = new RequestCallbackHandler (req);
      LoginContext loginContext = new LoginContext("AuthenticationModuleFacade", null, callbackHandler, configuration);
      loginContext.login();

      return obtainLoginName(loginContext);
    } catch (LoginException le) {
      le.printStackTrace();
      throw new ProcessAuthenticationException(le);
    } catch (Throwable t){
      t.printStackTrace();
      throw new ProcessAuthenticationException(t);
    }
  }
  
  /** Method authenticate. */
  public String authenticate (final String ticketCas)
    throws ConfigAuthenticationException,
           ProcessAuthenticationException {


    try {
      Configuration configuration = ConfigurationFactory.getConfigurationImpl();

      // A single String argument resolves to this CAS ticket overload, not to the two-argument
      // username/password one.
      CallbackHandler callbackHandler = new TicketCasCallbackHandler (ticketCas);
      LoginContext loginContext = new LoginContext("AuthenticationModuleFacade", null, callbackHandler, configuration);
      loginContext.login();

      return obtainLoginName(loginContext);
    } catch (LoginException le) {
      le.printStackTrace();
      throw new ProcessAuthenticationException(le);
    } catch (Throwable t){
      t.printStackTrace();
      throw new ProcessAuthenticationException(t);
    }
  }
  
  /** Method authenticate. */
  public String authenticate (final Assertion ticketCas)
    throws ConfigAuthenticationException,
           ProcessAuthenticationException {


    try {
      Configuration configuration = ConfigurationFactory.getConfigurationImpl();

      // An already-built CAS Assertion goes to a handler separate from the one used for the raw
      // ticket string.
      CallbackHandler callbackHandler = new TicketCasFilterCallbackHandler (ticketCas);
      LoginContext loginContext = new LoginContext("AuthenticationModuleFacade", null, callbackHandler, configuration);
      loginContext.login();

      return obtainLoginName(loginContext);
    } catch (LoginException le) {
      le.printStackTrace();
      throw new ProcessAuthenticationException(le);
    } catch (Throwable t){
      t.printStackTrace();
      throw new ProcessAuthenticationException(t);
    }
  }
  
  /**
   * Picks whichever principal the set's iterator yields first, so with several principals the
   * set's iteration order decides the result. An empty set makes next() throw
   * NoSuchElementException, which only the Throwable-catching overloads wrap.
   */
  private String obtainLoginName(final LoginContext loginContext) {
    Set setPrinc = loginContext.getSubject().getPrincipals();
    Iterator it = setPrinc.iterator();
    Principal principal = (Principal) it.next();
    String principalName = principal.getName();
    // Keeps the part before the first '@', so "user@realm" gives "user", and a name without '@' is
    // returned whole.
    int indexArroba = principalName.indexOf("@");
    if (indexArroba != -1) {
      principalName = principalName.substring(0, indexArroba);
    }
    return principalName;
  }
}
