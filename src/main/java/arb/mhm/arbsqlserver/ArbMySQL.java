package arb.mhm.arbsqlserver;

import android.content.Context;

/** MySQL / MariaDB over JDBC with MySQL Connector/J; port 0 means 3306, timeout in milliseconds. */
public class ArbMySQL extends ArbSQLJdbc {

    public ArbMySQL(Context activity, String server, String database, String username, String password, int port, int timeout) {
        super("ArbMySQL", "com.mysql.cj.jdbc.Driver",
                "jdbc:mysql://" + server + ":" + (port == 0 ? 3306 : port) + "/" + database, username, password);
        info.setProperty("characterEncoding", "UTF-8");
        // Both are milliseconds; a timeout of 0 or less leaves the driver defaults.
        if (timeout > 0) {
            info.setProperty("connectTimeout", Integer.toString(timeout));
            info.setProperty("socketTimeout", Integer.toString(timeout));
        }
    }
}
