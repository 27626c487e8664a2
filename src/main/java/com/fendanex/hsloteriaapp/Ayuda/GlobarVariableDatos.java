/*
 * Holds the app-wide state of the signed-in session and gives typed access to per-company
 * settings. Session values live only in memory and are reset together by limpiarDatos. These are
 * the user, the admin flag, the company in use, its connection, the authorizations, and the lists
 * of groups, bancas, terminals and lotteries. Settings are kept in a SharedPreferences file named
 * "Config" plus a company id. Methods without a company argument use companiaIniciada, so
 * setCompaniaIniciada must run first for them to reach the right company. After onCreate, every
 * connectivity change resets the shared database connection.
 */
package com.fendanex.hsloteriaapp.Ayuda;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

import com.fendanex.hsloteriaapp.Objetos.Conexion;
import com.fendanex.hsloteriaapp.Objetos.Jugada;
import com.fendanex.hsloteriaapp.Objetos.Loteria;
import com.fendanex.hsloteriaapp.Objetos.Usuario;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

/**
 * Other classes cast getApplicationContext() to this type, as PrintJugadas does, so it must be the
 * application class declared for the app or those casts throw ClassCastException.
 */
public class GlobarVariableDatos extends Application {

    /**
     * Text for the current order and its signature; limpiarDatos clears firma but leaves
     * notaPedido as it was.
     */
    private String notaPedido = "", firma = "";
    private boolean recargarDatos = false;
    /**
     * Id of the company in use, "1" by default; it names the preferences file, so "1" maps to
     * "Config1".
     */
    private String companiaIniciada;
    private String nombrecompaniaIniciada;
    private String lastConfiguracionConexionSql;
    private Conexion compania = null;
    /**
     * Authorization per company, kept under the key "isAutorizado" plus the company id; it is held
     * in memory only and is lost when the process ends or limpiarDatos runs.
     */
    private HashMap<String, Boolean> autorizadoArray = new HashMap<>();
    private String codigo, clave, usuario, nombre, imei;
    private boolean isAdmin;
    private Usuario usuarioIniciado;

    /**
     * The getters return these lists themselves, not copies, and limpiarDatos clears them in
     * place, so any reference held elsewhere stays the same object and sees the emptied state.
     */
    ArrayList<Jugada> grupos = new ArrayList<>();
    ArrayList<Jugada> bancas = new ArrayList<>();
    ArrayList<Jugada> terminales = new ArrayList<>();
    ArrayList<Loteria> loterias = new ArrayList<>();

    /**
     * Only in-memory fields are set here; the preference-backed methods need the application
     * context, which is ready only from onCreate on.
     */
    public GlobarVariableDatos() {
        companiaIniciada = "1";
        nombrecompaniaIniciada = "";
        lastConfiguracionConexionSql = "";
        limpiarDatos();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Sets the default locale for the whole process, so later formatting that relies on the
        // default locale gives English month names and a '.' decimal separator.
        Locale.setDefault(Locale.ENGLISH);
        // receiverReset is a field initialised while the object is constructed, so it is already
        // non-null when it is registered here.
        registerReceiver(receiverReset, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    /**
     * Resets only the in-memory session; preference files are untouched. Because companiaIniciada
     * goes back to "1", settings read afterwards come from "Config1" until another company is set.
     */
    public void limpiarDatos(){
        codigo = clave = usuario = nombre = imei = "";
        isAdmin = false;
        usuarioIniciado = null;
        recargarDatos = false;
        companiaIniciada = "1";
        nombrecompaniaIniciada = "";
        compania = null;
        firma = "";

        autorizadoArray.clear();

        grupos.clear();
        bancas.clear();
        terminales.clear();
        loterias.clear();
        lastConfiguracionConexionSql = "";
    }

    /**
     * Reads the code from the signed-in Usuario, not from the codigo field; with no user signed in
     * this throws NullPointerException, which is why getCodigoUserForGPS checks getUsuarioIniciado
     * first.
     */
    public String getCodigo() {
        return getUsuarioIniciado().getCodigo();
    }
    public void setCodigo(String codigo) { this.codigo = codigo; }

    public String getClave() {
        return clave;
    }
    public void setClave(String clave) {this.clave = clave;}

    public String getUsuario() {
        return usuario;
    }
    public void setUsuario(String usuario) {
        this.usuario = usuario;
    }

    public String getNombreUsuario() {
        return nombre;
    }
    public void setNombreUsuario(String nombre) {
                this.nombre = nombre;
    }

    public boolean getIsAmin(){ return isAdmin; }
    public void setIsAdmin(boolean isAdmin){ this.isAdmin = isAdmin; }

    public String getImei(){ return imei; }
    public void setImei(String imei){ this.imei = imei; }

    /**
     * Branch number for the current company, "00001" when none was stored. The setter trims before
     * saving, so " 00002 " is stored as "00002", and a null argument throws.
     */
    public String getNumsuc(){
        return getApplicationContext().getSharedPreferences("Config" + getCompaniaIniciada(), Context.MODE_PRIVATE).getString("numsuc","00001");
    }
    public void setNumsuc(String numsuc){
        getApplicationContext().getSharedPreferences("Config" + getCompaniaIniciada(), Context.MODE_PRIVATE).edit().putString("numsuc",numsuc.trim()).apply();
    }
    //Esquema
    public String getEsquema(String compania){
        return getApplicationContext().getSharedPreferences("Config" + compania, Context.MODE_PRIVATE).getString("schema","mobil");

    }
    public void setEsquema(String esquema, String compania){
        getApplicationContext().getSharedPreferences("Config" + compania, Context.MODE_PRIVATE).edit().putString("schema", esquema).apply();
    }
    //Encriptar
    public boolean isEncriptar(String compania){
        // Each of these per-company flags falls back to its own default when never stored: encrypt
        // and usarDosConexion default to false.
        return getApplicationContext().getSharedPreferences("Config" + compania, Context.MODE_PRIVATE).getBoolean("encrypt",false);
    }
    public void setEncriptar(boolean encrypt, String compania){
        getApplicationContext().getSharedPreferences("Config" + compania, Context.MODE_PRIVATE).edit().putBoolean("encrypt", encrypt).apply();
    }
    //isUsarDosConexion por compania
    public boolean isUsarDosConexion(String compania){
        return getApplicationContext().getSharedPreferences("Config" + compania, Context.MODE_PRIVATE).getBoolean("usarDosConexion",false);
    }
    public void setUsarDosConexion(boolean usarDosConexion, String compania){
        getApplicationContext().getSharedPreferences("Config" + compania, Context.MODE_PRIVATE).edit().putBoolean("usarDosConexion", usarDosConexion).apply();
    }
    //isCapureLocation por compania
    public boolean isCapureLocation(String compania){
        return getApplicationContext().getSharedPreferences("Config" + compania, Context.MODE_PRIVATE).getBoolean("CapureLocation",false);
    }
    public void setCapureLocation(boolean capureLocation, String compania){
        getApplicationContext().getSharedPreferences("Config" + compania, Context.MODE_PRIVATE).edit().putBoolean("CapureLocation", capureLocation).apply();
    }
    //isPermisoLocation por compania
    public boolean isPermisoLocation(String compania){
        // Unlike CapureLocation, which defaults to false, PermisoLocation counts as granted until
        // it is stored as false.
        return getApplicationContext().getSharedPreferences("Config" + compania, Context.MODE_PRIVATE).getBoolean("PermisoLocation",true);
    }
    public void setPermisoLocation(boolean permisoLocation, String compania){
        getApplicationContext().getSharedPreferences("Config" + compania, Context.MODE_PRIVATE).edit().putBoolean("PermisoLocation", permisoLocation).apply();
    }
    //isItemMenus por compania, la clave es el nombre del recurso del item
    public boolean isItemMenus(int idKey){
        // An item whose flag was never stored counts as enabled.
        return isItemMenus(idKey, true);
    }
    public boolean isItemMenus(int idKey, boolean valuedefault){
        // The key is the resource entry name of the id, so an id declared as "menu_x" is stored
        // under "menu_x". Renaming the resource makes the saved value unreachable and the default
        // applies again. An id that Resources does not know throws Resources.NotFoundException.
        String name = getResources().getResourceEntryName(idKey);
        return getApplicationContext().getSharedPreferences("Config" + getCompaniaIniciada(), Context.MODE_PRIVATE).getBoolean(name, valuedefault);
    }
    public void setItemMenus(int idKey, boolean value){
        String name = getResources().getResourceEntryName(idKey);
        getApplicationContext().getSharedPreferences("Config" + getCompaniaIniciada(), Context.MODE_PRIVATE).edit().putBoolean(name, value).apply();
    }
    //Codigo de usuario para GPS; si no hay guardado usa el del usuario iniciado
    public String getCodigoUserForGPS(String compania){
        // Fallback chain: the stored code, then the signed-in user's code, then "0000000001". With
        // nothing stored and a user whose code is "0000000042", the result is "0000000042"; with
        // no user, it is "0000000001". A stored empty string counts as nothing stored.
        String codempuse = getApplicationContext().getSharedPreferences("Config" + compania, Context.MODE_PRIVATE).getString("CodigoUserForGPS","");
        if (codempuse.isEmpty() && getUsuarioIniciado() != null) {
            codempuse = this.getCodigo();
        }
        if (codempuse.isEmpty())
            codempuse = "0000000001";
        return codempuse;
    }
    public void setCodigoUserForGPS(String codigo, String compania){
        getApplicationContext().getSharedPreferences("Config" + compania, Context.MODE_PRIVATE).edit().putString("CodigoUserForGPS", codigo).apply();
    }

    public String getLastDireccion(String compania){
        // LastDireccion and LastFecha read as an empty string until something is stored for that
        // company.
        return getApplicationContext().getSharedPreferences("Config" + compania, Context.MODE_PRIVATE).getString("LastDireccion","");
    }
    public void setLasDireccion(String direccion, String compania){
        getApplicationContext().getSharedPreferences("Config" + compania, Context.MODE_PRIVATE).edit().putString("LastDireccion", direccion).apply();
    }
    public String getLastFecha(String compania){
        return getApplicationContext().getSharedPreferences("Config" + compania, Context.MODE_PRIVATE).getString("LastFecha","");
    }
    public void setLastFecha(String LastFecha, String compania){
        getApplicationContext().getSharedPreferences("Config" + compania, Context.MODE_PRIVATE).edit().putString("LastFecha", LastFecha).apply();
    }
    //Configuracion para enviar datos automatico o manual
    public boolean isEnviarDatosAuto(String compania){
        // Sending data automatically and deleting data after sending are both on unless they are
        // stored as false.
        return getApplicationContext().getSharedPreferences("Config" + compania, Context.MODE_PRIVATE).getBoolean("EnviarDatosAuto", true);
    }
    public void setEnviarDatosAuto(boolean value, String compania){
        getApplicationContext().getSharedPreferences("Config" + compania, Context.MODE_PRIVATE).edit().putBoolean("EnviarDatosAuto", value).apply();
    }

    public boolean isElminarDatosEnviar(String compania){
        return getApplicationContext().getSharedPreferences("Config" + compania, Context.MODE_PRIVATE).getBoolean("ElminarDatosEnviar", true);
    }
    public void setElminarDatosEnviar(boolean value, String compania){
        getApplicationContext().getSharedPreferences("Config" + compania, Context.MODE_PRIVATE).edit().putBoolean("ElminarDatosEnviar", value).apply();
    }

    /**
     * From here on, settings without a compania argument read and write the file of
     * companiaIniciada.
     */
    public boolean isImpresion(){
        return getApplicationContext().getSharedPreferences("Config" + getCompaniaIniciada(), Context.MODE_PRIVATE).getBoolean("Impresion", true);
    }
    public void setImpresion(boolean value){
        getApplicationContext().getSharedPreferences("Config" + getCompaniaIniciada(), Context.MODE_PRIVATE).edit().putBoolean("Impresion", value).apply();
    }

    public boolean isCambiaPrecio(){
        return getApplicationContext().getSharedPreferences("Config" + getCompaniaIniciada(), Context.MODE_PRIVATE).getBoolean("CambiaPrecio", true);
    }
    public void setCambiaPrecio(boolean value){
        getApplicationContext().getSharedPreferences("Config" + getCompaniaIniciada(), Context.MODE_PRIVATE).edit().putBoolean("CambiaPrecio", value).apply();
    }


    public boolean isPantallaLock(){
        return getApplicationContext().getSharedPreferences("Config" + getCompaniaIniciada(), Context.MODE_PRIVATE).getBoolean("isPantallaLock", true);
    }

    public void setisPantallaLock(boolean value){
        getApplicationContext().getSharedPreferences("Config" + getCompaniaIniciada(), Context.MODE_PRIVATE).edit().putBoolean("isPantallaLock", value).apply();
    }

    public boolean isCompartirTicket(){
        return getApplicationContext().getSharedPreferences("Config" + getCompaniaIniciada(), Context.MODE_PRIVATE).getBoolean("isCompartirticket", false);
    }

    public void setCompartirTicket(boolean value){
        getApplicationContext().getSharedPreferences("Config" + getCompaniaIniciada(), Context.MODE_PRIVATE).edit().putBoolean("isCompartirticket", value).apply();
    }


    public boolean isCondicionControl(){
        return getApplicationContext().getSharedPreferences("Config" + getCompaniaIniciada(), Context.MODE_PRIVATE).getBoolean("isCondicionControl", false);
    }

    public void setCondicionControl(boolean value){
        getApplicationContext().getSharedPreferences("Config" + getCompaniaIniciada(), Context.MODE_PRIVATE).edit().putBoolean("isCondicionControl", value).apply();
    }


    public boolean isFirmaCliente(){
        return getApplicationContext().getSharedPreferences("Config" + getCompaniaIniciada(), Context.MODE_PRIVATE).getBoolean("isFirmaCliente", true);
    }

    public void setFirmaCliente(boolean value){
        getApplicationContext().getSharedPreferences("Config" + getCompaniaIniciada(), Context.MODE_PRIVATE).edit().putBoolean("isFirmaCliente", value).apply();
    }

    public String getLastNumempGPS(String compania){
        return getApplicationContext().getSharedPreferences("Config" + compania, Context.MODE_PRIVATE).getString("LastNumempGPS","");
    }
    public void setLastNumempGPS(String Numemp, String compania){
        getApplicationContext().getSharedPreferences("Config" + compania, Context.MODE_PRIVATE).edit().putString("LastNumempGPS", Numemp).apply();
    }
    public String getLastNumsuc(String compania){
        return getApplicationContext().getSharedPreferences("Config" + compania, Context.MODE_PRIVATE).getString("LastNumsuc","00001");
    }
    public void setLastNumsuc(String Numsuc, String compania){
        getApplicationContext().getSharedPreferences("Config" + compania, Context.MODE_PRIVATE).edit().putString("LastNumsuc", Numsuc).apply();
    }
    public boolean isCopiaCobro(){
        return getApplicationContext().getSharedPreferences("Config" + getCompaniaIniciada(), Context.MODE_PRIVATE).getBoolean("isCopiaCobro", true);
    }
    public void setCopiaCobro(boolean value){
        getApplicationContext().getSharedPreferences("Config" + getCompaniaIniciada(), Context.MODE_PRIVATE).edit().putBoolean("isCopiaCobro", value).apply();
    }
    public boolean isOferta(){
        return getApplicationContext().getSharedPreferences("Config" + getCompaniaIniciada(), Context.MODE_PRIVATE).getBoolean("isOferta", true);
    }
    public void setOferta(boolean value){
        getApplicationContext().getSharedPreferences("Config" + getCompaniaIniciada(), Context.MODE_PRIVATE).edit().putBoolean("isOferta", value).apply();
    }
    public boolean isResetearDatosUsuario(String compania){
        return getApplicationContext().getSharedPreferences("Config" + compania, Context.MODE_PRIVATE).getBoolean("ResetearDatosUsuario", false);
    }
    public void setResetearDatosUsuario(boolean value, String compania){
        getApplicationContext().getSharedPreferences("Config" + compania, Context.MODE_PRIVATE).edit().putBoolean("ResetearDatosUsuario", value).apply();
    }
    public boolean isRelacionFactura(){
        return getApplicationContext().getSharedPreferences("Config" + getCompaniaIniciada(), Context.MODE_PRIVATE).getBoolean("RelacionFactura", false);
    }
    public void setRelacionFactura(boolean value){
        getApplicationContext().getSharedPreferences("Config" + getCompaniaIniciada(), Context.MODE_PRIVATE).edit().putBoolean("RelacionFactura", value).apply();
    }
    public int getTipoImpresora(){
        // Printer type defaults to 2; type 2 selects the narrower layout both here and in
        // PrintJugadas.
        return getApplicationContext().getSharedPreferences("Config" + getCompaniaIniciada(), Context.MODE_PRIVATE).getInt("TipoImpresora", 2);
    }
    public void setTipoImpresora(int value){
        getApplicationContext().getSharedPreferences("Config" + getCompaniaIniciada(), Context.MODE_PRIVATE).edit().putInt("TipoImpresora", value).apply();
    }
    public String getNombreImpresora(){
        // Trimmed on read, so spaces saved with the name never reach callers.
        return getApplicationContext().getSharedPreferences("Config" + getCompaniaIniciada(), Context.MODE_PRIVATE).getString("NombreImpresora", "").trim();
    }
    public void setNombreImpresora(String value){
        getApplicationContext().getSharedPreferences("Config" + getCompaniaIniciada(), Context.MODE_PRIVATE).edit().putString("NombreImpresora", value).apply();
    }

    public String getRepeatTextByTipoImpresora(String text){
        // The repeat count passed to UtilAyuda.repeatString is 0 for printer type 2 and 16
        // otherwise. PrintJugadas appends the result after its fixed 32-character separator rules.
        return UtilAyuda.repeatString(getTipoImpresora() == 2 ? 0:16, text);
    }

    public boolean isModificarPrecio(){
        return getApplicationContext().getSharedPreferences("Config" + getCompaniaIniciada(), Context.MODE_PRIVATE).getBoolean("ModificarPrecio", true);
    }
    public void setModificarPrecio(boolean value){
        getApplicationContext().getSharedPreferences("Config" + getCompaniaIniciada(), Context.MODE_PRIVATE).edit().putBoolean("ModificarPrecio", value).apply();
    }
    public boolean isSeleccionLibreFactura(){
        return getApplicationContext().getSharedPreferences("Config" + getCompaniaIniciada(), Context.MODE_PRIVATE).getBoolean("SeleccionLibreFactura", true);
    }
    public void setSeleccionLibreFactura(boolean value){
        getApplicationContext().getSharedPreferences("Config" + getCompaniaIniciada(), Context.MODE_PRIVATE).edit().putBoolean("SeleccionLibreFactura", value).apply();
    }
    public boolean isActivado(){
        return isActivado(true);
    }
    /**
     * With no stored value the result is valuedefault; the no-argument form passes true.
     */
    public boolean isActivado(boolean valuedefault){
        return getApplicationContext().getSharedPreferences("Config" + getCompaniaIniciada(), Context.MODE_PRIVATE).getBoolean("isActivado", valuedefault);
    }
    public void setActivado(boolean value){
        getApplicationContext().getSharedPreferences("Config" + getCompaniaIniciada(), Context.MODE_PRIVATE).edit().putBoolean("isActivado", value).apply();
    }
    /**
     * Held in memory only; limpiarDatos sets it back to false.
     */
    public boolean isRecargarDatos(){
        return recargarDatos;
    }

    public void setRecargarDatos(boolean value){
        recargarDatos = value;
    }

    public String getNotaPedido() {
        return notaPedido;
    }

    public void setNotaPedido(String notaPedido) {
        this.notaPedido = notaPedido;
    }

    public String getFirma() {
        return firma;
    }

    public void setFirma(String firma) {
        this.firma = firma;
    }

    public void EnviarDatosAuto(){
        // Implicit broadcast carrying only the action. Whatever receiver is registered for
        // "com.fendanex.ENVIAR_DATOS_AUTO" does the sending.
        getApplicationContext().sendBroadcast(new Intent().setAction("com.fendanex.ENVIAR_DATOS_AUTO"));
    }

    public String getCompaniaIniciada() {
        return companiaIniciada;
    }

    /**
     * Switches the file that every company-less setting uses; nothing is reloaded, so in-memory
     * session data from the previous company remains until limpiarDatos runs.
     */
    public void setCompaniaIniciada(String companiaIniciada) {
        this.companiaIniciada = companiaIniciada;
    }

    public String getNombreCompaniaIniciada() {
        return nombrecompaniaIniciada;
    }

    public void setNombreCompaniaIniciada(String nombrecompaniaIniciada) {
        this.nombrecompaniaIniciada = nombrecompaniaIniciada;
    }

    public Conexion getCompania() {
        return compania;
    }

    public void setCompania(Conexion compania) {
        this.compania = compania;
    }

    public boolean isAutorizado(String compania){
        // The null test stops a company that was never set from unboxing null into a
        // NullPointerException; such a company reads as not authorized.
        return (autorizadoArray.get("isAutorizado" + compania) == null ? false:autorizadoArray.get("isAutorizado" + compania));
    }
    public void setAutorizado(String compania, boolean value){
        autorizadoArray.put("isAutorizado" + compania, value);
    }

    public ArrayList<Jugada> getGrupos() {
        return grupos;
    }

    public ArrayList<Jugada> getBancas() {
        return bancas;
    }

    public ArrayList<Jugada> getTerminales() {
        return terminales;
    }

    public ArrayList<Loteria> getLoterias() {
        return loterias;
    }
    public String getLastConfiguracionConexionSql() {
        return lastConfiguracionConexionSql;
    }
    public void setLastConfiguracionConexionSql(String lastConfiguracionConexionSql) {
        this.lastConfiguracionConexionSql = lastConfiguracionConexionSql;
    }

    /**
     * Required by getCodigo and by PrintJugadas, which both call methods on the returned user
     * without checking it for null.
     */
    public Usuario getUsuarioIniciado() {
        return usuarioIniciado;
    }

    public void setUsuarioIniciado(Usuario usuarioIniciado) {
        this.usuarioIniciado = usuarioIniciado;
    }

    BroadcastReceiver receiverReset = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The filter in onCreate admits only CONNECTIVITY_ACTION, and the null test keeps
            // equals from being called on a null action.
            if (intent.getAction() != null && intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                // RESETEA LA CONEXIÓN CUANDO CAMBIA LA CONECTIVIDAD
                BaseDatosSQLSingleton.resetConnectionStatic();
            }
        }
    };

    @Override
    public void onTerminate() {
        super.onTerminate();
    }

}
