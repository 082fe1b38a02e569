package es.seltedor.jaas.exception;

/**
 * Exception en el proceso de autenticación.
 *
 *
 */
public class ProcessAuthenticationException extends AuthenticationException {

    /** Mensaje por defecto de la excepción. */
    private static final String prefixMessageExc = "ERROR EN EL PROCESO DE AUTENTICACION: ";


    /**
     * Constructor por defecto.
     */
    protected ProcessAuthenticationException() {
        super();
    }

    /**
     * Constructor.
     * @param message
     *        Mensaje de la excepción.
     */
    public ProcessAuthenticationException (final String message) {
        super(prefixMessageExc + message);
    }

    /** Constructor.
     * @param message
     *        Mensaje de la excepción.
     * @param cause
     *        Causa de la excepción.
     */
    public ProcessAuthenticationException(final String message,
                                   final Throwable cause) {
        super(message, cause);
    }

    /** Constructor.
     * @param cause
     *        Causa de la excepción.
     */
    public ProcessAuthenticationException(final Throwable cause) {
        super(prefixMessageExc + cause.getMessage(), cause);
    }

}
