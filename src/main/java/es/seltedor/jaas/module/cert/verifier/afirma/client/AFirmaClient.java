/*
 * Wraps one SOAP operation call: the constructor loads a properties file named by the securityFile
 * option and reads the endpoint and timer options. invokeWebService then builds a new Axis call
 * for each request, which sends one string parameter and returns the string reply. The loaded
 * properties go to an AFirmaClientHandler registered as the request handler, so a constructor must
 * have succeeded before any call. I/O failures while loading and any failure during invocation
 * become AFirmaInvocationException, each with its own code.
 */
package es.seltedor.jaas.module.cert.verifier.afirma.client;

import java.io.FileInputStream;
import java.io.IOException;
import java.util.Map;
import java.util.Properties;

import javax.xml.namespace.QName;

public class AFirmaClient {

    private final static String OPERATION_NAME = "ValidarCertificado";
    /**
     * Loaded once in the constructor and shared by every handler that invokeWebService creates.
     */
    private Properties configuration;
    private String endPointStr;
    private int timeout;

    public AFirmaClient(Map<String,?> options) throws AFirmaInvocationException {
        try {
            
            String securityFile = (String)options.get("securityFile");
            System.out.println("***********OPCIONES AUTENTICACION");
            System.out.println(options);

            this.configuration = new Properties();
            // If the file is missing or unreadable, IOException is raised and mapped below to
            // BAD_CONFIG_FILE_ERROR; try-with-resources closes the stream even when load fails.
            try (FileInputStream securityStream = new FileInputStream(securityFile)) {
                this.configuration.load(securityStream);
            }
            System.out.println(this.configuration.keySet());
            
            this.endPointStr = (String)options.get("endpoint");
            // The timer value must be a decimal string; a non-numeric or absent value throws
            // NumberFormatException, which is not an IOException and so leaves the constructor
            // unwrapped.
            this.timeout = Integer.parseInt((String)options.get("timer"));
        }
        catch (IOException ioe) {
            throw new AFirmaInvocationException(AFirmaInvocationException.BAD_CONFIG_FILE_ERROR);
        }
    }

    /**
     * Método usado para invocar al Servicio Web de Validación; la securización
     * de la petición la realiza el handler de cliente.
     * @param strXMLMessage XML del ValidarCertificadoRequest
     * @return Resultado del procesamiento en cadena XML
     * @throws es.seltedor.jaas.module.cert.verifier.afirma.client.AFirmaInvocationException
     */
    public String invokeWebService(String strXMLMessage) throws AFirmaInvocationException {

        // A fresh handler is built from the shared configuration on each call and set as the
        // request-side handler below; the response side gets none.
        AFirmaClientHandler sender = new AFirmaClientHandler(this.configuration);
        
        org.apache.axis.client.Service service;
        
        try {
            service = new org.apache.axis.client.Service();
            
            org.apache.axis.client.Call call = (org.apache.axis.client.Call) service.createCall();
            call.setTargetEndpointAddress(new java.net.URL(endPointStr));
            call.setOperationName(new QName("http://soapinterop.org/", OPERATION_NAME));
            call.setOperationUse(org.apache.axis.constants.Use.LITERAL);
            
            call.setTimeout(timeout);
            call.setClientHandlers(sender, null);
            String parameterName = "ValidarCertificadoRequest";

            // The whole request XML travels as a single IN argument of XSD string type, and the
            // reply is declared as a string too, which is why the result is cast.
            call.addParameter( parameterName, org.apache.axis.Constants.XSD_STRING, javax.xml.rpc.ParameterMode.IN);
            call.setReturnType( org.apache.axis.Constants.XSD_STRING );
            return (String) call.invoke( new Object[] { strXMLMessage } );
        }
        catch (Exception e) {
            // Any failure ends here, including a malformed endpoint URL, a remote fault or a
            // timeout; the stack trace is printed and a WS_INVOCATION_ERROR code is thrown without
            // the original cause.
            e.printStackTrace();
            throw new AFirmaInvocationException(AFirmaInvocationException.WS_INVOCATION_ERROR);
        }
    }
}
