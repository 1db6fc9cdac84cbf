/*
 * Wraps one compiled statement for whichever database type a connection uses, so callers bind and
 * execute without knowing the backend. The constructor fills exactly one of the three fields by
 * type and leaves the others null. Every method then tests them in the same order: SQLite first,
 * then JDBC, then the client statement, which serves both the socket client and the web endpoint.
 * Memory, or any other type, makes the constructor throw.
 */
package arb.mhm.arbsqlserver;

import android.database.sqlite.SQLiteStatement;
import android.graphics.Bitmap;

import arb.mhm.arbsqlserver.ArbSQLClass.TypeSQL;

import java.io.ByteArrayOutputStream;
import java.sql.PreparedStatement;

/** A compiled statement on the connection of the type: SQLiteStatement, JDBC PreparedStatement or ArbStatement. */
public class ArbDbStatement {
    private SQLiteStatement statementLite;
    private PreparedStatement statementJdbc;
    private ArbStatement statementClient;

    public ArbDbStatement(TypeSQL typeSQL, ArbSQLite sqlite, ArbMySQL mysql, ArbMSSQL mssql, ArbSQLClient sqlClient, ArbSQLUrl webSQL, String sql) throws Exception {
        if (typeSQL == TypeSQL.SQLite2) {
            // Only the connection matching the type is read, so the others may be null.
            statementLite = sqlite.con.compileStatement(sql);
        } else if (typeSQL == TypeSQL.ClientSQL) {
            statementClient = sqlClient.compileStatement(sql);
        } else if (typeSQL == TypeSQL.Web) {
            statementClient = new ArbStatement(webSQL, sql);
        } else if (typeSQL == TypeSQL.MySQL) {
            statementJdbc = mysql.con.prepareStatement(sql);
        } else if (typeSQL == TypeSQL.MSSQL) {
            statementJdbc = mssql.con.prepareStatement(sql);
        } else {
            throw new Exception("ArbDbStatement: no statement for " + typeSQL);
        }
    }

    public void bindStr(int index, String value) throws Exception {
        if (statementLite != null) {
            // SQLite's bindString rejects null, so null is bound as an SQL NULL; the JDBC path
            // hands null straight to setString.
            if (value == null) statementLite.bindNull(index);
            else statementLite.bindString(index, value);
        } else if (statementJdbc != null) {
            statementJdbc.setString(index, value);
        } else {
            statementClient.bindStr(index, value);
        }
    }

    public void bindInt(int index, int value) throws Exception {
        // SQLite has no int binding; the value widens to long.
        if (statementLite != null) statementLite.bindLong(index, value);
        else if (statementJdbc != null) statementJdbc.setInt(index, value);
        else statementClient.bindInt(index, value);
    }

    public void bindDouble(int index, double value) throws Exception {
        if (statementLite != null) statementLite.bindDouble(index, value);
        else if (statementJdbc != null) statementJdbc.setDouble(index, value);
        else statementClient.bindDouble(index, value);
    }

    /** The bitmap is stored as PNG bytes (ArbDbCursor.getBitmap decodes them). */
    public void bindBitmap(int index, Bitmap value) throws Exception {
        // The client statement receives the bitmap itself and does its own encoding.
        if (statementClient != null) {
            statementClient.bindBitmap(index, value);
            return;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // PNG is lossless, so the quality of 100 has no effect on the bytes.
        value.compress(Bitmap.CompressFormat.PNG, 100, out);
        if (statementLite != null) statementLite.bindBlob(index, out.toByteArray());
        else statementJdbc.setBytes(index, out.toByteArray());
    }

    public void executeInsert() throws Exception {
        // JDBC has no separate insert call, so the insert runs through executeUpdate; the row id
        // SQLite returns is not passed on.
        if (statementLite != null) statementLite.executeInsert();
        else if (statementJdbc != null) statementJdbc.executeUpdate();
        else statementClient.executeInsert();
    }

    public void executeUpdate() throws Exception {
        if (statementLite != null) statementLite.executeUpdateDelete();
        else if (statementJdbc != null) statementJdbc.executeUpdate();
        else statementClient.executeUpdate();
    }
}
