/*
 * Checked exception holding an error code, a description and an associated-exception text taken
 * from a service XML element. parseExcepcion reads the three child texts in the element's own
 * namespace and builds the instance.
 */
package es.seltedor.jaas.module.cert.verifier.afirma.entity;

import org.jdom.Element;

public class AFirmaExcepcion extends Exception {

	private String codError;
	private String descripcion;
	private String excepcionAsociada;

	protected AFirmaExcepcion(String codError, String descripcion,
			String excepcionAsociada) {
		// For example, the values E1, x and y give "ERROR E1: x, generado por y"; a null part
		// prints as "null".
		super("ERROR " + codError + ": " + descripcion + ", generado por "
				+ excepcionAsociada);
		this.codError = codError;
		this.descripcion = descripcion;
		this.excepcionAsociada = excepcionAsociada;
	}
	
	public static AFirmaExcepcion parseExcepcion(Element elemException) {
		// JDOM getChildText returns null for a missing child, so an absent child yields a null
		// field, not an error.
		String codigoError = elemException.getChildText("codigoError", elemException.getNamespace());
		String descripcion = elemException.getChildText("descripcion", elemException.getNamespace());
		String excepcionAsociada = elemException.getChildText("excepcionAsociada", elemException.getNamespace());

		return new AFirmaExcepcion(codigoError, descripcion, excepcionAsociada);
	}

	public String getCodError() {
		return codError;
	}
	/**
	 * The setters change only the fields; getMessage keeps the values given to the constructor.
	 */
	public void setCodError(String codError) {
		this.codError = codError;
	}
	public String getDescripcion() {
		return descripcion;
	}
	public void setDescripcion(String descripcion) {
		this.descripcion = descripcion;
	}
	public String getExcepcionAsociada() {
		return excepcionAsociada;
	}
	public void setExcepcionAsociada(String excepcionAsociada) {
		this.excepcionAsociada = excepcionAsociada;
	}
}
