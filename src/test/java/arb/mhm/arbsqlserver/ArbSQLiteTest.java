/*
 * Tests ArbDbSQL on local SQLite databases. Scripts and database files come from raw resources the
 * test supplies through withRaw. The tests cover scripts split on "GO" lines, extra cursor columns
 * and memory cursors, binding values including bitmaps, and table field metadata. They also cover
 * versioned update scripts, transactions, zip backup and restore with and without a password, and
 * copying an example database from a raw resource. The last test checks that
 * ArbGlobal.openConnection keeps the fav table's rows when it opens again.
 */
package arb.mhm.arbsqlserver;

import static org.junit.Assert.*;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.Resources;
import android.graphics.Bitmap;

import arb.mhm.arbactivity.ArbCompatActivity;
import arb.mhm.arbactivity.ArbLangSetting;
import arb.mhm.arbsqlserver.ArbSQLClass.ConvertFile;
import arb.mhm.arbsqlserver.ArbSQLClass.TFieldData;
import arb.mhm.arbsqlserver.ArbSQLClass.TypeField;
import arb.mhm.arbstandard.ArbGlobal;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ArbSQLiteTest {

    /** A context whose every raw resource is the given data, so scripts and databases are made by the test. */
    static Context withRaw(byte[] data) {
        Context app = RuntimeEnvironment.getApplication();
        Resources base = app.getResources();
        // The replacement shares the application's assets, metrics and configuration but answers
        // every raw resource id with a new stream over the same array, so each read starts at byte
        // 0.
        Resources res = new Resources(base.getAssets(), base.getDisplayMetrics(), base.getConfiguration()) {
            @Override
            public InputStream openRawResource(int id) {
                return new ByteArrayInputStream(data);
            }
        };
        // Only getResources is overridden, so code that reads raw resources through this context
        // sees the test data while everything else comes from the application.
        return new ContextWrapper(app) {
            @Override
            public Resources getResources() { return res; }
        };
    }

    @Test
    public void deviceDatabase() throws Exception {
        // Commands in the script are separated by "GO" lines. Because every id returns the same
        // data, executeFile(1, ...) runs this script.
        ArbDbSQL db = new ArbDbSQL(withRaw(("create table t (id INT, name varchar(20), price float, img BLOB)\nGO\n"
                + "insert into t (id, name) values (1, 'a')\nGO\ninsert into t (id) values (2)\nGO\n").getBytes()), "job1", true);
        assertTrue(db.open());
        assertTrue(db.executeFile(1, ConvertFile.None));
        db.execSQL("update t set price = 2.5 where id = 1");
        assertEquals(2, db.getCount("t"));
        assertEquals("a", db.getValue("t", "name", "id = 1", "-"));
        // No row has id 9, so the default -7 comes back.
        assertEquals(-7, db.getValueInt("t", "id", "id = 9", -7));
        assertEquals(2, db.getValueMax("t", "id", ""));

        ArbDbCursor cur = db.rawQuery("select id, name from t order by id");
        // The added column is not part of the query; it is filled row by row with id times 10.
        assertTrue(cur.AddColumns(TypeField.Integer, "Extra"));
        cur.moveToFirst();
        while (!cur.isAfterLast()) {
            cur.SetValue("Extra", cur.getInt("id") * 10);
            cur.moveToNext();
        }
        cur.moveToIndex(1);
        // Row index 1 is id 2, whose name was never set, so getStr gives "" rather than null.
        assertEquals("", cur.getStr("name"));
        // 2 x 10 = 20, read through the lower-case "extra", so this lookup ignores case.
        assertEquals(20, cur.getInt("extra"));
        // Two queried columns plus the one added column make 3.
        assertEquals(3, cur.getColumnCountAll());
        cur.close();
        // A cursor not backed by any query, given one String column and written to after a move.
        ArbDbCursor mem = db.memoryQuery(2);
        mem.AddColumns(TypeField.String, "m");
        mem.moveToNext();
        mem.SetValue("m", "x");
        assertEquals("x", mem.getStr("m"));
        assertTrue(mem.isFieldFound("M"));

        ArbDbStatement st = db.compileStatement("insert into t (id, name, price, img) values (?, ?, ?, ?)");
        st.bindInt(1, 3);
        st.bindStr(2, "c");
        st.bindDouble(3, 1.25);
        // The bitmap is bound to the BLOB column and read back as an image of the same width.
        st.bindBitmap(4, Bitmap.createBitmap(7, 5, Bitmap.Config.ARGB_8888));
        st.executeInsert();
        cur = db.rawQuery("select * from t where id = 3");
        cur.moveToFirst();
        assertEquals(1.25, cur.getDouble("price"), 0);
        assertEquals(7, cur.getBitmap("img").getWidth());
        cur.close();
        cur = db.rawQuery("select img from t where id = 1");
        cur.moveToFirst();
        // Row 1 never had an image, so getBitmap returns null.
        assertNull(cur.getBitmap("img"));
        cur.close();
        // a command may span several lines
        assertTrue(db.executeFileStr("delete from t\nwhere id = 3\nGO\ndelete from t where id = 2"));
        // Of ids 1, 2 and 3, the two deletes remove 3 and 2, leaving one row.
        assertEquals(1, db.getCount("t"));

        TFieldData[] fields = db.getFieldTable("t");
        // INT maps to Integer and float maps to Double; index 2 is price, the third declared
        // column.
        assertEquals(TypeField.Integer, fields[0].Type);
        assertEquals(TypeField.Double, fields[2].Type);
        assertTrue(db.isFieldFound("t", "price"));
        // The table field check is case-sensitive: "Price" is not found, although the column is
        // named price.
        assertFalse(db.isFieldFound("t", "Price"));
        db.close();
    }

    @Test
    public void transactionsAndUpdateFile() throws Exception {
        // The script is split into sections headed "//1", "//2" and "//3". With the arguments 1,
        // 1, updateFile skips the first section and runs the later ones, so v1 is not created but
        // v2 and v3 are.
        ArbDbSQL db = new ArbDbSQL(withRaw(("//1\ncreate table v1 (a INT)\nGO\n//2\ncreate table v2 (a INT)\nGO\n"
                + "//3\ncreate table v3 (a INT)\nGO\n").getBytes()), "job1b", true);
        db.open();
        assertTrue(db.updateFile(1, 1, ConvertFile.None, false));
        assertFalse(db.checkTableExists("v1", "v1"));
        assertTrue(db.checkTableExists("v2", "v2") && db.checkTableExists("v3", "v3"));

        // The rollback leaves v2 empty and the commit leaves one row.
        db.IsTransaction = true;
        assertTrue(db.transactionBegin());
        db.execSQL("insert into v2 values (1)");
        db.transactionRollback();
        assertEquals(0, db.getCount("v2"));
        db.transactionBegin();
        db.execSQL("insert into v2 values (1)");
        db.transactionSuccess();
        assertEquals(1, db.getCount("v2"));
        db.close();
    }

    @Test
    public void backupAndRestore() throws Exception {
        Context ctx = RuntimeEnvironment.getApplication();
        ArbDbSQL db = new ArbDbSQL(ctx, "job1c", true);
        db.open();
        db.execSQL("create table b (a INT)");
        db.execSQL("insert into b values (5)");
        File plain = new File(ctx.getCacheDir(), "plain.zip"), locked = new File(ctx.getCacheDir(), "locked.zip");
        // One backup has no password. The other is protected with "secret" and the flag set to
        // true.
        assertTrue(db.backupDB(plain, "", false));
        assertTrue(db.backupDB(locked, "secret", true));
        db.execSQL("delete from b");
        // A wrong password makes restore return false. The right one brings back the row with
        // value 5 deleted above.
        assertFalse(db.restoreDB(locked, "wrong"));
        assertTrue(db.restoreDB(locked, "secret"));
        assertEquals(5, db.getValueInt("b", "a", "", 0));
        db.execSQL("delete from b");
        assertTrue(db.restoreDB(plain, ""));
        assertEquals(1, db.getCount("b"));
        db.close();
        // The bytes of the job1c database file are served as the raw resource, so exampleDB(1)
        // fills job1d with a copy that holds table b and its single row.
        ArbDbSQL copy = new ArbDbSQL(withRaw(Files.readAllBytes(ctx.getDatabasePath("job1c").toPath())), "job1d", true);
        copy.open();
        assertTrue(copy.exampleDB(1));
        assertEquals(1, copy.getCount("b"));
    }

    @Test
    public void openConnectionBuildsFavOnce() throws Exception {
        ArbCompatActivity act = Robolectric.buildActivity(ArbCompatActivity.class).create().get();
        // The first open creates the fav table. The second open must keep the inserted row, so the
        // count stays 1; exactly one toast is shown across both opens.
        assertTrue(ArbGlobal.openConnection(act));
        ArbGlobal.con.execSQL("insert into fav (GUID, Name, File, Type, Part, Pos, Url) values ('1_2', 'n', 1, 't', 0, 2, 'u')");
        ArbGlobal.con.close();
        assertTrue(ArbGlobal.openConnection(act));
        assertEquals(1, ArbGlobal.con.getCount("fav"));
        assertEquals(ArbGlobal.dataBase, ArbLangSetting.getVersion());
        assertEquals(1, ShadowToast.shownToastCount());
        ArbGlobal.con.close();
    }
}
