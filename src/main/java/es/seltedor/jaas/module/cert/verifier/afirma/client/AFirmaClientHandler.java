/*
 * Adds WS-Security credentials to the outgoing SOAP requests of an Axis client. The constructor
 * reads the security option, user and password from the given properties and rejects any option
 * but the two known ones, so bad configuration fails when the handler is built, not on the first
 * call. For the UserNameToken option, invoke then adds to each request a wsse:Security header
 * holding a UsernameToken with a plain-text password; for none it leaves the message as it is.
 */
package es.seltedor.jaas.module.cert.verifier.afirma.client;

import java.util.Properties;

import javax.xml.soap.SOAPElement;

import org.apache.axis.AxisFault;
import org.apache.axis.MessageContext;
import org.apache.axis.handlers.BasicHandler;
import org.apache.axis.message.SOAPHeaderElement;

/**
 * Handler de cliente que securiza la petición al Servicio Web de Validación
 * según la opción de seguridad del fichero de configuración.
 *
 */
public class AFirmaClientHandler extends BasicHandler {

    /**
     * Keys looked up in the configuration properties.
     */
    private static final String SECURITY_OPTION = "security.option";
    private static final String SECURITY_USER = "security.user";
    private static final String SECURITY_PASSWORD = "security.password";

    /**
     * Option values are compared case-sensitively, so "None" or "usernametoken" is rejected.
     */
    private static final String NONE_OPTION = "none";
    private static final String USERNAME_TOKEN_OPTION = "UserNameToken";

    private static final String WSSE_PREFIX = "wsse";
    private static final String WSSE_NS = "http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-wssecurity-secext-1.0.xsd";
    /**
     * Type URI stating that the password is sent as plain text rather than as a digest.
     */
    private static final String PASSWORD_TEXT = "http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-username-token-profile-1.0#PasswordText";

    private String securityOption;
    private String user;
    private String password;

    public AFirmaClientHandler(Properties configuration) throws AFirmaInvocationException {
        if (configuration == null) {
            throw new AFirmaInvocationException(AFirmaInvocationException.NULL_CONFIG_FILE_ERROR);
        }
        this.securityOption = configuration.getProperty(SECURITY_OPTION);
        this.user = configuration.getProperty(SECURITY_USER);
        this.password = configuration.getProperty(SECURITY_PASSWORD);
        if (USERNAME_TOKEN_OPTION.equals(this.securityOption)) {
            // Both credentials are required only for UserNameToken; for none they may be absent,
            // and invoke never reads them.
            if (this.user == null || this.password == null) {
                throw new AFirmaInvocationException(AFirmaInvocationException.INCOMPLETE_CONFIG_ERROR);
            }
        } else if (!NONE_OPTION.equals(this.securityOption)) {
            // A missing option also ends here, because equals on the constant is false for null.
            throw new AFirmaInvocationException(AFirmaInvocationException.BAD_SECURITY_OPTION_ERROR);
        }
    }

    /**
     * Añade a la petición la cabecera de seguridad que corresponda.
     */
    public void invoke(MessageContext msgContext) throws AxisFault {
        if (!USERNAME_TOKEN_OPTION.equals(this.securityOption)) {
            return;
        }
        try {
            SOAPHeaderElement security = new SOAPHeaderElement(WSSE_NS, "Security");
            security.setPrefix(WSSE_PREFIX);
            security.setActor(null);
            SOAPElement usernameToken = security.addChildElement("UsernameToken", WSSE_PREFIX, WSSE_NS);
            usernameToken.addChildElement("Username", WSSE_PREFIX, WSSE_NS).addTextNode(this.user);
            SOAPElement passwordElement = usernameToken.addChildElement("Password", WSSE_PREFIX, WSSE_NS);
            passwordElement.setAttribute("Type", PASSWORD_TEXT);
            passwordElement.addTextNode(this.password);
            msgContext.getRequestMessage().getSOAPEnvelope().addHeader(security);
        }
        catch (Exception e) {
            // A failure while building or attaching the header is wrapped as
            // SECURITY_PROCESS_ERROR in an AxisFault, which aborts the call rather than letting it
            // go out without the header.
            throw AxisFault.makeFault(new AFirmaInvocationException(AFirmaInvocationException.SECURITY_PROCESS_ERROR, e));
        }
    }
}
