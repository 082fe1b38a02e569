package es.seltedor.jaas.config;

import es.seltedor.jaas.exception.ConfigAuthenticationException;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

import javax.security.auth.login.Configuration;

/**
 * Configuration Factory: Security Configuration's provider
 * 
 */
public class ConfigurationFactory {

	private ConfigurationFactory(){
	}

	/** Authentication config properties Filename */
	private static final String AUTHENTICATION_CONFIG_FILE = "authentication";

	/** Key of the Configuration implementation class name */
	private static final String IMPL_CLASS_NAME_KEY = "Auth/configurationImpl";

	/** Authentication config properties. */
	protected static ResourceBundle configAuth = ResourceBundle.getBundle(AUTHENTICATION_CONFIG_FILE);

	/**
	 * Security Config Class Load
	 *
	 * @return Configuración a utilizar para la estrategia de autenticación.
	 * @throws ConfigAuthenticationException
	 *     Si no se puede realizar la operación.
	 */
	private static Class getConfigurationClass() throws ConfigAuthenticationException {
	
		// The bundle is loaded once when the class initialises, but the class name is read again
		// on every call. A missing key raises MissingResourceException, which is wrapped below.
		try {
	        // Getting Configuration class name from the properties file
	        String implClassName = configAuth.getString(IMPL_CLASS_NAME_KEY);
	        // Loading Configuration class
	        return Class.forName(implClassName);
	
	     } catch(ClassNotFoundException cnfe) {
	    	throw new ConfigAuthenticationException(cnfe);
	
	     } catch(MissingResourceException mre) {
	        throw new ConfigAuthenticationException(mre);
	     }
	
	}

	/**
	 * Security Config Implementation
	 *
	 * @return Configuración a utilizar para la estrategia de autenticación.
	 * @throws ConfigAuthenticationException
	 *     Si no se puede realizar la operación.
	 */
	public static Configuration getConfigurationImpl() throws ConfigAuthenticationException{
		Configuration  config;
		try {
            // A new Configuration instance is built on every call, so the named class needs an
            // accessible no-argument constructor. A class that is not a Configuration fails here
            // with a ClassCastException, which none of these catches handle.
            config = (Configuration) getConfigurationClass().newInstance();
		} catch (IllegalAccessException iae){
			throw new ConfigAuthenticationException(iae);
		} catch (ConfigAuthenticationException cae){
			// The error from the class lookup is wrapped again, so callers see it nested one level
			// deeper.
			throw new ConfigAuthenticationException(cae);
		} catch (InstantiationException ie) {
			throw new ConfigAuthenticationException(ie);
		}
		return config;
	}

}
