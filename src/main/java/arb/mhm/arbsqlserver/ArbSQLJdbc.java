/*
 * Holds one JDBC connection built from the driver class, URL and properties a subclass gives. User
 * and password go into the same properties object the subclass then extends. open loads the
 * driver, connects and sets isContact; failures are logged when isMesError is set rather than
 * thrown. con stays null until open succeeds.
 */
package arb.mhm.arbsqlserver;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.Properties;

/** What ArbMySQL and ArbMSSQL share: one JDBC connection to the URL, driver and properties they give. */
public abstract class ArbSQLJdbc {
    public Connection con;
    public boolean isContact = false;
    public boolean isMesError = true;
    protected final Properties info = new Properties();
    private final String url;
    private final String driver;
    private final String name;

    protected ArbSQLJdbc(String name, String driver, String url, String username, String password) {
        this.name = name;
        this.driver = driver;
        this.url = url;
        info.setProperty("user", username);
        info.setProperty("password", password);
    }

    public boolean open() {
        try {
            // Loading the class registers the driver with DriverManager before a connection is
            // requested.
            Class.forName(driver);
            con = DriverManager.getConnection(url, info);
            isContact = true;
        } catch (Exception ex) {
            if (isMesError)
                ArbSQLGlobal.addError(name + "001", ex, false);
            isContact = false;
        }
        return isContact;
    }

    public void execSQL(String sql) throws Exception {
        // try-with-resources closes the statement even when execute throws; the exception still
        // reaches the caller.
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
            // Cleared before closing, so isContact ends false even if close throws.
            isContact = false;
            if (con != null)
                con.close();
        } catch (Exception ex) {
            if (isMesError)
                ArbSQLGlobal.addError(name + "002", ex, false);
        }
    }
}
