/*
 * Pairs a certificate identifier with the chain of validation entries reported for it. The list
 * reference is stored as passed, so the caller's list and this object share the same elements and
 * later changes.
 */
package es.seltedor.jaas.module.cert.verifier.afirma.entity;

import java.util.List;

public class ErrorCertificado {

	private String idCertificado;
	private List<Validacion> cadenaValidacion;

	public ErrorCertificado(String idCertificado,
							List<Validacion> cadenaValidacion) {
		this.idCertificado = idCertificado;
		this.cadenaValidacion = cadenaValidacion;
	}

	public String getIdCertificado() {
		return idCertificado;
	}

	public void setIdCertificado(String idCertificado) {
		this.idCertificado = idCertificado;
	}

	public List<Validacion> getCadenaValidacion() {
		return cadenaValidacion;
	}

	public void setCadenaValidacion(List<Validacion> cadenaValidacion) {
		this.cadenaValidacion = cadenaValidacion;
	}
	
}
