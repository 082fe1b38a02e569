package es.seltedor.jaas.exception;

/**
 * Exception base de la autenticación.
 *
 *
 */
public class AuthenticationException extends Exception {

    /**
     * Constructor por defecto.
     */
    public AuthenticationException() {
        super();
    }

    /**
     * Constructor.
     * @param message
     *        Mensaje de la excepción.
     */
    public AuthenticationException(final String message) {
        super(message);
    }

    /** Constructor.
     * @param message
     *        Mensaje de la excepción.
     * @param cause
     *        Causa de la excepción.
     */
    public AuthenticationException(final String message,
                                   final Throwable cause) {
        super(message, cause);
    }
}
