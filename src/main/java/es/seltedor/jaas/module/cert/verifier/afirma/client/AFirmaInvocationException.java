/*
 * Signals failures in configuring, securing or invoking the remote web service, and tags each
 * failure with one of six integer codes. A static table is built once when the class loads and
 * maps each code to a fixed Spanish message. Both constructors look up that message and pass it to
 * the superclass, and the second also chains the underlying cause.
 */
package es.seltedor.jaas.module.cert.verifier.afirma.client;

import es.seltedor.jaas.exception.ProcessAuthenticationException;

import java.util.HashMap;

public class AFirmaInvocationException extends ProcessAuthenticationException {

    public static final int NULL_CONFIG_FILE_ERROR = 1;
    public static final int BAD_CONFIG_FILE_ERROR = 2;
    public static final int INCOMPLETE_CONFIG_ERROR = 3;
    public static final int BAD_SECURITY_OPTION_ERROR = 4;
    public static final int SECURITY_PROCESS_ERROR = 5;
    public static final int WS_INVOCATION_ERROR = 6;
    
    /**
     * Filled only by the static block below. A code outside 1 to 6 finds no entry, so HashMap.get
     * yields null and that null becomes the exception message.
     */
    private static HashMap<Integer,String> errorMessages;

    static {
        errorMessages = new HashMap<Integer,String>();
        errorMessages.put(NULL_CONFIG_FILE_ERROR, "FICHERO DE CONFIGURACIÓN DE PROPIEDADES NULO");
        errorMessages.put(BAD_CONFIG_FILE_ERROR, "ERROR LEYENDO EL FICHERO DE CONFIGURACIÓN DE SECURIZACION");
        errorMessages.put(INCOMPLETE_CONFIG_ERROR, "CONFIGURACIÓN INCOMPLETA PARA LA OPCIÓN DE SEGURIDAD ELEGIDA");
        errorMessages.put(BAD_SECURITY_OPTION_ERROR, "OPCION DE SEGURIDAD NO VALIDA");
        errorMessages.put(SECURITY_PROCESS_ERROR, "ERROR EN EL PROCESO DE SECURIZACIÓN DE LA PETICIÓN");
        errorMessages.put(WS_INVOCATION_ERROR, "ERROR EN EL PROCESO DE INVOCACION DEL SERVICIO WEB");
    }

    private int errorCod;

    public AFirmaInvocationException(int errorCod) {
        super(errorMessages.get(errorCod));
        this.errorCod = errorCod;
    }

    public AFirmaInvocationException(int errorCod, Throwable cause) {
        super(errorMessages.get(errorCod), cause);
        this.errorCod = errorCod;
    }

}
