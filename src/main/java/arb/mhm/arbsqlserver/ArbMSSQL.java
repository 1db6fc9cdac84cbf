/*
 * Sets up the JDBC base for SQL Server. The URL carries only host and port; the database and
 * options go into the connection properties.
 */
package arb.mhm.arbsqlserver;

import android.content.Context;

/** Microsoft SQL Server over JDBC with Microsoft's driver; port 0 means 1433, timeout in milliseconds. */
public class ArbMSSQL extends ArbSQLJdbc {

    public ArbMSSQL(Context activity, String server, String database, String username, String password, int port, int timeout) {
        super("ArbMSSQL", "com.microsoft.sqlserver.jdbc.SQLServerDriver",
                "jdbc:sqlserver://" + server + ":" + (port == 0 ? 1433 : port), username, password);
        info.setProperty("databaseName", database);
        info.setProperty("encrypt", "false");
        if (timeout > 0) {
            // loginTimeout is in seconds and socketTimeout in milliseconds, so 5000 gives 5 and
            // 5000; anything under 2000 gives 1 second.
            info.setProperty("loginTimeout", Integer.toString(Math.max(1, timeout / 1000)));
            info.setProperty("socketTimeout", Integer.toString(timeout));
        }
    }
}
