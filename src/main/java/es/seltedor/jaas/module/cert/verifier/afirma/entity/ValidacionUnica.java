package es.seltedor.jaas.module.cert.verifier.afirma.entity;

/**
 * Representa a un método de validación o a una validación simple
 *
 */
public abstract class ValidacionUnica extends  Validacion {

    public ValidacionUnica() {
        super();
    }
}
