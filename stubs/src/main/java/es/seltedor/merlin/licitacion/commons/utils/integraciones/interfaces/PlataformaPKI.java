package es.seltedor.merlin.licitacion.commons.utils.integraciones.interfaces;

import es.seltedor.merlin.licitacion.commons.utils.integraciones.vo.FirmaVO;

import javax.servlet.http.HttpServletRequest;

/**
 * Stand-in: the PKI platform interface of the maker's other product, which no
 * registry serves; only the members that PKILoginModule calls.
 */
public interface PlataformaPKI {

    /** Loads the platform's settings from a properties file. */
    void init(String ficheroPropiedades);

    /** Verifies the client certificate of an HTTP request. */
    FirmaVO verificarCertificado(HttpServletRequest request);
}
