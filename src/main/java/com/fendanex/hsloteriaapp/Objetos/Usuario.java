/*
 * A plain data holder with a no-argument constructor and, for most fields, one getter and setter
 * pair. Callers build it empty and fill it field by field. Nothing validates or derives values, so
 * every field keeps Java's default (null, false or 0) until its setter runs, and any setter may
 * overwrite a value later. Fields fall into three groups: user and cashier data, branch data, and
 * company configuration.
 */
package com.fendanex.hsloteriaapp.Objetos;

/**
 * The logged-in user: a row of the server's usuarios (RequestAPIHelper.iniciarSesion) or an entry of
 * R.raw.configuracion_general, with its branch data and, for the default configuration, the
 * company settings LoginActivity and the activation copy into the application object.
 */
public class Usuario {

    /**
     * Strings are immutable, so getters can hand out the stored reference without letting callers
     * change this object through it.
     */
    private String codigo;
    private String usuario;
    private String nombre;
    /**
     * Kept exactly as the setter received it; neither accessor transforms it.
     */
    private String clave;
    private String codigo_cajero;
    private String sucursal;
    /**
     * Permission flags start as false, so a Usuario filled from a source that omits one reads that
     * permission as false.
     */
    private boolean admin;
    private boolean reimprimir;
    private boolean cancelar;
    private boolean control;
    /**
     * This is an int, so an unset value is 0 rather than null, and a 0 set on purpose cannot be
     * told apart from one never set.
     */
    private int diasgracias;
    /**
     * The note and currency fields are Strings with no format check, and each getter returns null
     * until its setter runs.
     */
    private String notapedido;
    private String notacobro;
    private String tipmonedanac;
    private String tipmonedaint;
    private String tipmonedaprecio;
    private String codbanr;//Banca
    private String numter;//Terminal
    //Sucursal
    private String empresa;
    /**
     * Like the other branch fields this is stored as a String, so numeric-looking values keep any
     * leading zeros.
     */
    private String numemp;
    private String rnc;
    private String direccion;
    private String telefono;
    //Configuracion de la compania
    private String esquema;
    /**
     * The company configuration is mostly booleans, so an option that was never set reads as off.
     */
    private boolean encriptar;
    private boolean usarDosConexion;
    private boolean perimisoLocation;
    private boolean enviardatosauto;
    private boolean eliminardatosenviar;
    /**
     * The flags from here to seleccionlibrefactura are independent, and the class enforces no
     * relation between them, so any combination can be stored.
     */
    private boolean impresion;
    private boolean cambiaprecio;
    private boolean pantallalock;
    private boolean compartirticket;
    private boolean condicioncontrol;
    private boolean firmacliente;
    private String compania;
    private String nombrecompania;
    private boolean copiacobro;
    private boolean oferta;
    private boolean reseteardatosusuario;
    private boolean relacionfactura;
    private String nombreimpresora;
    /**
     * Like diasgracias this is an int, so it is 0 both when unset and when set to 0.
     */
    private int tipoimpresora;
    private boolean modificaprecio;
    private boolean seleccionlibrefactura;

    /**
     * Leaves every field at its default. No constructor takes values, so an instance is complete
     * only after the caller runs each setter it needs.
     */
    public Usuario(){

    }

    public String getCodigo() {
        return codigo;
    }

    public void setCodigo(String codigo) {
        this.codigo = codigo;
    }

    public String getUsuario() {
        return usuario;
    }

    public void setUsuario(String usuario) {
        this.usuario = usuario;
    }

    public String getNombre() {
        return nombre;
    }

    public void setNombre(String nombre) {
        this.nombre = nombre;
    }

    public String getClave() {
        return clave;
    }

    public void setClave(String clave) {
        this.clave = clave;
    }

    public void setCodigo_cajero(String codigo_cajero) {
        this.codigo_cajero = codigo_cajero;
    }

    public String getSucursal() {
        return sucursal;
    }

    public void setSucursal(String sucursal) {
        this.sucursal = sucursal;
    }

    public boolean isAdmin() {
        return admin;
    }

    public void setAdmin(boolean admin) {
        this.admin = admin;
    }

    public void setReimprimir(boolean reimprimir) {
        this.reimprimir = reimprimir;
    }

    public void setCancelar(boolean cancelar) {
        this.cancelar = cancelar;
    }

    public boolean isControl() {
        return control;
    }

    public void setControl(boolean control) {
        this.control = control;
    }

    /**
     * Returns the stored int unchanged; the setter accepts negative values too.
     */
    public int getDiasgracias() {
        return diasgracias;
    }

    public void setDiasgracias(int diasgracias) {
        this.diasgracias = diasgracias;
    }

    public String getNotapedido() {
        return notapedido;
    }

    public void setNotapedido(String notapedido) {
        this.notapedido = notapedido;
    }

    public String getNotacobro() {
        return notacobro;
    }

    public void setNotacobro(String notacobro) {
        this.notacobro = notacobro;
    }

    public String getTipmonedanac() {
        return tipmonedanac;
    }

    public void setTipmonedanac(String tipmonedanac) {
        this.tipmonedanac = tipmonedanac;
    }

    public String getTipmonedaint() {
        return tipmonedaint;
    }

    public void setTipmonedaint(String tipmonedaint) {
        this.tipmonedaint = tipmonedaint;
    }

    public String getTipmonedaprecio() {
        return tipmonedaprecio;
    }

    public void setTipmonedaprecio(String tipmonedaprecio) {
        this.tipmonedaprecio = tipmonedaprecio;
    }

    public String getCodbanr() {
        return codbanr;
    }

    public void setCodbanr(String codbanr) {
        this.codbanr = codbanr;
    }

    public String getNumter() {
        return numter;
    }

    public void setNumter(String numter) {
        this.numter = numter;
    }

    public String getEmpresa() {
        return empresa;
    }

    public void setEmpresa(String empresa) {
        this.empresa = empresa;
    }

    public String getNumemp() {
        return numemp;
    }

    public void setNumemp(String numemp) {
        this.numemp = numemp;
    }

    public String getRnc() {
        return rnc;
    }

    public void setRnc(String rnc) {
        this.rnc = rnc;
    }

    public String getDireccion() {
        return direccion;
    }

    public void setDireccion(String direccion) {
        this.direccion = direccion;
    }

    public String getTelefono() {
        return telefono;
    }

    public void setTelefono(String telefono) {
        this.telefono = telefono;
    }

    public String getEsquema() {
        return esquema;
    }

    public void setEsquema(String esquema) {
        this.esquema = esquema;
    }

    public boolean isEncriptar() {
        return encriptar;
    }

    public void setEncriptar(boolean encriptar) {
        this.encriptar = encriptar;
    }

    public boolean isUsarDosConexion() {
        return usarDosConexion;
    }

    public void setUsarDosConexion(boolean usarDosConexion) {
        this.usarDosConexion = usarDosConexion;
    }

    public boolean isPerimisoLocation() {
        return perimisoLocation;
    }

    public void setPerimisoLocation(boolean perimisoLocation) {
        this.perimisoLocation = perimisoLocation;
    }

    public boolean isEnviardatosauto() {
        return enviardatosauto;
    }

    public void setEnviardatosauto(boolean enviardatosauto) {
        this.enviardatosauto = enviardatosauto;
    }

    public boolean isEliminardatosenviar() {
        return eliminardatosenviar;
    }

    public void setEliminardatosenviar(boolean eliminardatosenviar) {
        this.eliminardatosenviar = eliminardatosenviar;
    }

    public boolean isImpresion() {
        return impresion;
    }

    public void setImpresion(boolean impresion) {
        this.impresion = impresion;
    }

    public boolean isCambiaprecio() {
        return cambiaprecio;
    }

    public void setCambiaprecio(boolean cambiaprecio) {
        this.cambiaprecio = cambiaprecio;
    }

    public boolean isPantallalock() {
        return pantallalock;
    }

    public void setPantallalock(boolean pantallalock) {
        this.pantallalock = pantallalock;
    }

    public boolean isCompartirticket() {
        return compartirticket;
    }

    public void setCompartirticket(boolean compartirticket) {
        this.compartirticket = compartirticket;
    }

    public boolean isCondicioncontrol() {
        return condicioncontrol;
    }

    public void setCondicioncontrol(boolean condicioncontrol) {
        this.condicioncontrol = condicioncontrol;
    }

    public boolean isFirmacliente() {
        return firmacliente;
    }

    public void setFirmacliente(boolean firmacliente) {
        this.firmacliente = firmacliente;
    }

    public String getCompania() {
        return compania;
    }

    public void setCompania(String compania) {
        this.compania = compania;
    }

    /**
     * Kept separately from compania, so the two can disagree; nothing in this class keeps them in
     * step.
     */
    public String getNombrecompania() {
        return nombrecompania;
    }

    public void setNombrecompania(String nombrecompania) {
        this.nombrecompania = nombrecompania;
    }

    public boolean isCopiacobro() {
        return copiacobro;
    }

    public void setCopiacobro(boolean copiacobro) {
        this.copiacobro = copiacobro;
    }

    public boolean isOferta() {
        return oferta;
    }

    public void setOferta(boolean oferta) {
        this.oferta = oferta;
    }

    public boolean isReseteardatosusuario() {
        return reseteardatosusuario;
    }

    public void setReseteardatosusuario(boolean reseteardatosusuario) {
        this.reseteardatosusuario = reseteardatosusuario;
    }

    public boolean isRelacionfactura() {
        return relacionfactura;
    }

    public void setRelacionfactura(boolean relacionfactura) {
        this.relacionfactura = relacionfactura;
    }

    public String getNombreimpresora() {
        return nombreimpresora;
    }

    public void setNombreimpresora(String nombreimpresora) {
        this.nombreimpresora = nombreimpresora;
    }

    public int getTipoimpresora() {
        return tipoimpresora;
    }

    /**
     * Any int is stored, and no range is enforced here.
     */
    public void setTipoimpresora(int tipoimpresora) {
        this.tipoimpresora = tipoimpresora;
    }

    public boolean isModificaprecio() {
        return modificaprecio;
    }

    /**
     * Stored apart from cambiaprecio; setting one leaves the other unchanged.
     */
    public void setModificaprecio(boolean modificaprecio) {
        this.modificaprecio = modificaprecio;
    }

    public boolean isSeleccionlibrefactura() {
        return seleccionlibrefactura;
    }

    public void setSeleccionlibrefactura(boolean seleccionlibrefactura) {
        this.seleccionlibrefactura = seleccionlibrefactura;
    }

}
