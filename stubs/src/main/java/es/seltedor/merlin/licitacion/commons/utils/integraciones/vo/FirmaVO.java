package es.seltedor.merlin.licitacion.commons.utils.integraciones.vo;

/**
 * Stand-in: the verification result of the maker's other product, which no
 * registry serves; only the members that PKILoginModule calls.
 */
public class FirmaVO {

    private final String nif;
    private final String cif;
    private final boolean valido;

    public FirmaVO(String nif, String cif, boolean valido) {
        this.nif = nif;
        this.cif = cif;
        this.valido = valido;
    }

    public String getNif() {
        return nif;
    }

    public String getCif() {
        return cif;
    }

    public boolean getValido() {
        return valido;
    }
}
