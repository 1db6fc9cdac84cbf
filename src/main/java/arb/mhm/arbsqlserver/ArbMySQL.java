package arb.mhm.arbsqlserver;

import android.content.Context;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.Properties;

/** MySQL / MariaDB over JDBC with MySQL Connector/J; port 0 means 3306, timeout in milliseconds. */
public class ArbMySQL {
    public Connection con;
    public boolean isContact = false;
    public boolean isMesError = true;
    private final String url;
    private final Properties info = new Properties();

    public ArbMySQL(Context activity, String server, String database, String username, String password, int port, int timeout) {
        url = "jdbc:mysql://" + server + ":" + (port == 0 ? 3306 : port) + "/" + database;
        info.setProperty("user", username);
        info.setProperty("password", password);
        info.setProperty("characterEncoding", "UTF-8");
        if (timeout > 0) {
            info.setProperty("connectTimeout", Integer.toString(timeout));
            info.setProperty("socketTimeout", Integer.toString(timeout));
        }
    }

    public boolean open() {
        try {
            Class.forName("com.mysql.cj.jdbc.Driver");
            con = DriverManager.getConnection(url, info);
            isContact = true;
        } catch (Exception ex) {
            if (isMesError)
                ArbSQLGlobal.addError("ArbMySQL001", ex, false);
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
                ArbSQLGlobal.addError("ArbMySQL002", ex, false);
        }
    }
}
