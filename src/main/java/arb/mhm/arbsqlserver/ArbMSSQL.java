package arb.mhm.arbsqlserver;

import android.content.Context;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.Properties;

/** Microsoft SQL Server over JDBC with Microsoft's driver; port 0 means 1433, timeout in milliseconds. */
public class ArbMSSQL {
    public Connection con;
    public boolean isContact = false;
    public boolean isMesError = true;
    private final String url;
    private final Properties info = new Properties();

    public ArbMSSQL(Context activity, String server, String database, String username, String password, int port, int timeout) {
        url = "jdbc:sqlserver://" + server + ":" + (port == 0 ? 1433 : port);
        info.setProperty("databaseName", database);
        info.setProperty("user", username);
        info.setProperty("password", password);
        info.setProperty("encrypt", "false");
        if (timeout > 0) {
            info.setProperty("loginTimeout", Integer.toString(Math.max(1, timeout / 1000)));
            info.setProperty("socketTimeout", Integer.toString(timeout));
        }
    }

    public boolean open() {
        try {
            Class.forName("com.microsoft.sqlserver.jdbc.SQLServerDriver");
            con = DriverManager.getConnection(url, info);
            isContact = true;
        } catch (Exception ex) {
            if (isMesError)
                ArbSQLGlobal.addError("ArbMSSQL001", ex, false);
            isContact = false;
        }
        return isContact;
    }

    public void execSQL(String sql) throws Exception {
        try (Statement st = con.createStatement()) {
            st.execute(sql);
        }
    }

    public boolean isClosed() throws Exception {
        return con == null || con.isClosed();
    }

    public boolean reconnect() {
        return open();
    }

    public void closeClient() {
        try {
            isContact = false;
            if (con != null)
                con.close();
        } catch (Exception ex) {
            if (isMesError)
                ArbSQLGlobal.addError("ArbMSSQL002", ex, false);
        }
    }
}
