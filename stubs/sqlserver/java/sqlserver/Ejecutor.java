/*
 * Stand-in for the company's SQL Server (stubs/sqlserver): what the TDS listener hands each SQL batch to.
 * Not part of the app; it replaces the server that can't be had here.
 */
package sqlserver;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;

public interface Ejecutor {

    /** Runs one SQL batch as the app sends it; one ResultSet per result, none for a statement without rows. */
    List<ResultSet> ejecutar(String lote) throws SQLException;
}
