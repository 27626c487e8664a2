/*
 * Stand-in for the company's SQL Server (stubs/sqlserver): starts the TDS listener on a port with a fresh store.
 * Not part of the app; it replaces the server that can't be had here. Run alone: ServidorSql [port] (default 1433).
 */
package sqlserver;

import java.io.IOException;

public class ServidorSql {

    private final Almacen almacen;
    private final ServidorTds servidor;

    private ServidorSql(Almacen almacen, ServidorTds servidor) {
        this.almacen = almacen;
        this.servidor = servidor;
    }

    public static ServidorSql iniciar(int puerto) throws IOException {
        Almacen almacen = new Almacen();
        ServidorTds servidor = new ServidorTds(puerto, almacen);
        servidor.iniciar();
        return new ServidorSql(almacen, servidor);
    }

    public int getPuerto() {
        return servidor.getPuerto();
    }

    public Almacen getAlmacen() {
        return almacen;
    }

    public void detener() {
        servidor.detener();
    }

    public static void main(String[] args) throws IOException, InterruptedException {
        ServidorSql servidor = iniciar(args.length > 0 ? Integer.parseInt(args[0]) : 1433);
        System.out.println("SQL Server stand-in listening on port " + servidor.getPuerto());
        // The listener's threads are daemons: this one keeps the program up.
        Thread.currentThread().join();
    }
}
