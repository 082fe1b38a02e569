package es.seltedor.jaas.module.cert.verifier.afirma.entity;

/**
 * Representa a un método de validación
 *
 */
public class Metodo extends ValidacionUnica {

    public Metodo() {
        super();
    }
}
