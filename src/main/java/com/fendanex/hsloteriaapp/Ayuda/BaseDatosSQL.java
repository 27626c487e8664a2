/*
 * Opens a jTDS JDBC connection to SQL Server with the host, port, database and credentials that
 * ConexionesDataSource stores for each company, then runs SQL on it. open builds the URL, probes
 * the host with a TCP connect, and only then asks DriverManager for a connection, which it keeps
 * in this instance. GenerarStringConexion writes the chosen host and port into the static
 * DATABASE_ADDR and DATABASE_PORT, and serverAvailable probes whatever those fields hold. So each
 * URL must be built before the probe that should test it.
 */
package com.fendanex.hsloteriaapp.Ayuda;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.StrictMode;

import com.fendanex.hsloteriaapp.DataSource.ConexionesDataSource;
import com.fendanex.hsloteriaapp.Objetos.Conexion;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

public class BaseDatosSQL {

    /**
     * 60500 ms, about 60.5 seconds, is the wait for both the socket connect and the reachability
     * check.
     */
    public static final int TIMEOUT_MS = 60500;

    /**
     * Overwritten by GenerarStringConexion; these defaults matter only if serverAvailable runs
     * before any URL is built.
     */
    public static String DATABASE_ADDR = "10.0.2.2";
    public static String DATABASE_PORT = "1433";

    private Connection connection = null;

    private String serverName = "192.168.1.19:1433"; //your server name or ip here
    private String portNumber = "31164"; //default:1433. enter your port number here
    private String databaseName = "demodb"; //your database name here
    private String userName = "sa"; //sql server user access
    private String password = "YOUR_PASSWORD"; //sql server password

    private final String url = "jdbc:sqlserver://";
    private final String selectMethod = "Direct"; //cursor

    private Context context;

    public BaseDatosSQL(Context context){
        this.context = context;
    }

    public Context getContext(){
        return this.context;
    }

    public static String GenerarStringConexion(int tipoconexionString, Context ctx, String tipoConexion, String compania) {

        String nombreCompaniaIniciada= "";
        if (compania == null || compania.isEmpty()){
            GlobarVariableDatos globarVariableDatos = ((GlobarVariableDatos) ctx.getApplicationContext());
            nombreCompaniaIniciada = globarVariableDatos.getCompaniaIniciada();
        } else{
            nombreCompaniaIniciada = compania;
        }

        ConexionesDataSource conexionesDataSource = new ConexionesDataSource(ctx);
        conexionesDataSource.open();
        Conexion conexion = conexionesDataSource.getConexion(tipoConexion,nombreCompaniaIniciada);
        conexionesDataSource.close();

        String ServerLocal = conexion.getHostLocal();
        String ServerRemoto = conexion.getHostRemoto();
        String Puerto = conexion.getPuerto();
        String BaseDatos = conexion.getDatabase();
        String Usuario = conexion.getUser();
        String Password = conexion.getPassword();

        String Server="";
        switch (tipoconexionString) {
            case 0:
                Server = ServerLocal;
                break;
            case 1:
                Server = ServerRemoto;
                break;
        }

        // serverAvailable takes no arguments and probes these static fields, so they must match
        // the URL just built.
        DATABASE_ADDR = Server;
        DATABASE_PORT = Puerto;

        return "jdbc:jtds:sqlserver://" + Server + ":" + Puerto + ";databaseName=" + BaseDatos + ";user=" + Usuario + ";password=" + Password + ";";
    }

    //Local=0 Remoto=1
    private String getConnectionUrl(String tipoConexion,String compania){

        // The company name picks the SharedPreferences file "Config" + company. Its
        // tipoconexionString entry, 0 when absent, selects the local or remote host.
        String nombreCompaniaIniciada= "";
        if (compania == null || compania.isEmpty()){
            GlobarVariableDatos globarVariableDatos = ((GlobarVariableDatos) getContext().getApplicationContext());
            nombreCompaniaIniciada = globarVariableDatos.getCompaniaIniciada();
        } else{
            nombreCompaniaIniciada = compania;
        }

        SharedPreferences preferencename = getContext().getSharedPreferences("Config" + nombreCompaniaIniciada , Context.MODE_PRIVATE);
        int tipoConexionString = preferencename.getInt("tipoconexionString", 0);

        return GenerarStringConexion(tipoConexionString, getContext(), tipoConexion, nombreCompaniaIniciada);
    }

    public void open(String compania){
        // This overload always uses the "local" connection record.
        String string_conexion = getConnectionUrl("local",compania);
        connection = CONN(string_conexion);
    }

    //TipoConexion, p. ej. "local"
    public void open(String tipoConexion, String compania){
        String string_conexion = getConnectionUrl(tipoConexion,compania);
        connection = CONN(string_conexion);
    }

    private Connection CONN(String conexionString)
    {
        // permitAll lets the socket probe and the JDBC login run on the calling thread, even the
        // main thread, where StrictMode would otherwise reject network access.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);

        Connection conn = null;

        // An unreachable host gives a null connection after up to TIMEOUT_MS of waiting, and the
        // driver is never loaded.
        if(!serverAvailable()){
            conn = null;
        }else {
            try {
                Class.forName("net.sourceforge.jtds.jdbc.Driver");
                conn = DriverManager.getConnection(conexionString);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return conn;
    }

    public ResultSet execute(String sql) throws SQLException {
        ResultSet rs = null;
        // Returns null for blank SQL or when open got no connection, so callers must check for
        // null. A null sql throws NullPointerException at trim.
        if(sql.trim().length() > 0 && connection != null) {
            //when we query, create the statement, setting the cursor type
            Statement st = connection.createStatement();
            //store the result in a result set
            rs = st.executeQuery(sql);
        }

        return rs;
    }

    public Statement executeStatement(String sql) throws SQLException {

        Statement st = null;
        // The executed Statement is returned so the caller can read its results or update count
        // and then close it. It is null under the same conditions as execute.
        if(sql.trim().length() > 0 && connection != null) {

            st = connection.createStatement();
            st.execute(sql);
        }

        return st;

    }

    public void closeConnection(){
        //CLOSE THE CONNECTION
        try {
            if(connection != null)
                connection.close();
            // Nulled so that execute and executeStatement return null after closing.
            connection = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static boolean serverAvailable() {
        // parseInt runs outside the try, so a non-numeric DATABASE_PORT throws
        // NumberFormatException to the caller instead of returning false.
        SocketAddress sockaddr = new InetSocketAddress(DATABASE_ADDR, Integer.parseInt(DATABASE_PORT));
        Socket sock = new Socket();

        boolean serverFinded = false;

        try {
            // Any connect failure or timeout counts as unavailable; the finally block closes the
            // socket either way.
            sock.connect(sockaddr, TIMEOUT_MS);
            serverFinded = true;
        }catch(Exception ex){
            ex.printStackTrace();
            serverFinded = false;
        }finally{
            try{
                sock.close();
            }catch(Exception ex2){
                ex2.printStackTrace();
            }
        }

        return serverFinded;
    }

    public static boolean serverAvailable2(){
        boolean serverFinded = false;
        try {
            InetAddress address = InetAddress.getByName(DATABASE_ADDR);
            // Unlike serverAvailable, this tests whether the host is reachable, not whether the
            // SQL port accepts connections.
            serverFinded = address.isReachable(TIMEOUT_MS);
        }catch (IOException ex2){
            ex2.printStackTrace();
            serverFinded = false;
        }
        return serverFinded;
    }
}
