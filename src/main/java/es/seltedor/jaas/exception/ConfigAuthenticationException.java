package es.seltedor.jaas.exception;

/**
 * Exception en la configuración del módulo de autenticación.
 *
 *
 */
public class ConfigAuthenticationException extends AuthenticationException {

    /** Mensaje por defecto de la excepción. */
    private static final String prefixMessageExc = "ERROR EN LA CONFIGURACION DE LA AUTENTICACION: ";


    /**
     * Constructor.
     * @param message
     *        Mensaje de la excepción.
     */
    public ConfigAuthenticationException (final String message) {
        super(prefixMessageExc + message);
    }

    /** Constructor.
     * @param message
     *        Mensaje de la excepción.
     * @param cause
     *        Causa de la excepción.
     */
    public ConfigAuthenticationException(final String message,
                                   final Throwable cause) {
        super(message, cause);
    }

    /** Constructor.
     * @param cause
     *        Causa de la excepción.
     */
    public ConfigAuthenticationException(final Throwable cause) {
        super(prefixMessageExc + cause.getMessage(), cause);
    }
}
