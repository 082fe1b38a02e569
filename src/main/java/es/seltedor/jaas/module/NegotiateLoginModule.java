package es.seltedor.jaas.module;

import es.seltedor.jaas.callback.LoginPasswordCallbackHandler;
import es.seltedor.jaas.callback.TokenCallback;
import es.seltedor.jaas.config.CompiledConfiguration;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.security.PrivilegedActionException;
import java.security.PrivilegedExceptionAction;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.security.auth.Subject;
import javax.security.auth.callback.Callback;
import javax.security.auth.callback.CallbackHandler;
import javax.security.auth.callback.UnsupportedCallbackException;
import javax.security.auth.login.AppConfigurationEntry;
import javax.security.auth.login.Configuration;
import javax.security.auth.login.LoginContext;
import javax.security.auth.login.LoginException;
import javax.security.auth.spi.LoginModule;

import org.ietf.jgss.GSSContext;
import org.ietf.jgss.GSSCredential;
import org.ietf.jgss.GSSManager;
import org.ietf.jgss.GSSName;

import sun.security.util.DerValue;

/**
 * Login module that accepts a SPNEGO or raw Kerberos token from the callback handler. It logs in
 * as the service through Krb5LoginModule with the user and pass options, then accepts the token
 * with GSS-API to learn the client's name.
 */
public class NegotiateLoginModule implements LoginModule {

    private CallbackHandler callbackHandler;
    private byte[] token;
    private boolean succeeded;
    private Subject subject;
    private Map<String,?> options;
    
    /**
     * Compared byte for byte with the bytes that follow the outer token header. spnegoOID is
     * shorter, so its length sets how many bytes are read first.
     */
    private static byte [] spnegoOID = {6, 6, 43, 6, 1, 5, 5, 2};
    private static byte [] KERBEROS_V5_OID =
		{ 6, 9, 42, -122, 72, -122, -9, 18, 1, 2, 2 };

    
    /**
     * Método de inicialización del módulo, se inicializan distintos parametros, entre ellos:
     * @param subject El asunto que se rellenará con Principals en caso de una autenticación correcta.
     * @param callbackHandler El gestor que proporciona el token.
     * @param sharedState
     * @param options 
     */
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
        succeeded=attemptAuthentication();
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

    public boolean logout() throws LoginException {
        subject.getPrincipals().removeAll(subject.getPrincipals(NamePrincipal.class));
        return true;
    }

  
    /**
     * Método que obtendrá gracias al gestor de callback un token por parte del usuario y lo autenticará.
     * @return
     * @throws javax.security.auth.login.LoginException
     */
    private boolean attemptAuthentication() throws LoginException {
        // Parse errors from DerValue arrive as IOException and are turned into LoginException
        // below.
        retrieveTokenFromHandler();
        try {
            byte [] parsedToken = parseToken(token);
            if (parsedToken == null) {
                throw new LoginException("EL TOKEN NO ES UN TOKEN SPNEGO NI KERBEROS");
            }
            authenticateToken(parsedToken);
            return true;
        } catch (IOException ioe) {
	   throw new LoginException(ioe.getMessage());
	} catch (PrivilegedActionException pae) {
            pae.printStackTrace();
            throw new LoginException(pae.getMessage());
        }
    }
       
     /**
     * Método que recupera el token utilizando el gestor de callback.
     * @throws javax.security.auth.login.LoginException
     */
    private void retrieveTokenFromHandler() throws LoginException {
        try {
            Callback [] callbacks = new Callback[1];
            callbacks[0] = new TokenCallback();
            callbackHandler.handle(callbacks);
            token = ((TokenCallback)callbacks[0]).getToken();
        } catch (IOException ioe) {
            throw new LoginException(ioe.getMessage());
        } catch (UnsupportedCallbackException uce) {
            throw new LoginException(uce.getMessage());
        }
    }
    
    /**
     * Método que parsea un token de kerberos para obtener el token de seguridad.
     * @param rawToken
     * @return
     * @throws java.io.IOException
     */
    private byte[] parseToken(byte[] rawToken) throws IOException {
        // Returns the whole raw token when it is Kerberos, the inner token when it is SPNEGO, or
        // null when it is neither. A SPNEGO token without the expected nested tags is returned
        // unchanged.
        byte[] token = rawToken;
	DerValue tmpToken = new DerValue(rawToken);		
        // Any token whose outer tag is not 0x60 is rejected.
        if (tmpToken.getTag() != 0x60) {
		return null;
        }
	ByteArrayInputStream tmpInput = new ByteArrayInputStream(tmpToken.getData().toByteArray()); //Cogemos el contenido del token para analizar.
	byte [] oidArray = new byte[spnegoOID.length];
	// Only spnegoOID.length bytes are read. For the Kerberos check, the remaining bytes are read
	// further down.
	tmpInput.read(oidArray,0,oidArray.length);	//Leemos el OID identificador de SPNEGO
	if (Arrays.equals(oidArray,spnegoOID)) {
		tmpToken = new DerValue(tmpInput);
		if (tmpToken.getTag() == (byte) 0xa0) {
			tmpToken = new DerValue(tmpToken.getData().toByteArray());
			if (tmpToken.getTag() == DerValue.tag_Sequence) {
				tmpInput= new ByteArrayInputStream(tmpToken.getData().toByteArray());
				tmpToken = new DerValue(tmpInput);
				// Skips elements of the sequence until one is tagged 0xa2 or 0xff.
				while (tmpToken.getTag() != (byte) 0xff && tmpToken.getTag() != (byte) 0xa2) {
					tmpToken = new DerValue(tmpInput);
				}
				// When the 0xa2 element is found, its content is unwrapped twice and the innermost
				// data becomes the token.
				if (tmpToken.getTag() != (byte) 0xff) {
					tmpToken = new DerValue(tmpToken.getData().toByteArray());
					token = tmpToken.getData().toByteArray();
				} 
			}
		}
	} else {
		// The bytes already read are copied to the front, then the rest is read, so the full
		// KERBEROS_V5_OID is compared. With arrays of 8 and 11 bytes, 8 are copied and 3 more are
		// read.
		byte [] krb5Oid = new byte[KERBEROS_V5_OID.length];
		int i=0;
		for ( i=0; i< oidArray.length; i++ ) {
			krb5Oid[i]=oidArray[i];	
		}
		tmpInput.read(krb5Oid,i,krb5Oid.length-i);
		// A matching raw Kerberos token is kept whole, header included.
		if (!Arrays.equals(krb5Oid,KERBEROS_V5_OID)) { //Como no es SPNEGO lo último que puede ser es kerberos V5
			token = null;
		} 
	}
        return token;
    }
    
    /**
     * Método que autentica un token de kerberos
     */
    private void authenticateToken(final byte[] kerberosToken) throws LoginException, PrivilegedActionException {
        // Service credentials are obtained first, through a nested LoginContext that uses this
        // module's own options.
        Configuration configuration = this.getDefaultKerberosConfig();
        CallbackHandler callbackHandler = new LoginPasswordCallbackHandler((String)options.get("user"),(String)options.get("pass"));
        LoginContext loginContext = new LoginContext("DefaultKerberosAuthentication",null,callbackHandler,configuration);
        loginContext.login();
        Subject logSubject = loginContext.getSubject();
        PrivilegedExceptionAction action = new PrivilegedExceptionAction() {
                public Object run() throws Exception {
                    GSSManager manager = GSSManager.getInstance();
                    // A null credential means the default acceptor credential. Here it must come
                    // from logSubject, which is why the action runs under doAs.
                    GSSContext context = manager.createContext((GSSCredential) null);
                    try {
                        context.acceptSecContext(kerberosToken,0,kerberosToken.length);
                        // A single acceptSecContext call must complete the context. Tokens that
                        // need more rounds are rejected, and any output token is discarded.
                        if (!context.isEstablished()) {
                            throw new Exception("context",null);
                        }
                        GSSName user = context.getSrcName();
                        storeUsername(user.toString());
                    } finally {
                        context.dispose();
                    }
                    return null;
                }
        };
        // Exceptions thrown from run arrive wrapped in a PrivilegedActionException, which
        // attemptAuthentication converts.
        Subject.doAs(logSubject, action);
    }
    
    
    /**
     * Rellena el campo Principal del asunto para la autenticación.
     * @param userName
     */
    private void storeUsername(String userName) {
        int indexArroba = userName.indexOf("@"); //Aquí se puede usar el dominio para más especificidad
        if (indexArroba!=-1) {
            userName=userName.substring(0,indexArroba);
        }
        subject.getPrincipals().add(new NamePrincipal(userName));
    }
    
    /**
     * Método privado para obtener los parámetros de configuración.
     * @return
     */
    private Configuration getDefaultKerberosConfig() {
        // The name "DefaultKerberosAuthentication" must match the one passed to LoginContext. All
        // of this module's options, including user and pass, are handed to Krb5LoginModule.
        String loginModule="com.sun.security.auth.module.Krb5LoginModule";
        List<AppConfigurationEntry> entries = new ArrayList<AppConfigurationEntry>();
        AppConfigurationEntry entry = new AppConfigurationEntry(loginModule,
            AppConfigurationEntry.LoginModuleControlFlag.REQUIRED,options);
        entries.add(entry);
        Map<String,List<AppConfigurationEntry>> mapEntries = new HashMap<String,List<AppConfigurationEntry>>();
        mapEntries.put("DefaultKerberosAuthentication",entries);
        return new CompiledConfiguration(mapEntries);
    }
    
}
