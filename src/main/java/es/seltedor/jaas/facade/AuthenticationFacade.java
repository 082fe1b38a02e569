package es.seltedor.jaas.facade;

import es.seltedor.jaas.exception.ConfigAuthenticationException;
import es.seltedor.jaas.exception.ProcessAuthenticationException;

import java.security.cert.X509Certificate;

import javax.servlet.http.HttpServletRequest;

import org.jasig.cas.client.validation.Assertion;

/**
 * Fachada de Autenticación
 *
 * Esta interfaz define los métodos para realizar la autenticación del usuario.
 *
 */
public interface AuthenticationFacade {


  /**
   * Method authenticate
   *
   * Realiza una autenticación con los datos de autenticación proporcionados.
   *
   * @param username
   *        String - Cadena con el usuario.
   * @param password
   *        String - Cadena con la password.
   *
   * @return      String - Cadena con el usuario.
   *
   * @throws ConfigAuthenticationException
   *         Si no se puede realizar la operación.
   *
   * @throws ProcessAuthenticationException
   *         Si no se puede realizar la operación.
   */
   public String authenticate (final String username,
                         final String password)
  throws ConfigAuthenticationException,
         ProcessAuthenticationException;

  /**
   * Method authenticate
   *
   * Realiza una autenticación con los datos de autenticación proporcionados.
   *
   * @param token
   *        byte[] - Cadena con token.
   *
   * @return      String - Cadena con el usuario.
   *
   * @throws ConfigAuthenticationException
   *         Si no se puede realizar la operación.
   *
   * @throws ProcessAuthenticationException
   *         Si no se puede realizar la operación.
   */
   public String authenticate (final byte[] token)
  throws ConfigAuthenticationException,
         ProcessAuthenticationException;

  /**
   * Method authenticate
   *
   * Realiza una autenticación con los datos de autenticación proporcionados.
   *
   * @param ticketCas
   *        String - Cadena con el ticketCas.
   *
   * @return      String - Cadena con el usuario.
   *
   * @throws ConfigAuthenticationException
   *         Si no se puede realizar la operación.
   *
   * @throws ProcessAuthenticationException
   *         Si no se puede realizar la operación.
   */
   public String authenticate (final String ticketCas)
  throws ConfigAuthenticationException,
         ProcessAuthenticationException;

  /**
   * Method authenticate
   *
   * Realiza una autenticación con los datos de autenticación proporcionados.
   *
   * @param ticketCas
   *        Assertion - Aserción CAS.
   *
   * @return      String - Cadena con el usuario.
   *
   * @throws ConfigAuthenticationException
   *         Si no se puede realizar la operación.
   *
   * @throws ProcessAuthenticationException
   *         Si no se puede realizar la operación.
   */
   public String authenticate (final Assertion ticketCas)
  throws ConfigAuthenticationException,
         ProcessAuthenticationException;

  /**
   * Method authenticate
   *
   * Realiza una autenticación con los datos de autenticación proporcionados.
   *
   * @param cert
   *        X509Certificate - Certificado del usuario.
   *
   * @return      String - Cadena con el usuario.
   *
   * @throws ConfigAuthenticationException
   *         Si no se puede realizar la operación.
   *
   * @throws ProcessAuthenticationException
   *         Si no se puede realizar la operación.
   */
   public String authenticate (final X509Certificate cert)
  throws ConfigAuthenticationException,
         ProcessAuthenticationException;

  /**
   * Method authenticate
   *
   * Realiza una autenticación con los datos de autenticación proporcionados.
   *
   * @param req
   *        HttpServletRequest - Petición HTTP.
   *
   * @return      String - Cadena con el usuario.
   *
   * @throws ConfigAuthenticationException
   *         Si no se puede realizar la operación.
   *
   * @throws ProcessAuthenticationException
   *         Si no se puede realizar la operación.
   */
   public String authenticate (final HttpServletRequest req)
  throws ConfigAuthenticationException,
         ProcessAuthenticationException;


}
