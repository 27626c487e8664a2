/*
 * Wraps every remote call the lottery app makes to its SQL server: login, lottery and draw lists,
 * number validation, saving, deleting, paying and cancelling tickets, reports, prize results,
 * monitoring, combo-box data, device setup and location authorization. Almost every method follows
 * the same path: resolve the company, call the inherited open for it, look up that company's
 * schema, format one command with quoted arguments, run it, copy each returned row into Usuario,
 * Loteria or Jugada objects, and call closeConnection before returning. Most methods read the
 * logged-in user from DataBaseSqliteSingleton, so a user must already be stored there before they
 * are called. requestUsuarioDefaultApp is the only method that writes the session back into that
 * singleton and into the local connection store.
 */
package com.fendanex.hsloteriaapp.Ayuda;

import android.content.Context;
import android.graphics.Color;

import com.fendanex.hsloteriaapp.DataSource.ConexionesDataSource;
import com.fendanex.hsloteriaapp.Objetos.Conexion;
import com.fendanex.hsloteriaapp.Objetos.Jugada;
import com.fendanex.hsloteriaapp.Objetos.Loteria;
import com.fendanex.hsloteriaapp.Objetos.Usuario;
import com.fendanex.hsloteriaapp.R;
import com.fendanex.hsloteriaapp.Service.TimerService;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Date;
import java.util.Dictionary;
import java.util.HashMap;
import java.util.Locale;

/**
 * Connection handling (open, execute, executeStatement, closeConnection, getContext) is inherited
 * from BaseDatosSQL; this class only builds commands and maps rows to objects. No method catches
 * SQLException, so any server or mapping error reaches the caller, and the usual closeConnection
 * at the end of the method is then not reached.
 */
public class RequestAPIHelper extends BaseDatosSQL{

    /**
     * The context goes to BaseDatosSQL; requestUsuarioDefaultApp later calls getContext to build
     * the local ConexionesDataSource.
     */
    public RequestAPIHelper(Context mcontext) {
        super(mcontext);
    }

    // duplica las comillas simples para que el valor no cierre el literal SQL
    private static String escaparComillas(String valor) {
        // Example: the value O'Neil is sent as O''Neil, so inside '...' the server reads it back
        // as O'Neil. A null value is returned unchanged.
        return valor == null ? null : valor.replace("'", "''");
    }

    //region usuario
    public ArrayList<Usuario> iniciarSesion(String user, String pass, String compania) throws SQLException {

        // Returns one Usuario per row whose user name matches ignoring case and whose password
        // matches exactly. An empty list means either no match or a null result from execute. The
        // name is lower-cased here and again by lower() on the server, so "Ana", "ANA" and "ana"
        // all find the same row.
        ResultSet result;
        // When the caller passes null or an empty string, the company already started in the
        // singleton is used. Every method in this class repeats this fallback before calling open,
        // so open, getEsquema and the command all refer to the same company.
        compania = compania == null || compania.isEmpty() ? DataBaseSqliteSingleton.getGlobarVariableDatos().getCompaniaIniciada() : compania;
        ArrayList<Usuario> usuarios = new ArrayList<>();
        open(compania);

        String esquema = DataBaseSqliteSingleton.getGlobarVariableDatos().getEsquema(compania);
        // The schema is written unquoted in front of the table name, so it must be a plain
        // identifier for this company's database. Only the user name and password go inside
        // quotes, after their quotes are doubled.
        String cmd = String.format("select * from %s.usuarios where lower(usuario) = lower('%s') and clave='%s'", esquema, escaparComillas(user.toLowerCase()), escaparComillas(pass));
        result = execute(cmd);
        if(result != null){
            while (result.next()) {
                Usuario usuario = new Usuario();
                // Each text column passes through replaceAll(" +", " ").trim(), which turns every
                // run of spaces into a single space and strips both ends: "  Juan   Perez "
                // becomes "Juan Perez". These columns must not be NULL, because the chained call
                // on a null string throws NullPointerException.
                usuario.setCodigo(result.getString("codigo_usuario").replaceAll(" +", " ").trim());
                usuario.setUsuario(result.getString("usuario").replaceAll(" +", " ").trim());
                usuario.setNombre(result.getString("nombre").replaceAll(" +", " ").trim());
                usuario.setClave(result.getString("clave").replaceAll(" +", " ").trim());
                usuario.setCodigo_cajero(result.getString("codigo_cajero").replaceAll(" +", " ").trim());
                usuario.setSucursal(result.getString("sucursal").replaceAll(" +", " ").trim());
                // The company name is also upper-cased after the cleanup, so "  Banca   Sol " is
                // stored as "BANCA SOL".
                usuario.setEmpresa(result.getString("nombre_com").replaceAll(" +", " ").trim().toUpperCase());
                usuario.setRnc(result.getString("numrnc_com").replaceAll(" +", " ").trim());
                usuario.setDireccion(result.getString("direcc_suc").replaceAll(" +", " ").trim());
                usuario.setTelefono(result.getString("telef1_suc").replaceAll(" +", " ").trim());
                // getBoolean follows JDBC, so a NULL flag column reads as false and the permission
                // is off.
                usuario.setReimprimir(result.getBoolean("reimprimir"));
                usuario.setCancelar(result.getBoolean("cancelar"));
                usuario.setNumemp(result.getString("numemp").replaceAll(" +", " ").trim());
                usuario.setControl(result.getBoolean("control"));
                // Negative grace days are clamped to zero: -3 gives 0, 7 stays 7. getInt returns 0
                // for a NULL column, which also ends up as 0.
                usuario.setDiasgracias(result.getInt("diasgracias") <= 0 ? 0 : result.getInt("diasgracias"));
                usuario.setNotapedido(result.getString("notapedido").replaceAll(" +", " ").trim());
                usuario.setNotacobro(result.getString("notacobro").replaceAll(" +", " ").trim());
                usuario.setTipmonedanac(result.getString("tipmonedanac").replaceAll(" +", " ").trim());
                usuario.setTipmonedaint(result.getString("tipmonedaint").replaceAll(" +", " ").trim());
                usuario.setTipmonedaprecio(result.getString("tipmonedaprecio").replaceAll(" +", " ").trim());
                usuario.setCodbanr(result.getString("codbanr").replaceAll(" +", " ").trim());
                usuario.setNumter(result.getString("numter").replaceAll(" +", " ").trim());
                usuarios.add(usuario);
            }
            // The connection is closed on both branches, whether or not execute returned a result
            // set.
            closeConnection();
        }else{
            closeConnection();
        }
        return usuarios;
    }
    //endregion

    //region loterias
    public ArrayList<Loteria> requestLoterias(String compania) throws SQLException {
        // Loads the lotteries and their draws with prices for the logged-in user. The procedure
        // gets the user's terminal, an empty second argument, the user code, the fixed number 1,
        // the company number and the branch, in that order.
        compania = compania == null || compania.isEmpty() ? DataBaseSqliteSingleton.getGlobarVariableDatos().getCompaniaIniciada() : compania;
        ResultSet result;
        // getUsuarioIniciado must return a user here; its terminal, code, company number and
        // branch are all read while the command is built.
        Usuario usuario = DataBaseSqliteSingleton.getGlobarVariableDatos().getUsuarioIniciado();
        ArrayList<Loteria> loterias = new ArrayList<>();
        open(compania);

        String esquema = DataBaseSqliteSingleton.getGlobarVariableDatos().getEsquema(compania);
        // Locale.ENGLISH makes the formatted text the same whatever the device language; here %d
        // with 1 prints '1'.
        String cmd = String.format(Locale.ENGLISH,"exec %s.sr_datos_sorteo_precio '%s', '', '%s', '%d', '%s', '%s'", esquema, escaparComillas(usuario.getNumter()), escaparComillas(usuario.getCodigo()), 1, escaparComillas(usuario.getNumemp()), escaparComillas(usuario.getSucursal()));
        result = execute(cmd);
        // Becomes true as soon as one row carries a logo and stays true for the rest of the rows.
        boolean isLogoOn = false;
        if(result != null){
            while (result.next()) {
                Loteria loteria = new Loteria();
                loteria.setNumlot(result.getString("numlot").replaceAll(" +", " ").trim());
                loteria.setDeslot(result.getString("deslot").replaceAll(" +", " ").trim());
                loteria.setNumsor(result.getString("numsor").replaceAll(" +", " ").trim());
                loteria.setFecsor(result.getString("fecsor").replaceAll(" +", " ").trim());
                loteria.setFeccie(result.getString("feccie").replaceAll(" +", " ").trim());
                loteria.setEstado(result.getInt("estado"));
                // Color.argb packs the four 0 to 255 components into one int: a=255, r=255, g=0,
                // b=0 gives opaque red, 0xFFFF0000.
                loteria.setColor(Color.argb(result.getInt("a"), result.getInt("r"), result.getInt("g"), result.getInt("b")));
                loteria.setSolodos(result.getBoolean("solodos"));
                loteria.setPrequi(result.getDouble("prequi"));
                loteria.setPrepal(result.getDouble("prepal"));
                loteria.setPretri(result.getDouble("pretri"));
                loteria.setIniciales(result.getString("iniciales").replaceAll(" +", " ").trim());
                loteria.setAbreviatura(result.getString("abreviatura").replaceAll(" +", " ").trim());
                loteria.setFeccie2(result.getString("feccie2").replaceAll(" +", " ").trim());
                loteria.setNumlotdefecto(result.getString("numlotdefecto").replaceAll(" +", " ").trim());
                // Reading the logo is wrapped on its own, so an error while reading that column
                // leaves this lottery without a logo while the rest of the row and list are still
                // built.
                try {
                    byte[] data = result.getBytes("logo");
                    loteria.setLogo(data);
                }catch (Exception e){
                    loteria.setLogo(null);
                }

                // The expression is false only while the flag is still false and this logo is
                // null. Trace with logos null, bytes, null: the flag goes false, true, true.
                isLogoOn = isLogoOn == false && loteria.getLogo() == null ? false : true;

                loterias.add(loteria);
            }
            closeConnection();
        }else{
            closeConnection();
        }
        // The single & evaluates both sides, which gives the same result as && for two plain
        // booleans. With three lotteries that all lack a logo, each gets -1; if even one has a
        // logo, none is changed. An empty list is left as is.
        if(isLogoOn == false & loterias.size() > 0){
            // ninguna loteria tiene logo
            for (Loteria lotera : loterias)
                lotera.setIndexSelDes(-1);
        }

        return loterias;
    }
    //endregion

    //region ticket
    public ArrayList<Jugada> requestValidaNumero(String compania, int campo, String numeros, double cantidad, Loteria loteria, ArrayList<Jugada> jugadas, String loteriasTicket, int funcion, int Canqui, int Canpal, int Cantri) throws SQLException {

        // Sends the number being entered, together with the ticket lines already entered (as XML),
        // to sr_valida_numerosnew and returns the lines the server sends back. The caller's
        // jugadas list is only read for the XML. campo becomes the field position, loteriasTicket
        // the lottery list, and funcion, Canqui, Canpal and Cantri are passed through as integers.
        ResultSet result;
        compania = compania == null || compania.isEmpty() ? DataBaseSqliteSingleton.getGlobarVariableDatos().getCompaniaIniciada() : compania;
        // The logged-in user supplies the company number, the user code (sent twice, as the
        // employee and as the user) and the terminal; the draw comes from the loteria argument.
        Usuario usuario = DataBaseSqliteSingleton.getGlobarVariableDatos().getUsuarioIniciado();
        ArrayList<Jugada> jugadasValidads = new ArrayList<>();
        open(compania);

        String Pcnumemp = usuario.getNumemp();
        String Pccodemp = usuario.getCodigo();
        String Pcnumsor = loteria.getNumsor();
        String Pcnumter = usuario.getNumter();
        String Pcnumeros = numeros;
        double Pccanjug = cantidad;
        // The action is fixed at 1; the availability, day-of-week and combine-equal flags are
        // fixed at 0.
        int Pcaccion = 1;
        int Pcsolodisponible = 0;
        int Pcnumdiasem = 0;
        // The transaction time comes from TimerService.dateNow in the pattern yyyyMMdd
        // HH:mm:ss.SSS, a 21-character text holding the date, the time and milliseconds.
        String Pcfectra = UtilAyuda.getDateToString(TimerService.dateNow,"yyyyMMdd HH:mm:ss.SSS");
        String Pccodempuse = usuario.getCodigo();
        String Pcstrinxml = UtilAyuda.ConvertListJugadasToXML(jugadas);
        int Pccombinariguales = 0;
        int Pcposicioncampo = campo;
        // The lottery list is trimmed before sending, so leading or trailing spaces from the
        // caller never reach the server.
        String Pcnumlotig = loteriasTicket.trim();
        int Pcfuncion = funcion;

        String esquema = DataBaseSqliteSingleton.getGlobarVariableDatos().getEsquema(compania);
            // The arguments must stay in the same order as the placeholders. With Locale.ENGLISH,
            // %f prints six decimals with a dot: a cantidad of 25 is sent as '25.000000' on every
            // device.
            String cmd = String.format(Locale.ENGLISH,"exec %s.sr_valida_numerosnew '%s','%s','%s','%s','%s','%f','%d','%d','%d','%s','%s','%s','%d','%d','%d','%s','%d','%s','%d'", esquema, escaparComillas(Pcnumemp), escaparComillas(Pccodemp), escaparComillas(Pcnumsor), escaparComillas(Pcnumter), escaparComillas(Pcnumeros), Pccanjug, Pcaccion, Pcsolodisponible, Pcnumdiasem, escaparComillas(Pcfectra), escaparComillas(Pccodempuse), escaparComillas(Pcstrinxml), Canqui, Canpal, Cantri, Pccombinariguales, Pcposicioncampo, escaparComillas(Pcnumlotig), Pcfuncion);
        result = execute(cmd);
            if (result != null) {
                while (result.next()) {

                    Jugada jugada = new Jugada();
                    // Each returned row becomes one Jugada. getDouble and getInt return 0 for NULL
                    // numeric columns, while the text columns must be non-NULL for the cleanup
                    // chain.
                    jugada.setNumter(result.getString("numter").replaceAll(" +", " ").trim());
                    jugada.setNumeros(result.getString("numeros").replaceAll(" +", " ").trim());
                    jugada.setCanjug(result.getDouble("canjug"));
                    jugada.setPreven(result.getDouble("preven"));
                    jugada.setImporte(result.getDouble("importe"));
                    jugada.setTipo(result.getString("tipo").replaceAll(" +", " ").trim());
                    jugada.setNumlot(result.getString("numlot").replaceAll(" +", " ").trim());
                    jugada.setDeslot(result.getString("deslot").replaceAll(" +", " ").trim());
                    jugada.setCodpro(result.getInt("codpro"));
                    jugada.setNumsor(result.getString("numsor").replaceAll(" +", " ").trim());
                    jugada.setCanexi(result.getDouble("canexi"));
                    jugada.setNumeros2(result.getString("numeros2").replaceAll(" +", " ").trim());
                    jugada.setAccion(result.getInt("accion"));
                    jugada.setNumloteliminar(result.getString("numloteliminar").replaceAll(" +", " ").trim());
                    jugada.setNumlotcambiar(result.getString("numlotcambiar").replaceAll(" +", " ").trim());
                    jugada.setMsgnoleido(result.getInt("msgnoleido"));
                    jugada.setCanjugoriginal(result.getDouble("canjugoriginal"));
                    // insertarDatos is read as a boolean, so a NULL there reads as false.
                    jugada.setInsertarDatos(result.getBoolean("insertarDatos"));
                    jugada.setFecha(result.getString("fecha").replaceAll(" +", " ").trim());

                    jugadasValidads.add(jugada);
                }
                closeConnection();
            } else {
                closeConnection();
            }
        return jugadasValidads;
    }
    /**
     * Saves the current ticket through sr_salva_ticket: the draw of the passed lottery, the user's
     * code, terminal, company and branch, the lines as XML, totalVendido as the amount, fecha as
     * the timestamp and the device id. It returns one Jugada per line of the saved ticket, each
     * carrying the bank code and ticket number the server reports.
     */
    public ArrayList<Jugada> sendSalvarJugadas(String compania, int campo, String numeros, double cantidad, Loteria loteria, ArrayList<Jugada> jugadas, double totalVendido, Date fecha) throws SQLException {

        ResultSet result;
        compania = compania == null || compania.isEmpty() ? DataBaseSqliteSingleton.getGlobarVariableDatos().getCompaniaIniciada() : compania;
        Usuario usuario = DataBaseSqliteSingleton.getGlobarVariableDatos().getUsuarioIniciado();
        ArrayList<Jugada> jugadasValidads = new ArrayList<>();
        open(compania);

        String esquema = DataBaseSqliteSingleton.getGlobarVariableDatos().getEsquema(compania);
        // The device id comes from the singleton's getImei and is sent as the last argument.
        String idDispositivo = DataBaseSqliteSingleton.getGlobarVariableDatos().getImei();

        String Numsor = loteria.getNumsor();
        String Pcfectra = "";
        String Codemp = usuario.getCodigo();
        String Numter = usuario.getNumter();
        String Strinxml = UtilAyuda.ConvertListJugadasToXML(jugadas);
        // Apart from the values taken from usuario, loteria, jugadas, totalVendido, fecha and the
        // singleton, every argument is a fixed literal, a fixed number or an empty string.
        String Codcli = "0000099999";
        String Numtic = "";
        int Numtur = 1;
        double Descuento = 0.0;
        double Monto = totalVendido;
        int Transferido = 0;
        int Estado = 0;
        int Tipfac = 1;
        int Completada = 0;
        int Futurista = 0;
        int Pnval = 0;
        String Pccodrif = "";
        int Nocanres2 = 0;
        // fecha is formatted with the same yyyyMMdd HH:mm:ss.SSS pattern that requestValidaNumero
        // uses for its timestamp.
        String Fpt = UtilAyuda.getDateToString(fecha,"yyyyMMdd HH:mm:ss.SSS");
        int Nv = 1;
        // SalvarSiempre is 1 when the singleton's admin flag is set or the user has the control
        // flag, otherwise 0: admin false and control true still gives 1.
        int SalvarSiempre = (DataBaseSqliteSingleton.getGlobarVariableDatos().getIsAmin() || usuario.isControl()) ? 1 : 0;
        String Codempuseaut = "";
        String Numemp = usuario.getNumemp();
        String Numticg = "";
        int Te = 0;
        String Fecsor = "";
        int presentarloterias = 0;
        String numsuc = usuario.getSucursal();

        // Each argument must line up with its placeholder. Descuento and Monto are the only %f
        // values, so a total of 150 is sent as '150.000000' and the discount as '0.000000'.
        String cmd = String.format(Locale.ENGLISH,"exec %s.sr_salva_ticket '%s','%s','%s','%s','%s','%s','%s','%d','%f','%f','%d','%d','%d','%d','%d','%d','%s','%d','%s','%d','%d','%s','%s','%s','%d','%s','%d','%s','%s'",
                esquema
                ,escaparComillas(Numsor)
                ,Pcfectra
                ,escaparComillas(Codemp)
                ,escaparComillas(Numter)
                ,escaparComillas(Strinxml)
                ,Codcli
                ,Numtic
                ,Numtur
                ,Descuento
                ,Monto
                ,Transferido
                ,Estado
                ,Tipfac
                ,Completada
                ,Futurista
                ,Pnval
                ,Pccodrif
                ,Nocanres2
                ,escaparComillas(Fpt)
                ,Nv
                ,SalvarSiempre
                ,Codempuseaut
                ,escaparComillas(Numemp)
                ,Numticg
                ,Te
                ,Fecsor
                ,presentarloterias
                ,escaparComillas(numsuc)
                ,escaparComillas(idDispositivo)
        );

        // With no rows the method returns an empty list; with a null result from execute it
        // returns an empty list as well.
        result = execute(cmd);
        if (result != null) {
            while (result.next()) {

                Jugada jugada = new Jugada();
                jugada.setCodbanr(result.getString("codbanr").replaceAll(" +", " ").trim());
                jugada.setNumtic(result.getString("numtic").replaceAll(" +", " ").trim());
                jugada.setNumter(result.getString("numter").replaceAll(" +", " ").trim());
                jugada.setNumeros(result.getString("numeros").replaceAll(" +", " ").trim());
                jugada.setCanjug(result.getDouble("canjug"));
                jugada.setPreven(result.getDouble("preven"));
                // This procedure names some columns with a col prefix: colimporte fills the line
                // amount, coltipo the type and coldeslot the lottery description, while fectra
                // fills the date.
                jugada.setImporte(result.getDouble("colimporte"));
                jugada.setTipo(result.getString("coltipo").replaceAll(" +", " ").trim());
                jugada.setNumlot(result.getString("numlot").replaceAll(" +", " ").trim());
                jugada.setDeslot(result.getString("coldeslot").replaceAll(" +", " ").trim());
                jugada.setCodpro(result.getInt("codpro"));
                jugada.setNumsor(result.getString("numsor").replaceAll(" +", " ").trim());
                jugada.setNumeros2(result.getString("numeros2").replaceAll(" +", " ").trim());
                jugada.setFecha(result.getString("fectra").replaceAll(" +", " ").trim());
                jugada.setAbreviatura(result.getString("abreviatura").replaceAll(" +", " ").trim());
                // monto is read separately from the line amount and stored on each line.
                jugada.setMonto(result.getDouble("monto"));
                jugada.setFecsor(result.getString("fecsor").replaceAll(" +", " ").trim());

                jugadasValidads.add(jugada);
            }
            closeConnection();
        } else {
            closeConnection();
        }
        return jugadasValidads;
    }
    /**
     * Asks vj_quita_item to remove one play, identified by its numbers, draw, this terminal, the
     * amount and the product code. It returns false when the procedure returns at least one row
     * and true when it returns none or execute returns null; the contents of the row are never
     * read.
     */
    public boolean requestEliminaJugada(String compania, String numeros, String numsor, double cantidad, int codpro) throws SQLException {

        ResultSet result;
        compania = compania == null || compania.isEmpty() ? DataBaseSqliteSingleton.getGlobarVariableDatos().getCompaniaIniciada() : compania;
        Usuario usuario = DataBaseSqliteSingleton.getGlobarVariableDatos().getUsuarioIniciado();
        open(compania);

        String esquema = DataBaseSqliteSingleton.getGlobarVariableDatos().getEsquema(compania);
        String Pcnumeros = numeros;
        String Pcnumsor = numsor;
        String Pcnumter = usuario.getNumter();
        double Pccanjug = cantidad;
        int Pccodpro = codpro;
        int Pcaccion = 1;

        // The amount is sent with six decimals ('2.000000' for 2) and the last argument, the
        // action, is the only one left unquoted.
        String cmd = String.format(Locale.ENGLISH,"exec %s.vj_quita_item '%s', '%s', '%s', '%f', '%d', %d", esquema, escaparComillas(Pcnumeros), escaparComillas(Pcnumsor), escaparComillas(Pcnumter), Pccanjug, Pccodpro, Pcaccion);
        result = execute(cmd);
        if (result != null) {
            // The connection is closed before the early return so that both exits release it.
            if(result.next()){
                closeConnection();
                return false;
            }
            closeConnection();
        } else {
            closeConnection();
        }
        return true;
    }
    //endregion

    //region configuracion
    public HashMap<String, Object> requestConfiguracion(String compania) throws SQLException {

        // Loads the server configuration into a map with six keys: four booleans (valcantidad,
        // genticketcierre, gentickettiempo, cambiarlot) and two ints (mincancelar,
        // segautocancelar), stored boxed so callers must cast them. When several rows come back,
        // later rows overwrite earlier ones; with none, the map is empty and callers must handle
        // missing keys.
        ResultSet result;
        compania = compania == null || compania.isEmpty() ? DataBaseSqliteSingleton.getGlobarVariableDatos().getCompaniaIniciada() : compania;
        // The user is read but the value is discarded; only the company and schema shape this
        // command.
        DataBaseSqliteSingleton.getGlobarVariableDatos().getUsuarioIniciado();
        HashMap<String, Object> config = new HashMap<>();
        open(compania);

        String esquema = DataBaseSqliteSingleton.getGlobarVariableDatos().getEsquema(compania);
        String cmd = String.format(Locale.ENGLISH,"exec %s.sr_datos_configuracion", esquema);
            result = execute(cmd);
            if (result != null) {
                while (result.next()) {
                    config .put("valcantidad", result.getBoolean("valcantidad"));
                    config .put("genticketcierre", result.getBoolean("genticketcierre"));
                    config .put("gentickettiempo", result.getBoolean("gentickettiempo"));
                    config .put("cambiarlot", result.getBoolean("cambiarlot"));
                    config .put("mincancelar", result.getInt("mincancelar"));
                    config .put("segautocancelar", result.getInt("segautocancelar"));
                }
                closeConnection();
            } else {
                closeConnection();
            }
        return config;
    }
    //endregion

    //region servicio
    public Date requestDateTimeNow(String compania) throws SQLException {
        // Reads the server clock through getdate(), the SQL Server function for the current date
        // and time, and parses the text with UtilAyuda.getStringToDate. The device clock from new
        // Date() is the starting value and is returned unchanged when execute gives null or no row
        // comes back.
        ResultSet result;
        compania = compania == null || compania.isEmpty() ? DataBaseSqliteSingleton.getGlobarVariableDatos().getCompaniaIniciada() : compania;
        DataBaseSqliteSingleton.getGlobarVariableDatos().getUsuarioIniciado();
        Date dateNow = new Date();
        open(compania);

        // The query names no table, so unlike the other commands it needs no schema prefix.
        String cmd = "select getdate() as timenow";
        result = execute(cmd);
        if(result != null){
            if(result.next()){
                String timeNow = result.getString("timenow");
                dateNow = UtilAyuda.getStringToDate(timeNow);
            }
            closeConnection();
        }else{
            closeConnection();
        }
        return dateNow;
    }
    //endregion

    //region resumenes
    public ArrayList<Jugada> requestResumens(String compania, String fecIni, String fecFin, Dictionary<String, String> filtros) throws SQLException {
        // Loads the sales summary per lottery through sr_ResumenVentas with Tipo 2.
        // requestTicketsVendidos (Tipo 3) and requestTicketsGanadores (Tipo 4) build exactly the
        // same arguments; only Tipo and the columns read from each row differ.
        ResultSet result;
        compania = compania == null || compania.isEmpty() ? DataBaseSqliteSingleton.getGlobarVariableDatos().getCompaniaIniciada() : compania;
        Usuario usuario = DataBaseSqliteSingleton.getGlobarVariableDatos().getUsuarioIniciado();
        ArrayList<Jugada> resumens = new ArrayList<>();
        open(compania);

        String esquema = DataBaseSqliteSingleton.getGlobarVariableDatos().getEsquema(compania);
        String Numemp = usuario.getNumemp();
        // Users with the admin or control flag send the terminal filter exactly as given. Any
        // other user with a blank filter gets their own terminal instead: a filter of "  " sends
        // usuario's terminal, while "T2" sends "T2". filtros must contain numter with a non-null
        // value for such users, because trim is called on it.
        String Numter = (usuario.isAdmin() || usuario.isControl()) ? filtros.get("numter") : (filtros.get("numter").trim().isEmpty() ? usuario.getNumter() : filtros.get("numter"));
        String Fecsorini = fecIni;
        String Fecsorfin = fecFin;
        // For admin or control users the user code is sent empty; any other user sends their own
        // code.
        String Codempuse = (usuario.isAdmin() || usuario.isControl()) ? "" : usuario.getCodigo();
        String Numgru = filtros.get("numgru");
        String Numlot = "";
        int Tipo = 2;
        // The bank filter follows the same rule as the terminal filter, falling back to the user's
        // own bank code when blank.
        String Codbanr = (usuario.isAdmin() || usuario.isControl()) ? filtros.get("codbanr") : (filtros.get("codbanr").trim().isEmpty() ? usuario.getCodbanr() : filtros.get("codbanr"));
        // The device id is sent only when both the user name and the password equal demo ignoring
        // case; every other user sends an empty string.
        String idDispositivo = (usuario.getUsuario().toLowerCase().equals("demo") && usuario.getClave().toLowerCase().equals("demo")) ? DataBaseSqliteSingleton.getGlobarVariableDatos().getImei() : "";

        // Numlot is always empty, so the summary covers every lottery; the dates are passed
        // through as the caller formatted them.
        String cmd = String.format(Locale.ENGLISH,"exec %s.sr_ResumenVentas '%s','%s','%s','%s','%s','%s','%s','%d','%s','%s'",
                esquema,
                escaparComillas(Numemp),
                escaparComillas(Numter),
                escaparComillas(Fecsorini),
                escaparComillas(Fecsorfin),
                escaparComillas(Codempuse),
                escaparComillas(Numgru),
                Numlot,
                Tipo,
                escaparComillas(Codbanr),
                escaparComillas(idDispositivo)
        );
        result = execute(cmd);
        if (result != null) {
            while (result.next()) {

                Jugada resumen = new Jugada();
                resumen.setNumlot(result.getString("numlot").replaceAll(" +", " ").trim());
                resumen.setDeslot(result.getString("deslot").replaceAll(" +", " ").trim());
                // importe fills Monto, mongan fills Ganado, totganter fills GanadoTerminal and
                // neto fills Neto; each NULL reads as 0.
                resumen.setMonto(result.getDouble("importe"));
                resumen.setGanado(result.getDouble("mongan"));
                resumen.setGanadoTerminal(result.getDouble("totganter"));
                resumen.setNeto(result.getDouble("neto"));

                resumens.add(resumen);
            }
            closeConnection();
        } else {
            closeConnection();
        }
        return resumens;
    }
    /**
     * Lists the tickets sold in the date range through sr_ResumenVentas with Tipo 3; the filters,
     * user code and device id are built exactly as in requestResumens.
     */
    public ArrayList<Jugada> requestTicketsVendidos(String compania, String fecIni, String fecFin, Dictionary<String, String> filtros) throws SQLException {
        ResultSet result;
        compania = compania == null || compania.isEmpty() ? DataBaseSqliteSingleton.getGlobarVariableDatos().getCompaniaIniciada() : compania;
        Usuario usuario = DataBaseSqliteSingleton.getGlobarVariableDatos().getUsuarioIniciado();
        ArrayList<Jugada> ticketsVEndidos = new ArrayList<>();
        open(compania);

        String esquema = DataBaseSqliteSingleton.getGlobarVariableDatos().getEsquema(compania);
        String Numemp = usuario.getNumemp();
        String Numter = (usuario.isAdmin() || usuario.isControl()) ? filtros.get("numter") : (filtros.get("numter").trim().isEmpty() ? usuario.getNumter() : filtros.get("numter"));
        String Fecsorini = fecIni;
        String Fecsorfin = fecFin;
        String Codempuse = (usuario.isAdmin() || usuario.isControl()) ? "" : usuario.getCodigo();
        String Numgru = filtros.get("numgru");
        String Numlot = "";
        // Tipo 3 is the only argument that differs from requestResumens; the row mapping below
        // reads per-ticket columns instead of per-lottery totals.
        int Tipo = 3;
        String Codbanr = (usuario.isAdmin() || usuario.isControl()) ? filtros.get("codbanr") : (filtros.get("codbanr").trim().isEmpty() ? usuario.getCodbanr() : filtros.get("codbanr"));
        String idDispositivo = (usuario.getUsuario().toLowerCase().equals("demo") && usuario.getClave().toLowerCase().equals("demo")) ? DataBaseSqliteSingleton.getGlobarVariableDatos().getImei() : "";

        String cmd = String.format(Locale.ENGLISH,"exec %s.sr_ResumenVentas '%s','%s','%s','%s','%s','%s','%s','%d','%s','%s'",
                esquema,
                escaparComillas(Numemp),
                escaparComillas(Numter),
                escaparComillas(Fecsorini),
                escaparComillas(Fecsorfin),
                escaparComillas(Codempuse),
                escaparComillas(Numgru),
                Numlot,
                Tipo,
                escaparComillas(Codbanr),
                escaparComillas(idDispositivo)
        );
        result = execute(cmd);
        if (result != null) {
            while (result.next()) {

                Jugada tickets = new Jugada();
                // Each row keeps the ticket number, transaction date, state, amount, bank,
                // terminal and terminal description, so a Jugada from this list has what
                // requestTicketDatos, sendPagoTicket and requestCancelarTicket read from their
                // ticket argument.
                tickets.setNumtic(result.getString("numtic").replaceAll(" +", " ").trim());
                tickets.setFecha(result.getString("fectra").replaceAll(" +", " ").trim());
                tickets.setEstado(result.getInt("estado"));
                tickets.setMonto(result.getDouble("importe"));
                tickets.setCodbanr(result.getString("codbanr").replaceAll(" +", " ").trim());
                tickets.setNumter(result.getString("numter").replaceAll(" +", " ").trim());
                tickets.setDester(result.getString("dester").replaceAll(" +", " ").trim());

                ticketsVEndidos.add(tickets);
            }
            closeConnection();
        } else {
            closeConnection();
        }
        return ticketsVEndidos;
    }
    /**
     * Loads the lines of one ticket, identified by the ticket number, bank and terminal of the
     * passed Jugada plus the user's company number; the draw and lottery arguments are sent empty.
     * Rows are mapped column for column as in sendSalvarJugadas, so a reloaded ticket carries the
     * same fields as one just saved.
     */
    public ArrayList<Jugada> requestTicketDatos(String compania, Jugada ticket) throws SQLException {
        ResultSet result;
        compania = compania == null || compania.isEmpty() ? DataBaseSqliteSingleton.getGlobarVariableDatos().getCompaniaIniciada() : compania;
        Usuario usuario = DataBaseSqliteSingleton.getGlobarVariableDatos().getUsuarioIniciado();
        ArrayList<Jugada> ticketsVEndidos = new ArrayList<>();
        open(compania);

        String esquema = DataBaseSqliteSingleton.getGlobarVariableDatos().getEsquema(compania);
        // The ticket's number, bank and terminal must be non-null strings; they are quoted and
        // sent unchanged, without trimming.
        String Pcnumtic = ticket.getNumtic();
        String Pccodbanr = ticket.getCodbanr();
        String Pcnumter = ticket.getNumter();
        String Pcnumemp = usuario.getNumemp();
        String Pcnumsor = "";
        String Pcnumlot = "";

        String cmd = String.format(Locale.ENGLISH,"exec %s.sr_datos_ticket '%s','%s','%s','%s','%s','%s'",
                esquema,
                escaparComillas(Pcnumtic),
                escaparComillas(Pccodbanr),
                escaparComillas(Pcnumter),
                escaparComillas(Pcnumemp),
                Pcnumsor,
                Pcnumlot
        );
        result = execute(cmd);
        if (result != null) {
            while (result.next()) {

                Jugada tickets = new Jugada();
                tickets.setCodbanr(result.getString("codbanr").replaceAll(" +", " ").trim());
                tickets.setNumtic(result.getString("numtic").replaceAll(" +", " ").trim());
                tickets.setNumter(result.getString("numter").replaceAll(" +", " ").trim());
                tickets.setNumeros(result.getString("numeros").replaceAll(" +", " ").trim());
                tickets.setCanjug(result.getDouble("canjug"));
                tickets.setPreven(result.getDouble("preven"));
                tickets.setImporte(result.getDouble("colimporte"));
                tickets.setTipo(result.getString("coltipo").replaceAll(" +", " ").trim());
                tickets.setNumlot(result.getString("numlot").replaceAll(" +", " ").trim());
                tickets.setDeslot(result.getString("coldeslot").replaceAll(" +", " ").trim());
                tickets.setCodpro(result.getInt("codpro"));
                tickets.setNumsor(result.getString("numsor").replaceAll(" +", " ").trim());
                tickets.setNumeros2(result.getString("numeros2").replaceAll(" +", " ").trim());
                tickets.setFecha(result.getString("fectra").replaceAll(" +", " ").trim());
                tickets.setAbreviatura(result.getString("abreviatura").replaceAll(" +", " ").trim());
                tickets.setMonto(result.getDouble("monto"));
                tickets.setFecsor(result.getString("fecsor").replaceAll(" +", " ").trim());

                ticketsVEndidos.add(tickets);
            }
            closeConnection();
        } else {
            closeConnection();
        }
        return ticketsVEndidos;
    }
    /**
     * Lists winning tickets through sr_ResumenVentas with Tipo 4; the arguments are built exactly
     * as in requestResumens.
     */
    public ArrayList<Jugada> requestTicketsGanadores(String compania, String fecIni, String fecFin, Dictionary<String, String> filtros) throws SQLException {
        ResultSet result;
        compania = compania == null || compania.isEmpty() ? DataBaseSqliteSingleton.getGlobarVariableDatos().getCompaniaIniciada() : compania;
        Usuario usuario = DataBaseSqliteSingleton.getGlobarVariableDatos().getUsuarioIniciado();
        ArrayList<Jugada> ticketsGanadores = new ArrayList<>();
        open(compania);

        String esquema = DataBaseSqliteSingleton.getGlobarVariableDatos().getEsquema(compania);
        String Numemp = usuario.getNumemp();
        String Numter = (usuario.isAdmin() || usuario.isControl()) ? filtros.get("numter") : (filtros.get("numter").trim().isEmpty() ? usuario.getNumter() : filtros.get("numter"));
        String Fecsorini = fecIni;
        String Fecsorfin = fecFin;
        String Codempuse = (usuario.isAdmin() || usuario.isControl()) ? "" : usuario.getCodigo();
        String Numgru = filtros.get("numgru");
        String Numlot = "";
        int Tipo = 4;
        String Codbanr = (usuario.isAdmin() || usuario.isControl()) ? filtros.get("codbanr") : (filtros.get("codbanr").trim().isEmpty() ? usuario.getCodbanr() : filtros.get("codbanr"));
        String idDispositivo = (usuario.getUsuario().toLowerCase().equals("demo") && usuario.getClave().toLowerCase().equals("demo")) ? DataBaseSqliteSingleton.getGlobarVariableDatos().getImei() : "";

        String cmd = String.format(Locale.ENGLISH,"exec %s.sr_ResumenVentas '%s','%s','%s','%s','%s','%s','%s','%d','%s','%s'",
                esquema,
                escaparComillas(Numemp),
                escaparComillas(Numter),
                escaparComillas(Fecsorini),
                escaparComillas(Fecsorfin),
                escaparComillas(Codempuse),
                escaparComillas(Numgru),
                Numlot,
                Tipo,
                escaparComillas(Codbanr),
                escaparComillas(idDispositivo)
        );
        result = execute(cmd);
        if (result != null) {
            while (result.next()) {

                Jugada tickets = new Jugada();
                tickets.setNumtic(result.getString("numtic").replaceAll(" +", " ").trim());
                tickets.setFecha(result.getString("fectra").replaceAll(" +", " ").trim());
                tickets.setEstado(result.getInt("estado"));
                tickets.setMonto(result.getDouble("importe"));
                // Compared with requestTicketsVendidos, each winning ticket also carries the prize
                // amount from mongan.
                tickets.setGanado(result.getDouble("mongan"));
                tickets.setCodbanr(result.getString("codbanr").replaceAll(" +", " ").trim());
                tickets.setNumter(result.getString("numter").replaceAll(" +", " ").trim());
                tickets.setDester(result.getString("dester").replaceAll(" +", " ").trim());


                ticketsGanadores.add(tickets);
            }
            closeConnection();
        } else {
            closeConnection();
        }
        return ticketsGanadores;
    }
    /**
     * Records the payment of a winning ticket through sr_pago_ticket2. The ticket's bank, terminal
     * and number identify it, while the logged-in user's bank, terminal and code are recorded as
     * the paying side. The returned list holds the same ticket object when the first row's accion
     * is 1; any other value, no row or a null result gives an empty list.
     */
    public ArrayList<Jugada> sendPagoTicket(String compania, Jugada ticket) throws SQLException {
        ResultSet result;
        compania = compania == null || compania.isEmpty() ? DataBaseSqliteSingleton.getGlobarVariableDatos().getCompaniaIniciada() : compania;
        Usuario usuario = DataBaseSqliteSingleton.getGlobarVariableDatos().getUsuarioIniciado();
        ArrayList<Jugada> tickets = new ArrayList<>();
        open(compania);

        String esquema = DataBaseSqliteSingleton.getGlobarVariableDatos().getEsquema(compania);
        String Codbanr = ticket.getCodbanr();
        String Numter = ticket.getNumter();
        String Numtic = ticket.getNumtic();
        String Codbanpag = usuario.getCodbanr();
        String Numterpag = usuario.getNumter();
        String Codempuse = usuario.getCodigo();
        // The action is fixed at 1 and sent quoted as '1'.
        int Accion = 1;

        String cmd = String.format(Locale.ENGLISH,"exec %s.sr_pago_ticket2 '%s','%s','%s','%s','%s','%s','%d'",
                esquema,
                escaparComillas(Codbanr),
                escaparComillas(Numter),
                escaparComillas(Numtic),
                escaparComillas(Codbanpag),
                escaparComillas(Numterpag),
                escaparComillas(Codempuse),
                Accion
        );
        result = execute(cmd);
        if (result != null) {
            if(result.next()){
                // Only the first row is checked; any further rows are ignored.
                int confirmacion = result.getInt("accion");
                if(confirmacion == 1){
                    tickets.add(ticket);
                }
            }
            closeConnection();
        } else {
            closeConnection();
        }
        return tickets;
    }
    //endregion

    //region premios
    public ArrayList<Jugada> requestPremios(String compania, String fecIni, String fecFin) throws SQLException {
        // Lists draws and their prize results between fecIni and fecFin through sr_sorteos, for
        // every lottery because Numlot is empty. This format call has no locale, but it has only
        // %s placeholders, so the device language does not change the text.
        ResultSet result;
        compania = compania == null || compania.isEmpty() ? DataBaseSqliteSingleton.getGlobarVariableDatos().getCompaniaIniciada() : compania;
        Usuario usuario = DataBaseSqliteSingleton.getGlobarVariableDatos().getUsuarioIniciado();
        ArrayList<Jugada> premios = new ArrayList<>();
        open(compania);

        String esquema = DataBaseSqliteSingleton.getGlobarVariableDatos().getEsquema(compania);
        String Numlot = "";
        String Fecini = fecIni;
        String Fecfin = fecFin;
        String Codempuse = usuario.getCodigo();

        String cmd = String.format( "exec %s.sr_sorteos '%s','%s','%s','%s'",
                esquema,
                Numlot,
                escaparComillas(Fecini),
                escaparComillas(Fecfin),
                escaparComillas(Codempuse)
        );
        result = execute(cmd);
        if (result != null) {
            while (result.next()) {

                Jugada tickets = new Jugada();
                tickets.setNumsor(result.getString("numsor").replaceAll(" +", " ").trim());
                tickets.setNumlot(result.getString("numlot").replaceAll(" +", " ").trim());
                tickets.setDeslot(result.getString("deslot").replaceAll(" +", " ").trim());
                // The draw date fecsor is stored as the Jugada's date. The first prize is read
                // with getInt while the second and third are read with getDouble.
                tickets.setFecha(result.getString("fecsor").replaceAll(" +", " ").trim());
                tickets.setPripre(result.getInt("pripre"));
                tickets.setSegpre(result.getDouble("segpre"));
                tickets.setTerpre(result.getDouble("terpre"));

                premios.add(tickets);
            }
            closeConnection();
        } else {
            closeConnection();
        }
        return premios;
    }
    //endregion

    //region monitoreo
    public ArrayList<Loteria> requestAll_Loterias(String compania) throws SQLException {
        // Reads every row of the loteria table ordered by description. The query has no schema
        // prefix, so the name is resolved in the connection's default schema rather than through
        // getEsquema. Only number, description, color and logo are filled.
        compania = compania == null || compania.isEmpty() ? DataBaseSqliteSingleton.getGlobarVariableDatos().getCompaniaIniciada() : compania;
        ResultSet result;
        // The user is read but the value is discarded; the query does not depend on it.
        DataBaseSqliteSingleton.getGlobarVariableDatos().getUsuarioIniciado();
        ArrayList<Loteria> loterias = new ArrayList<>();
        open(compania);

        String cmd = "select * from loteria order by deslot";
        result = execute(cmd);
        boolean isLogoOn = false;
        if(result != null){
            while (result.next()) {
                Loteria loteria = new Loteria();
                loteria.setNumlot(result.getString("numlot").replaceAll(" +", " ").trim());
                loteria.setDeslot(result.getString("deslot").replaceAll(" +", " ").trim());
                loteria.setColor((Color.argb(result.getInt("a"), result.getInt("r"), result.getInt("g"), result.getInt("b"))));
                try {
                    byte[] data = result.getBytes("logo");
                    loteria.setLogo(data);
                }catch (Exception e){
                    loteria.setLogo(null);
                }
                // The same flag rule as in requestLoterias: false only until the first lottery
                // with a logo.
                isLogoOn = isLogoOn == false && loteria.getLogo() == null ? false : true;

                loterias.add(loteria);
            }
            closeConnection();
        }else{
            closeConnection();
        }
        if(isLogoOn == false & loterias.size() > 0){
            // ninguna loteria tiene logo
            for (Loteria lotera : loterias)
                lotera.setIndexSelDes(-1);
        }

        return loterias;
    }
    /**
     * Loads the plays sold for one lottery in the date range through sr_monitoreo_consulta2,
     * filtered by group, bank and terminal. The number, amount, lost-play flag, product, employee
     * and client arguments are fixed empty or zero values, so the listing is filtered only by the
     * user, lottery, group, bank, terminal and dates.
     */
    public ArrayList<Jugada> requestDatosMonitoreo(String compania, String fecIni, String fecFin, Loteria loteria,Dictionary<String, String> filtros) throws SQLException {
        ResultSet result;
        compania = compania == null || compania.isEmpty() ? DataBaseSqliteSingleton.getGlobarVariableDatos().getCompaniaIniciada() : compania;
        Usuario usuario = DataBaseSqliteSingleton.getGlobarVariableDatos().getUsuarioIniciado();
        ArrayList<Jugada> monitoreos = new ArrayList<>();
        open(compania);

        String esquema = DataBaseSqliteSingleton.getGlobarVariableDatos().getEsquema(compania);
        String Numemp = usuario.getNumemp();
        String Codempuse =  usuario.getCodigo();
        String Numlot = loteria.getNumlot();
        // The group filter is passed as given, for every user; only bank and terminal fall back to
        // the user's own values.
        String Codgru =  filtros.get("numgru");
        // Bank and terminal follow the same rule as in requestResumens: admin or control users
        // send the filters as given, others fall back to their own bank or terminal when the
        // filter is blank.
        String Codbanr = (usuario.isAdmin() || usuario.isControl()) ? filtros.get("codbanr") : (filtros.get("codbanr").trim().isEmpty() ? usuario.getCodbanr() : filtros.get("codbanr"));
        String Numter = (usuario.isAdmin() || usuario.isControl()) ? filtros.get("numter") : (filtros.get("numter").trim().isEmpty() ? usuario.getNumter() : filtros.get("numter"));
        String Numero = "";
        double Cantidad = 0;
        String Fecha = fecIni;
        int Jugadaperdida = 0;
        String Codpro = "";
        String Fecfin = fecFin;
        String Codemp = "";
        String Codcli = "";
        // Cantidad is 0 and prints as '0.000000' with Locale.ENGLISH.
        String cmd = String.format(Locale.ENGLISH,"exec %s.sr_monitoreo_consulta2 '%s','%s','%s','%s','%s','%s','%s','%f','%s','%d','%s','%s','%s','%s'",
                esquema,
                escaparComillas(Numemp),
                escaparComillas(Codempuse),
                escaparComillas(Numlot),
                escaparComillas(Codgru),
                escaparComillas(Codbanr),
                escaparComillas(Numter),
                Numero,
                Cantidad,
                escaparComillas(Fecha),
                Jugadaperdida,
                Codpro,
                escaparComillas(Fecfin),
                Codemp,
                Codcli
        );
        result = execute(cmd);
        if (result != null) {
            while (result.next()) {

                Jugada tickets = new Jugada();
                tickets.setNumeros(result.getString("numeros").replaceAll(" +", " ").trim());
                tickets.setNumeros2(result.getString("numeros2").replaceAll(" +", " ").trim());
                tickets.setCanjug(result.getDouble("canjug"));
                tickets.setImporte(result.getDouble("importe"));
                tickets.setCodpro(result.getInt("codpro"));
                // The product description despro is stored as the Jugada's type.
                tickets.setTipo(result.getString("despro").replaceAll(" +", " ").trim());
                // If reading canjugtext fails, or the column is NULL so the cleanup chain throws
                // NullPointerException, the catch falls back to the numeric amount as text: a
                // canjug of 3 becomes "3.0".
                try{
                    tickets.setCanjugtext(result.getString("canjugtext").replaceAll(" +", " ").trim());
                } catch (Exception e) {
                    tickets.setCanjugtext(""+result.getDouble("canjug"));
                }

                monitoreos.add(tickets);
            }
            closeConnection();
        } else {
            closeConnection();
        }
        return monitoreos;
    }
    //endregion

    //region generales
    public void requestDatosGenerales(String compania,ArrayList<Jugada> grupos,ArrayList<Jugada> bancas,ArrayList<Jugada> terminales) throws SQLException {
        // Fills three caller-supplied lists (groups, banks, terminals) from a single call to
        // sr_recupera_datos_combobox, which returns several result sets in that order. New entries
        // are appended to whatever the lists already hold. Nothing is returned; when
        // executeStatement gives null, the lists are left untouched.
        Statement statement;
        ResultSet dataResult;
        compania = compania == null || compania.isEmpty() ? DataBaseSqliteSingleton.getGlobarVariableDatos().getCompaniaIniciada() : compania;
        Usuario usuario = DataBaseSqliteSingleton.getGlobarVariableDatos().getUsuarioIniciado();
        open(compania);

        String esquema = DataBaseSqliteSingleton.getGlobarVariableDatos().getEsquema(compania);
        String codempuse = usuario.getCodigo();
        String cmd = String.format(Locale.ENGLISH,"exec %s.sr_recupera_datos_combobox '%s'",
                esquema,
                escaparComillas(codempuse)
        );
        // executeStatement is used instead of execute because reading several result sets needs
        // the Statement itself and its getMoreResults method.
        statement = executeStatement(cmd);
        if (statement != null) {
            // The first result set is read as groups.
            dataResult = statement.getResultSet();
            //recupera los grupos
            while(dataResult.next()){
                Jugada tickets = new Jugada();
                tickets.setNumgru(dataResult.getString("numgru").replaceAll(" +", " ").trim());
                tickets.setDesgru(dataResult.getString("desgru").replaceAll(" +", " ").trim());
                grupos.add(tickets);
            }
            // getMoreResults moves to the next result and returns true only when it is a result
            // set; otherwise this block is skipped and the bank list gets nothing.
            if(statement.getMoreResults()){
                //recupera las bancas
                dataResult = statement.getResultSet();
                while(dataResult.next()){
                    Jugada tickets = new Jugada();
                    tickets.setCodbanr(dataResult.getString("codbanr").replaceAll(" +", " ").trim());
                    tickets.setDesbanr(dataResult.getString("desbanr").replaceAll(" +", " ").trim());
                    // Each bank keeps its group number and each terminal keeps its bank code,
                    // which links banks to groups and terminals to banks.
                    tickets.setNumgru(dataResult.getString("numgru").replaceAll(" +", " ").trim());
                    bancas.add(tickets);
                }
            }
            // The third result set, read as terminals, is only reached after this second move.
            if(statement.getMoreResults()){
                //recupera los terminales
                dataResult = statement.getResultSet();
                while(dataResult.next()){
                    Jugada tickets = new Jugada();
                    tickets.setNumter(dataResult.getString("numter").replaceAll(" +", " ").trim());
                    tickets.setDester(dataResult.getString("dester").replaceAll(" +", " ").trim());
                    tickets.setCodbanr(dataResult.getString("codbanr").replaceAll(" +", " ").trim());
                    terminales.add(tickets);
                }
            }
            // Closing happens after the last result set is read, since the result sets belong to
            // the open statement.
            closeConnection();
        } else {
            closeConnection();
        }
    }
    //endregion

    //region cancelar ticket
    public HashMap<String, String> requestCancelarTicket(String compania, Jugada ticket, Dictionary<String, String> filtros) throws SQLException {
        // Asks sr_cancela_ticket to cancel a ticket identified by bank, number and terminal. The
        // result map holds accion as a decimal string (1 becomes "1") and concepto as the trimmed
        // message from the first row; with no row or a null result from execute, the map is empty.
        // Both return paths give the same map.
        ResultSet result;
        compania = compania == null || compania.isEmpty() ? DataBaseSqliteSingleton.getGlobarVariableDatos().getCompaniaIniciada() : compania;
        HashMap<String, String> myResult = new HashMap<>();
        Usuario usuario = DataBaseSqliteSingleton.getGlobarVariableDatos().getUsuarioIniciado();
        open(compania);

        // Bank code and terminal are trimmed before sending, so ticket must carry non-null values
        // for both; the ticket number is sent as it is.
        String Codbanr = ticket.getCodbanr().trim();
        String Numtic = ticket.getNumtic();
        String Comenta = "";
        // The comment and authorizing user are sent empty, the minute control as 0 and the action
        // as 1.
        int Controlminutos = 0;
        String Codempuse = usuario.getCodigo();
        int Accion = 1;
        String Codempaut = "";
        String Numter = ticket.getNumter().trim();

        String esquema = DataBaseSqliteSingleton.getGlobarVariableDatos().getEsquema(compania);
        String cmd = String.format(Locale.ENGLISH,"exec %s.sr_cancela_ticket '%s','%s','%s','%d','%s','%d','%s','%s'",
                esquema,
                escaparComillas(Codbanr),
                escaparComillas(Numtic),
                Comenta,
                Controlminutos,
                escaparComillas(Codempuse),
                Accion,
                Codempaut,
                escaparComillas(Numter)
        );
        result = execute(cmd);
        if (result != null) {
            if(result.next()){
                myResult.put("accion", ""+result.getInt("accion"));
                // concepto is only trimmed; runs of spaces inside the message are kept, and a NULL
                // message would throw.
                myResult.put("concepto", result.getString("concepto").trim());

            }
            closeConnection();
            return myResult;
        } else {
            closeConnection();
        }
        return myResult;
    }
    //endregion

    //region usuario default movil
    public boolean requestUsuarioDefaultApp(String compania, String token, String user, String clave) throws SQLException {
        // Provisions the app for a user on this device: sends user, password, device id, token and
        // NoToken to UsuarioConfiguracionDefaultApp, builds a Usuario and three Conexion objects
        // from the first row, stores the connections locally and replaces the session held by the
        // singleton. It returns true only when a row was read; with no row or a null result it
        // returns false and the singleton is not changed.
        ResultSet result;
        compania = compania == null || compania.isEmpty() ? DataBaseSqliteSingleton.getGlobarVariableDatos().getCompaniaIniciada() : compania;
        Usuario usuario = new Usuario();
        Conexion conexionLocal = new Conexion();
        Conexion conexionBackUp = new Conexion();
        Conexion conexionFTP = new Conexion();
        // The eight menu flags are kept by index, and the index order must match the setItemMenus
        // calls further down: 0 is ticket sales and 7 is the sales report.
        boolean[] menu = new boolean[8];

        open(compania);

        // NoToken is 1 when the singleton's admin flag is set, otherwise 0.
        int NoToken = DataBaseSqliteSingleton.getGlobarVariableDatos().getIsAmin() ? 1 : 0;

        String esquema =  DataBaseSqliteSingleton.getGlobarVariableDatos().getEsquema(compania);
        String cmd = String.format(Locale.ENGLISH,"exec %s.UsuarioConfiguracionDefaultApp '%s','%s','%s','%s','%d'"
                , esquema
                ,escaparComillas(user)
                ,escaparComillas(clave)
                ,escaparComillas(DataBaseSqliteSingleton.getGlobarVariableDatos().getImei())
                ,escaparComillas(token)
                ,NoToken
        );
        result = execute(cmd);
        if (result != null) {
            if(result.next()){
                // The user code comes from the column codigo here, while iniciarSesion reads
                // codigo_usuario.
                usuario.setCodigo(result.getString("codigo").replaceAll(" +", " ").trim());
                usuario.setUsuario(result.getString("usuario").replaceAll(" +", " ").trim());
                usuario.setNombre(result.getString("nombre").replaceAll(" +", " ").trim());
                usuario.setClave(result.getString("clave").replaceAll(" +", " ").trim());
                usuario.setCodigo_cajero(result.getString("codigo_cajero").replaceAll(" +", " ").trim());
                usuario.setSucursal(result.getString("sucursal").replaceAll(" +", " ").trim());
                // Unlike iniciarSesion, this mapping also reads the admin flag and does not clamp
                // negative grace days. nombreimpresora and the company fields below are stored as
                // returned, without the space cleanup, so they may keep extra spaces or be null.
                usuario.setAdmin(result.getBoolean("admin"));
                usuario.setReimprimir(result.getBoolean("reimprimir"));
                usuario.setCancelar(result.getBoolean("cancelar"));
                usuario.setControl(result.getBoolean("control"));
                usuario.setDiasgracias(result.getInt("diasgracias"));
                usuario.setNotapedido(result.getString("notapedido").replaceAll(" +", " ").trim());
                usuario.setNotacobro(result.getString("notacobro").replaceAll(" +", " ").trim());
                usuario.setTipmonedanac(result.getString("tipmonedanac").replaceAll(" +", " ").trim());
                usuario.setTipmonedaint(result.getString("tipmonedaint").replaceAll(" +", " ").trim());
                usuario.setTipmonedaprecio(result.getString("tipmonedaprecio").replaceAll(" +", " ").trim());
                usuario.setCodbanr(result.getString("codbanr").replaceAll(" +", " ").trim());
                usuario.setNumter(result.getString("numter").replaceAll(" +", " ").trim());
                usuario.setEsquema(result.getString("schema_db").replaceAll(" +", " ").trim());
                usuario.setEncriptar(result.getBoolean("encrypt"));
                usuario.setUsarDosConexion(result.getBoolean("usardosconexion"));
                usuario.setPerimisoLocation(result.getBoolean("gps"));
                usuario.setEnviardatosauto(result.getBoolean("enviadatosauto"));
                usuario.setEliminardatosenviar(result.getBoolean("eliminardatosenviar"));
                usuario.setImpresion(result.getBoolean("imprime"));
                usuario.setCambiaprecio(result.getBoolean("cambiaprecio"));
                usuario.setPantallalock(result.getBoolean("pantallalockenprocesos"));
                usuario.setCompartirticket(result.getBoolean("compartirticket"));
                usuario.setCondicioncontrol(result.getBoolean("condicioncontrol"));
                usuario.setFirmacliente(result.getBoolean("firmacliente"));
                usuario.setCompania(result.getString("compania").replaceAll(" +", " ").trim());
                usuario.setNombrecompania(result.getString("nombrecompania").replaceAll(" +", " ").trim());
                usuario.setCopiacobro(result.getBoolean("copiacobro"));
                usuario.setOferta(result.getBoolean("oferta"));
                usuario.setReseteardatosusuario(result.getBoolean("reseteardatosusuario"));
                usuario.setRelacionfactura(result.getBoolean("relacionfactura"));
                usuario.setNombreimpresora(result.getString("nombreimpresora"));
                usuario.setTipoimpresora(result.getInt("tipoimpresora"));
                usuario.setModificaprecio(result.getBoolean("modificarprecio"));
                usuario.setSeleccionlibrefactura(result.getBoolean("seleccionlibrefactura"));

                // Each menu flag is read from its own column; a NULL column reads as false, which
                // turns that menu item off.
                menu[0] = result.getBoolean("sVentaTickets");
                menu[1] = result.getBoolean("sTarjetas");
                menu[2] = result.getBoolean("sResumen");
                menu[3] = result.getBoolean("sPremios");
                menu[4] = result.getBoolean("sTicketsVendidos");
                menu[5] = result.getBoolean("sTicketsGanadores");
                menu[6] = result.getBoolean("sMonitoreo");
                menu[7] = result.getBoolean("sReporteVentas");

                //compania
                usuario.setEmpresa(result.getString("empresa"));
                usuario.setNumemp(result.getString("numemp"));
                usuario.setRnc(result.getString("rnc"));
                usuario.setDireccion(result.getString("direccion"));
                usuario.setTelefono(result.getString("telefono"));

                // Three connections come from the same row: main, backup and FTP. Each gets local
                // and remote host, port, user, password and database name; for the FTP connection
                // the database field holds ruta_ftp.
                conexionLocal.setHostLocal(result.getString("hostlocal"));
                conexionLocal.setHostRemoto(result.getString("hostremoto"));
                conexionLocal.setPuerto(result.getString("puerto"));
                conexionLocal.setUser(result.getString("userdb"));
                conexionLocal.setPassword(result.getString("passworddb"));
                conexionLocal.setDatabase(result.getString("databasename"));

                conexionBackUp.setHostLocal(result.getString("hostlocal_backup"));
                conexionBackUp.setHostRemoto(result.getString("hostremoto_backup"));
                conexionBackUp.setPuerto(result.getString("puerto_backup"));
                conexionBackUp.setUser(result.getString("userdb_backup"));
                conexionBackUp.setPassword(result.getString("passworddb_backup"));
                conexionBackUp.setDatabase(result.getString("databasename_backup"));

                conexionFTP.setHostLocal(result.getString("hostlocal_ftp"));
                conexionFTP.setHostRemoto(result.getString("hostremoto_ftp"));
                conexionFTP.setPuerto(result.getString("puerto_ftp"));
                conexionFTP.setUser(result.getString("user_ftp"));
                conexionFTP.setPassword(result.getString("password_ftp"));
                conexionFTP.setDatabase(result.getString("ruta_ftp"));

                // The local connection store is opened here and closed only after all singleton
                // updates below.
                ConexionesDataSource conexionesDataSource = new ConexionesDataSource(getContext());
                conexionesDataSource.open();

                // Each connection is tagged with the company code and name from the row and the
                // fixed name local, backup or ftp before it is inserted.
                conexionLocal.setCompania(usuario.getCompania());
                conexionLocal.setNombrecompania(usuario.getNombrecompania());
                conexionLocal.setNombre("local");
                conexionesDataSource.insertarConexion(conexionLocal);

                conexionBackUp.setCompania(usuario.getCompania());
                conexionBackUp.setNombrecompania(usuario.getNombrecompania());
                conexionBackUp.setNombre("backup");
                conexionesDataSource.insertarConexion(conexionBackUp);

                conexionFTP.setCompania(usuario.getCompania());
                conexionFTP.setNombrecompania(usuario.getNombrecompania());
                conexionFTP.setNombre("ftp");
                conexionesDataSource.insertarConexion(conexionFTP);

                // limpiarDatos runs before any setter below, so the new user and settings are
                // written after it and nothing it does can undo them.
                DataBaseSqliteSingleton.getGlobarVariableDatos().limpiarDatos();
                DataBaseSqliteSingleton.getGlobarVariableDatos().setUsuarioIniciado(usuario);
                // Settings that take usuario.getCompania() as a second argument are stored per
                // company; the others are single values.
                DataBaseSqliteSingleton.getGlobarVariableDatos().setEsquema(usuario.getEsquema(),usuario.getCompania());
                DataBaseSqliteSingleton.getGlobarVariableDatos().setEncriptar(usuario.isEncriptar(),usuario.getCompania());
                DataBaseSqliteSingleton.getGlobarVariableDatos().setUsarDosConexion(usuario.isUsarDosConexion(),usuario.getCompania());
                DataBaseSqliteSingleton.getGlobarVariableDatos().setPermisoLocation(usuario.isPerimisoLocation(),usuario.getCompania());
                DataBaseSqliteSingleton.getGlobarVariableDatos().setEnviarDatosAuto(usuario.isEnviardatosauto(),usuario.getCompania());
                DataBaseSqliteSingleton.getGlobarVariableDatos().setElminarDatosEnviar(usuario.isEliminardatosenviar(),usuario.getCompania());
                DataBaseSqliteSingleton.getGlobarVariableDatos().setImpresion(usuario.isImpresion());
                DataBaseSqliteSingleton.getGlobarVariableDatos().setCambiaPrecio(usuario.isCambiaprecio());
                DataBaseSqliteSingleton.getGlobarVariableDatos().setisPantallaLock(usuario.isPantallalock());
                DataBaseSqliteSingleton.getGlobarVariableDatos().setCompartirTicket(usuario.isCompartirticket());
                DataBaseSqliteSingleton.getGlobarVariableDatos().setCondicionControl(usuario.isCondicioncontrol());
                DataBaseSqliteSingleton.getGlobarVariableDatos().setFirmaCliente(usuario.isFirmacliente());
                // The local connection becomes the singleton's company connection, and the company
                // code and name from the row become the started company.
                DataBaseSqliteSingleton.getGlobarVariableDatos().setCompania(conexionLocal);
                DataBaseSqliteSingleton.getGlobarVariableDatos().setCompaniaIniciada(usuario.getCompania());
                DataBaseSqliteSingleton.getGlobarVariableDatos().setNombreCompaniaIniciada(usuario.getNombrecompania());
                DataBaseSqliteSingleton.getGlobarVariableDatos().setCopiaCobro(usuario.isCopiacobro());
                DataBaseSqliteSingleton.getGlobarVariableDatos().setOferta(usuario.isOferta());
                DataBaseSqliteSingleton.getGlobarVariableDatos().setResetearDatosUsuario(usuario.isReseteardatosusuario(),usuario.getCompania());
                DataBaseSqliteSingleton.getGlobarVariableDatos().setRelacionFactura(usuario.isRelacionfactura());
                DataBaseSqliteSingleton.getGlobarVariableDatos().setNombreImpresora(usuario.getNombreimpresora());
                DataBaseSqliteSingleton.getGlobarVariableDatos().setTipoImpresora(usuario.getTipoimpresora());
                DataBaseSqliteSingleton.getGlobarVariableDatos().setModificarPrecio(usuario.isModificaprecio());
                DataBaseSqliteSingleton.getGlobarVariableDatos().setSeleccionLibreFactura(usuario.isSeleccionlibrefactura());
                // Each menu flag is stored against its menu item id from R.id, in the same order
                // the flags were read.
                DataBaseSqliteSingleton.getGlobarVariableDatos().setItemMenus(R.id.sVentaTickets, menu[0]);
                DataBaseSqliteSingleton.getGlobarVariableDatos().setItemMenus(R.id.sTarjetas, menu[1]);
                DataBaseSqliteSingleton.getGlobarVariableDatos().setItemMenus(R.id.sResumen, menu[2]);
                DataBaseSqliteSingleton.getGlobarVariableDatos().setItemMenus(R.id.sPremios, menu[3]);
                DataBaseSqliteSingleton.getGlobarVariableDatos().setItemMenus(R.id.sTicketsVendidos, menu[4]);
                DataBaseSqliteSingleton.getGlobarVariableDatos().setItemMenus(R.id.sTicketsGanadores, menu[5]);
                DataBaseSqliteSingleton.getGlobarVariableDatos().setItemMenus(R.id.sMonitoreo, menu[6]);
                DataBaseSqliteSingleton.getGlobarVariableDatos().setItemMenus(R.id.sReporteVentas, menu[7]);

                // The local store is closed before the remote connection, and both before
                // returning true.
                conexionesDataSource.close();
                closeConnection();
                return true;
            }
        } else {
            closeConnection();
        }
        return false;
    }
    //endregion

    //region loterias ticket
    public ArrayList<Loteria> requestLoteriasTicket(String compania, String numtic) throws SQLException {
        // Lists the lotteries on one ticket of the logged-in user's bank and terminal through
        // LoteriasTicket. The ticket number is trimmed, so numtic must not be null. Only number,
        // description and draw are filled for each lottery.
        compania = compania == null || compania.isEmpty() ? DataBaseSqliteSingleton.getGlobarVariableDatos().getCompaniaIniciada() : compania;
        Usuario usuario = DataBaseSqliteSingleton.getGlobarVariableDatos().getUsuarioIniciado();
        ArrayList<Loteria> loterias = new ArrayList<>();
        ResultSet result;

        String Codbanr = usuario.getCodbanr();
        String Numter = usuario.getNumter();
        String Numtic = numtic.trim();

        String esquema = DataBaseSqliteSingleton.getGlobarVariableDatos().getEsquema(compania);
        // Unlike the other methods, the command is formatted before open is called; execute still
        // runs only after open.
        String cmd = String.format(Locale.ENGLISH, "exec %s.LoteriasTicket '%s','%s','%s'"
                ,esquema
                ,escaparComillas(Codbanr)
                ,escaparComillas(Numter)
                ,escaparComillas(Numtic));

        open(compania);
        result = execute(cmd);
        if(result != null){
            while (result.next()) {
                Loteria loteria = new Loteria();
                loteria.setNumlot(result.getString("numlot").replaceAll(" +", " ").trim());
                loteria.setDeslot(result.getString("deslot").replaceAll(" +", " ").trim());
                loteria.setNumsor(result.getString("numsor").replaceAll(" +", " ").trim());

                loterias.add(loteria);
            }
            closeConnection();
        }else{
            closeConnection();
        }
        return loterias;
    }
    //endregion

    //region ubicacion
    public int requestAutorizacion(String idMobil, String CodigoUsuario, String compania) throws SQLException {
        // Sends the device id and a user code to sistcobros_actualiza and returns the estado from
        // the first row, or 0 when no row comes back.
        ResultSet result;
        int resul = 0;
        compania = compania == null || compania.isEmpty() ? DataBaseSqliteSingleton.getGlobarVariableDatos().getCompaniaIniciada() : compania;
        open(compania);

        String esquema = DataBaseSqliteSingleton.getGlobarVariableDatos().getEsquema(compania);
        String getcodigoCodigoUser = DataBaseSqliteSingleton.getGlobarVariableDatos().getCodigoUserForGPS(compania);
        // The code stored for GPS for this company is preferred; only when it is empty does the
        // CodigoUsuario argument get sent. getCodigoUserForGPS must not return null, because
        // isEmpty is called on it.
        getcodigoCodigoUser = !getcodigoCodigoUser.isEmpty() ? DataBaseSqliteSingleton.getGlobarVariableDatos().getCodigoUserForGPS(compania) : CodigoUsuario;
        // The command has two spaces before the first argument; SQL Server ignores the extra
        // whitespace.
        String cmd = String.format(Locale.ENGLISH, "exec %s.sistcobros_actualiza  '%s', '%s'", esquema, escaparComillas(idMobil), escaparComillas(getcodigoCodigoUser));
        result = execute(cmd);
        if(result.next()){
                // estado is read with getInt, so a NULL value also yields 0.
                resul = result.getInt("estado");
            closeConnection();
        }else{
            closeConnection();
        }
        return resul;
    }
    //endregion

}
