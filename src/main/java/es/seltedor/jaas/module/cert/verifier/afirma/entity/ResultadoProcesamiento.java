/*
 * Bundles an InfoCertificado with a ResultadoValidacion as the outcome of processing one
 * certificate. Both parts are held by reference as given. Neither the constructor nor the setters
 * reject null, so callers must check each part before use.
 */
package es.seltedor.jaas.module.cert.verifier.afirma.entity;

public class ResultadoProcesamiento {

    private InfoCertificado infoCertificado;
    private ResultadoValidacion resultadoValidacion;
    
    public ResultadoProcesamiento(
                        InfoCertificado infoCertificado,
                        ResultadoValidacion resultadoValidacion) {
        this.infoCertificado = infoCertificado;
        this.resultadoValidacion = resultadoValidacion;
    }

    public InfoCertificado getInfoCertificado() {
        return infoCertificado;
    }

    public void setInfoCertificado(InfoCertificado infoCertificado) {
        this.infoCertificado = infoCertificado;
    }

    public ResultadoValidacion getResultadoValidacion() {
        return resultadoValidacion;
    }

    public void setResultadoValidacion(ResultadoValidacion resultadoValidacion) {
        this.resultadoValidacion = resultadoValidacion;
    }



}
