/*
 * Holds the result code and description of an @firma certificate validation, fixed at
 * construction; either may be null when the response lacks it.
 */
package es.seltedor.jaas.module.cert.verifier.afirma.entity;

public class ResultadoValidacion {

    private String resultado;
    private String descripcion;

    public ResultadoValidacion(String resultado, String descripcion) {
        this.resultado = resultado;
        this.descripcion = descripcion;
    }

    public String getResultado() {
        return resultado;
    }

    public String getDescripcion() {
        return descripcion;
    }

}
