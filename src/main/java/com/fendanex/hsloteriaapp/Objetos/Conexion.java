package com.fendanex.hsloteriaapp.Objetos;

/**
 * One stored connection, a row of ConexionesDataSource: the "local" SQL Server, its "backup" and
 * the "ftp" server of a company. For "ftp" the database field holds the remote folder.
 */
public class Conexion {

    private String nombre;//local, backup o ftp
    private String hostLocal;
    private String hostRemoto;
    private String puerto;
    private String database;
    private String user;
    private String password;
    private String compania;//Codigo de la compania
    private String nombrecompania;

    public Conexion(){

    }

    public String getNombre() {
        return nombre;
    }

    public void setNombre(String nombre) {
        this.nombre = nombre;
    }

    public String getHostLocal() {
        return hostLocal;
    }

    public void setHostLocal(String hostLocal) {
        this.hostLocal = hostLocal;
    }

    public String getHostRemoto() {
        return hostRemoto;
    }

    public void setHostRemoto(String hostRemoto) {
        this.hostRemoto = hostRemoto;
    }

    public String getPuerto() {
        return puerto;
    }

    public void setPuerto(String puerto) {
        this.puerto = puerto;
    }

    public String getDatabase() {
        return database;
    }

    public void setDatabase(String database) {
        this.database = database;
    }

    public String getUser() {
        return user;
    }

    public void setUser(String user) {
        this.user = user;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getCompania() {
        return compania;
    }

    public void setCompania(String compania) {
        this.compania = compania;
    }

    public String getNombrecompania() {
        return nombrecompania;
    }

    public void setNombrecompania(String nombrecompania) {
        this.nombrecompania = nombrecompania;
    }

}
