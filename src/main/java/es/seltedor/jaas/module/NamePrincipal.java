/*
 * Minimal Principal whose name is fixed at construction and returned exactly as given.
 */
package es.seltedor.jaas.module;

import java.security.Principal;

public class NamePrincipal implements Principal {

    private String name;
    
    public NamePrincipal(String name) {
        this.name=name;
    }
    
    public String getName() {
        return this.name;
    }
    
}
