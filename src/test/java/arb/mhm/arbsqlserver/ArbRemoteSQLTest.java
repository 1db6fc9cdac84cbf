/*
 * Tests ArbDbSQL against remote servers: a live MySQL server set by system properties, an MSSQL
 * address where nothing listens, and the Web type through a local WebSqlServer that forwards to
 * the same MySQL host. Both helpers build a TConnection from these properties. Each test opens a
 * connection, runs statements, transactions and queries, and checks the results. It then checks
 * that open fails with a wrong password or a stopped server.
 */
package arb.mhm.arbsqlserver;

import static org.junit.Assert.*;

import android.content.Context;
import android.graphics.Bitmap;

import arb.mhm.arbsqlserver.ArbSQLClass.TConnection;
import arb.mhm.arbsqlserver.ArbSQLClass.TypeField;
import arb.mhm.arbsqlserver.ArbSQLClass.TypeSQL;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import websql.WebSqlServer;

@RunWith(RobolectricTestRunner.class)
public class ArbRemoteSQLTest {
    private final Context ctx = RuntimeEnvironment.getApplication();

    /**
     * Reads the system property "mysql." plus key, so running with -Dmysql.host=... overrides the
     * built-in default, which is returned whenever the property is unset.
     */
    private static String prop(String key, String def) {
        return System.getProperty("mysql." + key, def);
    }

    /**
     * The type is passed to TConnection by its ordinal. The password is passed through
     * ArbSQLGlobal.encrypt before it is stored, so callers give the plain text.
     */
    private static TConnection connection(TypeSQL type, String server, int port, String password) {
        TConnection c = new TConnection(type.ordinal());
        c.server = server;
        c.port = port;
        c.username = prop("user", "arb");
        c.password = ArbSQLGlobal.encrypt(password);
        c.database = prop("database", "arbtest");
        c.timeout = 5000;
        c.fileName = "sql.php";
        return c;
    }

    private static TConnection mysql(TypeSQL type, String password) {
        // A non-numeric "mysql.port" makes Integer.parseInt throw before any connection is tried.
        return connection(type, prop("host", "127.0.0.1"), Integer.parseInt(prop("port", "3306")), password);
    }

    @Test
    public void mysql() throws Exception {
        ArbDbSQL db = new ArbDbSQL(ctx, mysql(TypeSQL.MySQL, prop("password", "arb")), true);
        assertTrue(db.open());
        db.execSQL("drop table if exists arb_my");
        db.execSQL("create table arb_my (id int, name varchar(50), price double)");
        assertTrue(db.checkTableExists("arb_my", "arb_my"));
        ArbDbStatement st = db.compileStatement("insert into arb_my values (?, ?, ?)");
        st.bindInt(1, 1);
        st.bindStr(2, "a");
        st.bindDouble(3, 1.5);
        st.executeInsert();
        // The first transaction is rolled back and discards id 2; the second is committed and
        // keeps id 3, so the table holds ids 1 and 3.
        db.transactionBegin();
        db.execSQL("insert into arb_my (id) values (2)");
        db.transactionRollback();
        db.transactionBegin();
        db.execSQL("insert into arb_my (id) values (3)");
        db.transactionSuccess();
        ArbDbCursor cur = db.rawQuery("select id, name, price from arb_my order by id");
        // Two rows: the bound insert of id 1 plus the committed id 3.
        assertEquals(2, cur.getCountRow());
        // Column indexes start at zero here, so index 1 is the second selected column.
        assertEquals("name", cur.getColumnName(1));
        assertEquals(TypeField.Integer, cur.getFieldType("id"));
        assertEquals(TypeField.Double, cur.getFieldType("price"));
        // The cursor is read before any move, so rawQuery leaves it on the first row (id 1, price
        // 1.5); the next move reaches id 3.
        assertEquals(1.5, cur.getDouble("price"), 0);
        cur.moveToNext();
        assertEquals(3, cur.getInt("id"));
        cur.close();
        db.close();
        // A wrong password makes open return false rather than throw.
        assertFalse(new ArbDbSQL(ctx, mysql(TypeSQL.MySQL, "wrong"), true).open());
    }

    @Test
    public void mssqlWithoutServer() throws Exception {
        // freePort returns a port that was just released, so nothing accepts the connection; open
        // fails and isContact stays false.
        ArbDbSQL db = new ArbDbSQL(ctx, connection(TypeSQL.MSSQL, "127.0.0.1", ArbSQLServerTest.freePort(), "x"), true);
        assertFalse(db.open());
        assertFalse(db.isContact());
    }

    @Test
    public void web() throws Exception {
        File folder = Files.createTempDirectory("websql").toFile();
        // Port 0 lets the server pick a free port, read back by getPort. It forwards to the MySQL
        // host and port, and uploaded files land under the temporary folder.
        WebSqlServer server = new WebSqlServer(0, prop("host", "127.0.0.1"), Integer.parseInt(prop("port", "3306")), folder);
        server.start();
        TConnection c = connection(TypeSQL.Web, "127.0.0.1", server.getPort(), prop("password", "arb"));
        ArbDbSQL db = new ArbDbSQL(ctx, c, true);
        assertTrue(db.open());
        db.execSQL("drop table if exists arb_web");
        db.execSQL("create table arb_web (id int, name varchar(50))");
        ArbDbStatement st = db.compileStatement("insert into arb_web values (?, ?)");
        st.bindInt(1, 1);
        // The value holds a comma, a semicolon and a newline, so the read-back checks that these
        // survive the web transport intact.
        st.bindStr(2, "a,b;c\nd");
        st.executeInsert();
        assertEquals("a,b;c\nd", db.getValue("arb_web", "name", "id = 1", ""));
        // The history is emptied, then two inserts are queued and run in one call; with id 1
        // already present the table reaches three rows.
        db.clearHistorySql();
        db.addHistorySql("insert into arb_web (id) values (2)");
        db.addHistorySql("insert into arb_web (id) values (3)");
        assertTrue(db.executeHistorySql());
        // The rollback undoes the delete, so all three rows remain.
        db.IsTransaction = true;
        db.transactionBegin();
        db.execSQL("delete from arb_web");
        db.transactionRollback();
        assertEquals(3, db.getCount("arb_web"));

        assertEquals(WebSqlServer.VERSION, db.getVersion());
        assertEquals("127.0.0.1", db.getIP());
        assertTrue(db.getDateTime().matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
        // A 6 x 4 bitmap is uploaded as pic.png, downloaded again with width 6, and updateImages
        // then records exactly one row for it in the Images table.
        assertTrue(db.uploadBmp(Bitmap.createBitmap(6, 4, Bitmap.Config.ARGB_8888), "pic.png"));
        assertEquals(6, db.downloadImage("images", "pic.png", false).getWidth());
        assertTrue(db.updateImages("images", true));
        assertEquals(1, db.getCount("Images", "Name = 'pic.png'"));
        // The file is written to the app's files directory, and the upload places it at
        // files/note.txt under the server folder.
        Files.write(new File(ctx.getFilesDir(), "note.txt").toPath(), "hi".getBytes());
        assertTrue(db.uploadFile("note.txt"));
        assertEquals("hi", new String(Files.readAllBytes(new File(folder, "files/note.txt").toPath())));

        server.stop();
        // The same connection settings that opened before now fail to open, because the server is
        // stopped.
        assertFalse(new ArbDbSQL(ctx, c, true).open());
    }
}
