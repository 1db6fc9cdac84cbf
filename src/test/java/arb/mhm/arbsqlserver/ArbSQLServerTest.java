package arb.mhm.arbsqlserver;

import static org.junit.Assert.*;

import arb.mhm.arbactivity.ArbCompatActivity;
import arb.mhm.arbsqlserver.ArbSQLClass.TConnection;

import java.net.ServerSocket;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ArbSQLServerTest {

    static int freePort() throws Exception {
        try (ServerSocket s = new ServerSocket(0)) {
            return s.getLocalPort();
        }
    }

    @Test
    public void socketProtocol() throws Exception {
        ArbCompatActivity act = Robolectric.buildActivity(ArbCompatActivity.class).create().get();
        ArbDbSQL local = new ArbDbSQL(act, "served", true);
        local.open();
        local.execSQL("create table s (id INT, name varchar(50))");
        local.execSQL("insert into s values (1, 'a,b;c\nd')");
        local.close();

        int port = freePort();
        TConnection device = new TConnection(0);
        device.database = "served";
        ArbSQLServer server = new ArbSQLServer(act, device, port);
        server.setOnGetOperation((client, header, body) -> header.equals("twice") ? body + body : "err@r");
        server.setOnGetImage(id -> "img" + id);
        server.open();

        TConnection remote = new TConnection(ArbSQLClass.TypeSQL.ClientSQL.ordinal());
        remote.server = "127.0.0.1";
        remote.port = port;
        remote.password = ArbSQLGlobal.encrypt("");
        ArbDbSQL db = new ArbDbSQL(act, remote, true);
        for (int i = 0; i < 50 && !db.open(); i++) Thread.sleep(100);
        assertTrue(db.isContact());

        assertEquals("a,b;c\nd", db.getValue("s", "name", "id = 1", ""));
        db.execSQL("insert into s values (2, 'x')");
        ArbDbStatement st = db.compileStatement("insert into s (id, name) values (?, ?)");
        st.bindInt(1, 3);
        st.bindStr(2, "p;q,r");
        st.executeInsert();
        ArbDbCursor cur = db.rawQuery("select id, name from s order by id");
        assertEquals(3, cur.getCountRow());
        cur.moveToIndex(2);
        assertEquals("p;q,r", cur.getStr("NAME"));
        cur.close();
        assertEquals("abab", db.sendOperation("twice", "ab"));
        assertEquals("img7", db.getImage("7"));
        try {
            db.rawQuery("select * from missing");
            fail();
        } catch (Exception e) {
            assertEquals("ErrorClient024", e.getMessage());
        }

        ArbSQLClient client = new ArbSQLClient(act, "127.0.0.1", "", "", "", port, 0);
        assertTrue(client.open());
        assertTrue(client.beginTransaction());
        assertTrue(client.setTransactionSuccessful() && client.endTransaction());
        client.closeClient();

        server.close();
        for (int i = 0; i < 50 && db.isContact(); i++) Thread.sleep(100);
        assertFalse(db.isContact());
        try {
            db.execSQL("delete from s");
            fail();
        } catch (Exception e) {
            assertEquals("ErrorClient034", e.getMessage());
        }
    }
}
