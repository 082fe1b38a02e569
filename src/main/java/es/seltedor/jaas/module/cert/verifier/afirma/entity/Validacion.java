/*
 * Abstract base type that lets ErrorCertificado keep its validation chain as one list.
 */
package es.seltedor.jaas.module.cert.verifier.afirma.entity;

public abstract class Validacion {

	public Validacion() {
	}
    
}
