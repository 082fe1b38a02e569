/*
 * Serves JAAS login-module entries from a map handed in at construction, keyed by application
 * name. getAppConfigurationEntry looks up the list for the requested name and copies it into a
 * fresh array on each call.
 */
package es.seltedor.jaas.config;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.security.auth.login.AppConfigurationEntry;
import javax.security.auth.login.Configuration;

/**
 * Compiled Configuration
 *
 * Configuration module for compile {@link javax.security.auth.login.Configuration}.
 *
 */
public class CompiledConfiguration extends Configuration {


	private Map<String,List<AppConfigurationEntry>>  entries = new HashMap<String, List<AppConfigurationEntry>>();

	/**
	 * Keeps the caller's map itself and replaces the default empty map, so later changes to that
	 * map show up in later lookups.
	 */
	public CompiledConfiguration (Map<String,List<AppConfigurationEntry>> entries  ){
		this.entries = entries;
	}
    
    /** {@inheritDoc} */
    @Override
	public AppConfigurationEntry[] getAppConfigurationEntry(final String name) {

    	List<AppConfigurationEntry> selected = entries.get(name);
    	// An unknown name yields null rather than an empty array.
    	if (selected == null) {
    		return null;
    	}
    	AppConfigurationEntry[] returnedEntries = new AppConfigurationEntry[selected.size()];
    	for (int i = 0; i < selected.size(); i++){
    		returnedEntries[i] = selected.get(i);
    	}
    	System.out.println("MODULOS RECUPERADOS: "+returnedEntries.length);
        return returnedEntries;
    }

    /**
     * There is nothing to reload, because entries change only through the map given to the
     * constructor.
     */
    @Override
    public void refresh() {
    }
}
