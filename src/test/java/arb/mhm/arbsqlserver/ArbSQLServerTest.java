/*
 * Tests ArbSQLServer by serving a local SQLite database over a socket and reaching it in two ways:
 * an ArbDbSQL of the ClientSQL type, and a bare ArbSQLClient. It checks queries and bound inserts,
 * custom operations and images through callbacks, and error codes. It also checks that concurrent
 * calls get their own replies and that the server refuses a client when its slots are full.
 * Finally it checks that the client loses contact once the server closes.
 */
package arb.mhm.arbsqlserver;

import static org.junit.Assert.*;

import arb.mhm.arbactivity.ArbCompatActivity;
import arb.mhm.arbsqlserver.ArbSQLClass.TConnection;

import java.net.ServerSocket;
import java.net.Socket;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ArbSQLServerTest {

    /**
     * Binds port 0 so the system assigns a free port, reads it, and closes the socket, so the
     * caller can bind that port again.
     */
    static int freePort() throws Exception {
        try (ServerSocket s = new ServerSocket(0)) {
            return s.getLocalPort();
        }
    }

    @Test
    public void socketProtocol() throws Exception {
        ArbCompatActivity act = Robolectric.buildActivity(ArbCompatActivity.class).create().get();
        // The local database is named "served", the same name the server's device connection is
        // given below, so the server answers with this table.
        ArbDbSQL local = new ArbDbSQL(act, "served", true);
        local.open();
        local.execSQL("create table s (id INT, name varchar(50))");
        local.execSQL("insert into s values (1, 'a,b;c\nd')");
        local.close();

        int port = freePort();
        // A connection of type ordinal 0 that names only the database the server will open.
        TConnection device = new TConnection(0);
        device.database = "served";
        ArbSQLServer server = new ArbSQLServer(act, device, port);
        // The operation callback doubles the body when the header is "twice" and answers "err@r"
        // for any other header.
        server.setOnGetOperation((client, header, body) -> header.equals("twice") ? body + body : "err@r");
        // The image callback answers "img" plus the id, so getImage("7") yields "img7".
        server.setOnGetImage(id -> "img" + id);
        server.open();

        TConnection remote = new TConnection(ArbSQLClass.TypeSQL.ClientSQL.ordinal());
        remote.server = "127.0.0.1";
        remote.port = port;
        remote.password = ArbSQLGlobal.encrypt("");
        ArbDbSQL db = new ArbDbSQL(act, remote, true);
        // Retries open up to 50 times at 100 ms intervals, so the server has about 5 seconds to
        // start listening.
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
        // Index 2 is the third row in id order, the bound insert with id 3. It is read through the
        // upper-case "NAME", so column lookup here ignores case.
        cur.moveToIndex(2);
        assertEquals("p;q,r", cur.getStr("NAME"));
        cur.close();
        assertEquals("abab", db.sendOperation("twice", "ab"));
        assertEquals("img7", db.getImage("7"));
        try {
            // A query on a table that does not exist raises an exception whose message is the code
            // "ErrorClient024".
            db.rawQuery("select * from missing");
            fail();
        } catch (Exception e) {
            assertEquals("ErrorClient024", e.getMessage());
        }

        // queries from several threads at once each get their own reply
        AtomicInteger wrong = new AtomicInteger();
        // 8 threads make 40 calls each. Every payload is unique per thread and call, such as
        // "w3_17", so any reply delivered to the wrong caller shows up as a mismatch; exceptions
        // are counted too.
        Thread[] threads = new Thread[8];
        for (int t = 0; t < threads.length; t++) {
            String word = "w" + t + "_";
            threads[t] = new Thread(() -> {
                for (int k = 0; k < 40; k++) {
                    try {
                        if (!db.sendOperation("twice", word + k).equals(word + k + word + k)) wrong.incrementAndGet();
                    } catch (Exception e) {
                        wrong.incrementAndGet();
                    }
                }
            });
            threads[t].start();
        }
        for (Thread t : threads) t.join();
        assertEquals(0, wrong.get());

        // A bare client whose begin, commit and end calls each report true.
        ArbSQLClient client = new ArbSQLClient(act, "127.0.0.1", "", "", "", port, 0);
        assertTrue(client.open());
        assertTrue(client.beginTransaction());
        assertTrue(client.setTransactionSuccessful() && client.endTransaction());
        client.closeClient();

        // with all 25 slots taken a client is refused, and the server still accepts once one is free
        Socket[] extra = new Socket[26];
        // The server closes the last of the 26 sockets, so read returns -1 (end of stream); the
        // 5-second timeout keeps the test from hanging if it does not.
        for (int i = 0; i < extra.length; i++) extra[i] = new Socket("127.0.0.1", port);
        extra[25].setSoTimeout(5000);
        assertEquals(-1, extra[25].getInputStream().read());
        for (Socket s : extra) s.close();
        ArbSQLClient late = new ArbSQLClient(act, "127.0.0.1", "", "", "", port, 0);
        // After the extra sockets close, the server may need time to free their slots, so opening
        // and beginning are retried for up to about 5 seconds.
        for (int i = 0; i < 50 && !(late.open() && late.beginTransaction()); i++) Thread.sleep(100);
        assertTrue(late.endTransaction());
        late.closeClient();

        server.close();
        // After the server closes, the client may notice the loss only later, so contact is polled
        // for up to about 5 seconds.
        for (int i = 0; i < 50 && db.isContact(); i++) Thread.sleep(100);
        assertFalse(db.isContact());
        try {
            db.execSQL("delete from s");
            fail();
        } catch (Exception e) {
            // Running a statement without a server fails with the code "ErrorClient034".
            assertEquals("ErrorClient034", e.getMessage());
        }
    }
}
