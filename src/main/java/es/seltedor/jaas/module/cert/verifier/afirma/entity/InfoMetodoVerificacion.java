/*
 * Mutable holder for the outcome of one verification method: the status and its description, the
 * last-update and revocation dates, the reason, the exception text and the Metodo used. Every
 * value except metodo is a plain string stored as given, with no parsing or validation, so dates
 * keep whatever format the producer supplied.
 */
package es.seltedor.jaas.module.cert.verifier.afirma.entity;

public class InfoMetodoVerificacion {

    private String estado;
    private String descEstado;
    private String fechaUltimaActualizacion;
    private String fechaRevocacion;
    private String motivo;
    private String excepcion;
    private Metodo metodo;
    
    /**
     * Arguments are stored in the order listed with no checks; any of them may be null. Because
     * the dates stay strings, a caller that compares or orders them must parse them first.
     */
    public InfoMetodoVerificacion(
                String estado,
                String descEstado,
                String fechaUltimaActualizacion,
                String fechaRevocacion,
                String motivo,
                String excepcion,
                Metodo metodo) {
        this.estado = estado;
        this.descEstado = descEstado;
        this.fechaUltimaActualizacion = fechaUltimaActualizacion;
        this.fechaRevocacion = fechaRevocacion;
        this.motivo = motivo;
        this.excepcion = excepcion;
        this.metodo = metodo;
    }

    public String getDescEstado() {
        return descEstado;
    }

    public void setDescEstado(String descEstado) {
        this.descEstado = descEstado;
    }

    public String getEstado() {
        return estado;
    }

    public void setEstado(String estado) {
        this.estado = estado;
    }

    public String getExcepcion() {
        return excepcion;
    }

    public void setExcepcion(String excepcion) {
        this.excepcion = excepcion;
    }

    public String getFechaRevocacion() {
        return fechaRevocacion;
    }

    public void setFechaRevocacion(String fechaRevocacion) {
        this.fechaRevocacion = fechaRevocacion;
    }

    public String getFechaUltimaActualizacion() {
        return fechaUltimaActualizacion;
    }

    public void setFechaUltimaActualizacion(String fechaUltimaActualizacion) {
        this.fechaUltimaActualizacion = fechaUltimaActualizacion;
    }

    public Metodo getMetodo() {
        return metodo;
    }

    /**
     * Only the reference is kept, so later changes to the Metodo object show through getMetodo.
     */
    public void setMetodo(Metodo metodo) {
        this.metodo = metodo;
    }

    public String getMotivo() {
        return motivo;
    }

    public void setMotivo(String motivo) {
        this.motivo = motivo;
    }

}
