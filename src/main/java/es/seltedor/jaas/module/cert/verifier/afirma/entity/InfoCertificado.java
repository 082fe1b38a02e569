/*
 * Holds the descriptive fields read from a certificate, all as plain strings. They can be filled
 * at once through the full constructor, one at a time through setters, or by key through
 * setValueById. The last lets a caller walk key/value pairs and drop each value into the matching
 * field without knowing that field in advance. No field is validated or converted, so identifiers
 * and dates keep whatever text the caller supplied.
 */
package es.seltedor.jaas.module.cert.verifier.afirma.entity;

public class InfoCertificado {

    private String tipoCertificado;
    private String subject;
    private String nombreResponsable;
    private String segundoApellidoResponsable;
    private String primerApellidoResponsable;
    private String idEmisor;
    private String nifcif;
    private String email;
    private String nifResponsable;
    /**
     * Kept as text exactly as received; no date parsing happens in this class.
     */
    private String fechaNacimiento;
    private String razonSocial;
    private String numeroSerie;
    private String clasificacion;


    /**
     * Leaves every field null, for callers that fill the object afterwards through setValueById or
     * the setters.
     */
    public InfoCertificado() {
    }

    /**
     * All thirteen parameters are strings, so swapping two still compiles and stores values in the
     * wrong fields. Note that the second surname comes before the first here.
     */
    public InfoCertificado(String tipoCertificado,
                        String subject,
                        String nombreResponsable,
                        String segundoApellidoResponsable,
                        String primerApellidoResponsable,
                        String idEmisor,
                        String nifcif,
                        String email,
                        String nifResponsable,
                        String fechaNacimiento,
                        String razonSocial,
                        String numeroSerie,
                        String clasificacion) {
        this.tipoCertificado = tipoCertificado;
        this.subject = subject;
        this.nombreResponsable = nombreResponsable;
        this.segundoApellidoResponsable = segundoApellidoResponsable;
        this.primerApellidoResponsable = primerApellidoResponsable;
        this.idEmisor = idEmisor;
        this.nifcif = nifcif;
        this.email = email;
        this.nifResponsable = nifResponsable;
        this.fechaNacimiento = fechaNacimiento;
        this.razonSocial = razonSocial;
        this.numeroSerie = numeroSerie;
        this.clasificacion = clasificacion;
    }


    /**
     * Routes a value to a field by exact, case-sensitive matching of id against known keys. The
     * first match wins, and an unrecognized id is ignored without error. A null id throws
     * NullPointerException because id is the receiver of equals. Repeated calls with the same id
     * overwrite the earlier value.
     */
    public void setValueById(String id, String value) {
        // The three keys NIF-CIF, NIF and CIF all land in nifcif, so the last one to arrive wins:
        // setValueById("NIF", "A") followed by setValueById("CIF", "B") leaves nifcif as B. The
        // email field has no key here and is set only through the constructor or setEmail. A
        // lower-case key such as "nif" matches nothing.
        if (id.equals("tipoCertificado"))
            this.tipoCertificado = value;
        else if (id.equals("subject"))
            this.subject = value;
        else if (id.equals("nombreResponsable"))
            this.nombreResponsable = value;
        else if (id.equals("segundoApellidoResponsable"))
            this.segundoApellidoResponsable = value;
        else if (id.equals("primerApellidoResponsable"))
            this.primerApellidoResponsable = value;
        else if (id.equals("idEmisor"))
            this.idEmisor = value;
        else if (id.equals("NIF-CIF") || id.equals("NIF") || id.equals("CIF"))
            this.nifcif = value;
        else if (id.equals("NIFResponsable"))
            this.nifResponsable = value;
        else if (id.equals("fechaNacimiento"))
            this.fechaNacimiento = value;
        else if (id.equals("razonSocial"))
            this.razonSocial = value;
        else if (id.equals("clasificacion"))
            this.clasificacion = value;
        else if (id.equals("numeroSerie"))
            this.numeroSerie = value;
    }


    public String getClasificacion() {
        return clasificacion;
    }

    public void setClasificacion(String clasificacion) {
        this.clasificacion = clasificacion;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getFechaNacimiento() {
        return fechaNacimiento;
    }

    public void setFechaNacimiento(String fechaNacimiento) {
        this.fechaNacimiento = fechaNacimiento;
    }

    public String getIdEmisor() {
        return idEmisor;
    }

    public void setIdEmisor(String idEmisor) {
        this.idEmisor = idEmisor;
    }

    public String getNifResponsable() {
        return nifResponsable;
    }

    public void setNifResponsable(String nifResponsable) {
        this.nifResponsable = nifResponsable;
    }

    public String getNifcif() {
        return nifcif;
    }

    public void setNifcif(String nifcif) {
        this.nifcif = nifcif;
    }

    public String getNombreResponsable() {
        return nombreResponsable;
    }

    public void setNombreResponsable(String nombreResponsable) {
        this.nombreResponsable = nombreResponsable;
    }

    public String getNumeroSerie() {
        return numeroSerie;
    }

    public void setNumeroSerie(String numeroSerie) {
        this.numeroSerie = numeroSerie;
    }

    public String getPrimerApellidoResponsable() {
        return primerApellidoResponsable;
    }

    public void setPrimerApellidoResponsable(String primerApellidoResponsable) {
        this.primerApellidoResponsable = primerApellidoResponsable;
    }

    public String getRazonSocial() {
        return razonSocial;
    }

    public void setRazonSocial(String razonSocial) {
        this.razonSocial = razonSocial;
    }

    public String getSegundoApellidoResponsable() {
        return segundoApellidoResponsable;
    }

    public void setSegundoApellidoResponsable(String segundoApellidoResponsable) {
        this.segundoApellidoResponsable = segundoApellidoResponsable;
    }

    public String getSubject() {
        return subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public String getTipoCertificado() {
        return tipoCertificado;
    }

    public void setTipoCertificado(String tipoCertificado) {
        this.tipoCertificado = tipoCertificado;
    }

}
