/*
 * Carries the outcome of a single validation as three strings: a result code, its description and
 * exception text. An instance can be built empty and filled through setters, or built complete
 * through the three-argument constructor. Either way nothing is checked, so any field may stay
 * null.
 */
package es.seltedor.jaas.module.cert.verifier.afirma.entity;

public class ValidacionSimple extends ValidacionUnica {
	
        private String codResultado;
        private String descResultado;
        private String excepcion;

	public ValidacionSimple() {
            super();
	}
	
	public ValidacionSimple(
				String codResultado,
				String descResultado,
				String excepcion) {
            super();
            this.codResultado = codResultado;
            this.descResultado = descResultado;
            this.excepcion = excepcion;
	}

        public String getCodResultado() {
            return codResultado;
        }

        public void setCodResultado(String codResultado) {
            this.codResultado = codResultado;
        }

        public String getDescResultado() {
            return descResultado;
        }

        public void setDescResultado(String descResultado) {
            this.descResultado = descResultado;
        }

        public String getExcepcion() {
            return excepcion;
        }

        public void setExcepcion(String excepcion) {
            this.excepcion = excepcion;
        }

}
