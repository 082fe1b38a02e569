/*
 * Builds a JAAS Configuration from the "authentication" resource bundle. Auth/modules lists module
 * ids separated by semicolons, and each id has its own login module class, control flag and
 * "key=value;..." options. The parsed list lives in a static volatile field that every instance
 * shares. It is filled once when the class loads and again on each refresh, and a failed load
 * leaves it empty. Lookups ignore the requested application name and return the whole list.
 */
package es.seltedor.jaas.config;

import es.seltedor.jaas.exception.ConfigAuthenticationException;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.StringTokenizer;

import javax.security.auth.login.AppConfigurationEntry;
import javax.security.auth.login.Configuration;

/**
 * Properties Configuration
 * 
 * Configuration module for config properties file.
 * Security properties parsing and configuration loading.
 *
 */
public class PropertiesAuthConfiguration extends Configuration {

	/** Authentication config properties Filename */
	private static final String AUTHENTICATION_CONFIG_FILE = "authentication";

	/** Key of the list of authentication modules */
	private static final String AUTH_MODULES_NAME_KEY = "Auth/modules";

	/**
	 * For a module id x, the keys read are Auth/x/loginModule, Auth/x/controlFlag and
	 * Auth/x/options; id ldap, for example, reads Auth/ldap/loginModule.
	 */
	private static final String AUTHENTICATION_PREFIX = "Auth/";

	private static final String LOGIN_MODULE_SUFFIX = "/loginModule";

	private static final String CONTROL_FLAG_SUFFIX = "/controlFlag";

	private static final String OPTIONS_SUFFIX = "/options";

	/** Authentication config properties. */
	protected static ResourceBundle configAuth = ResourceBundle.getBundle(AUTHENTICATION_CONFIG_FILE);

 	/** Configuration entries. */
    private static volatile ArrayList<AppConfigurationEntry> entries = new ArrayList<AppConfigurationEntry>();

    /** Load properties file */
    static {
    	// Runs once at class load. A bad or missing property leaves an empty list instead of
    	// failing class initialisation.
    	try {
			loadPropertiesFile();
		} catch (ConfigAuthenticationException | MissingResourceException cae){
			entries = new ArrayList<AppConfigurationEntry>();
		}
   }

    /** {@inheritDoc} */
    @Override
	public AppConfigurationEntry[] getAppConfigurationEntry(final String name) {

    	// Reads the volatile field once, so the array size and the copied elements come from the
    	// same list even if refresh swaps the field meanwhile.
    	ArrayList<AppConfigurationEntry> currentEntries = entries;
    	// The name argument is never consulted, so every application name gets the same module
    	// list.
    	AppConfigurationEntry[] returnedEntries = new AppConfigurationEntry[currentEntries.size()];
    	for (int i = 0; i < currentEntries.size(); i++){
    		returnedEntries[i] = currentEntries.get(i);
    	}
    	System.out.println("MODULOS RECUPERADOS: "+returnedEntries.length);
        return returnedEntries;
    }

    @Override
    public void refresh() {
    	// Reparses the bundle. On failure the list is emptied rather than kept at its previous
    	// contents.
    	try {
			loadPropertiesFile();
		} catch (ConfigAuthenticationException | MissingResourceException cae){
			entries = new ArrayList<AppConfigurationEntry>();
		}
    }

	/**
	 * Authentication properties file load parsing. 
	 *
	 * @throws ConfigAuthenticationException
	 *     Si no se puede realizar la operación.
	 */
	private static void loadPropertiesFile() throws ConfigAuthenticationException {

		// A missing Auth/modules key throws MissingResourceException, which both callers catch
		// together with ConfigAuthenticationException.
		String strModulesAuth = configAuth.getString(AUTH_MODULES_NAME_KEY);
		// StringTokenizer drops empty tokens and does not trim, so "a;;b" gives a and b, while "a;
		// b" gives "a" and " b".
		StringTokenizer modulesAuthTokenizer = new StringTokenizer(strModulesAuth, ";");
		Collection<String> idsModulesAuth = new ArrayList<String>();
		while (modulesAuthTokenizer.hasMoreTokens()) {
			String idModule = modulesAuthTokenizer.nextToken();
			idsModulesAuth.add(idModule);
		}

		// Entries go into a new list that is published only after every module parses, so a
		// failure part way never exposes a partial list.
		ArrayList<AppConfigurationEntry> loadedEntries = new ArrayList<AppConfigurationEntry>();
		for (String idModule : idsModulesAuth) {
			// All three keys must exist for every id, even when there are no options; one missing
			// key aborts the whole load.
			String loginModule = configAuth.getString(AUTHENTICATION_PREFIX + idModule + LOGIN_MODULE_SUFFIX);
			String strRequired = configAuth.getString(AUTHENTICATION_PREFIX + idModule + CONTROL_FLAG_SUFFIX);
			String strOptions = configAuth.getString(AUTHENTICATION_PREFIX + idModule + OPTIONS_SUFFIX);
			AppConfigurationEntry.LoginModuleControlFlag required = getLoginModuleControlFlag(strRequired);
			StringTokenizer optionsTokenizer = new StringTokenizer(strOptions, ";");
			Map<String, String> options = new HashMap<String, String>();
			while (optionsTokenizer.hasMoreTokens()) {
				String strOption = optionsTokenizer.nextToken();
				// Splits at the first '=', so "url=a=b" gives key url and value "a=b". Tokens
				// without '=' are dropped, and a repeated key keeps its last value.
				int index = strOption.indexOf("=");
				if (index != -1) {
					String key = strOption.substring(0, index);
					String value = strOption.substring(index+1);
					options.put(key, value);
				}
			}
			// Entries keep the order of the ids in Auth/modules, which is the order LoginContext
			// runs the modules in.
			AppConfigurationEntry entry = new AppConfigurationEntry(loginModule, required , options);
			loadedEntries.add(entry);
		}
		entries = loadedEntries;

	}

	/**
	 * LoginModuleControlFlag from String Conversor.
	 * 
	 * @param strRequired
	 *            String - Campo a transformar
	 * @return AppConfigurationEntry.LoginModuleControlFlag - Control flag del módulo.
	 * @throws ConfigAuthenticationException
	 *             Si no se puede realizar la operación.	
	 */	
	private static AppConfigurationEntry.LoginModuleControlFlag getLoginModuleControlFlag(final String strRequired) throws ConfigAuthenticationException {
		// Matching is exact and case-sensitive, so "Required" or a value with a trailing space
		// throws.
		if (strRequired.equals("required")) {
			return AppConfigurationEntry.LoginModuleControlFlag.REQUIRED;
		} else if (strRequired.equals("requisite")) {
			return AppConfigurationEntry.LoginModuleControlFlag.REQUISITE;
		} else if (strRequired.equals("sufficient")) {
			return AppConfigurationEntry.LoginModuleControlFlag.SUFFICIENT;
		} else if (strRequired.equals("optional")) {
			return AppConfigurationEntry.LoginModuleControlFlag.OPTIONAL;
		} else {
			throw new ConfigAuthenticationException("ERROR AL RECUPERAR LA PROPIEDAD 'required' PARA UN MODULO");
		}

	}

}
