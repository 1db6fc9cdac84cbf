/*
 * Opens one app-private SQLite database by name and replaces its file in three ways: from a raw
 * resource, from a zip backup, or by writing it into a zip backup with optional AES encryption
 * through zip4j. Each file method first closes the connection, then works on the file, then
 * reopens it. If a step fails, the method logs its own error code, reopens the database anyway so
 * the object stays usable, and returns false. The isContact flag follows the connection's state,
 * and isMesError decides whether failures reach ArbSQLGlobal's log.
 */
package arb.mhm.arbsqlserver;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import net.lingala.zip4j.ZipFile;
import net.lingala.zip4j.model.FileHeader;
import net.lingala.zip4j.model.ZipParameters;
import net.lingala.zip4j.model.enums.EncryptionMethod;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/** The device database of that name (the context's databases folder) through android.database.sqlite. */
public class ArbSQLite {
    private final Context context;
    private final String databaseName;
    /**
     * Null until open() succeeds, so rawQuery and execSQL throw a NullPointerException if they are
     * called first.
     */
    public SQLiteDatabase con;
    /**
     * True after a successful open, and false after closeDB or a failed open.
     */
    public boolean isContact = false;
    /**
     * When false, failures are swallowed silently and are seen only through the false return
     * values.
     */
    public boolean isMesError = true;

    public ArbSQLite(Context context, String databaseName) {
        this.context = context;
        this.databaseName = databaseName;
    }

    private void addError(String error, Exception ex) {
        if (isMesError)
            ArbSQLGlobal.addError(error, ex);
    }

    public boolean open() {
        try {
            // Creates the file in the context's databases folder if it does not exist yet.
            con = context.openOrCreateDatabase(databaseName, Context.MODE_PRIVATE, null);
            isContact = true;
            return true;
        } catch (Exception ex) {
            addError("ArbSQLite001", ex);
            isContact = false;
            return false;
        }
    }

    public Cursor rawQuery(String sql) {
        return con.rawQuery(sql, null);
    }

    public void execSQL(String sql) {
        con.execSQL(sql);
    }

    public boolean isClosed() {
        // Also true when open() was never called.
        return con == null || !con.isOpen();
    }

    public boolean reconnect() {
        return open();
    }

    private File getFile() {
        return context.getDatabasePath(databaseName);
    }

    private void closeDB() {
        if (con != null && con.isOpen())
            con.close();
        isContact = false;
    }

    /** Deletes the database's journal files, so a replaced database file is read as it is. */
    private void deleteJournal() {
        // File.delete results are ignored, so journals that do not exist are no problem.
        for (String ext : new String[]{"-journal", "-wal", "-shm"})
            new File(getFile().getPath() + ext).delete();
    }

    /** The raw resource becomes the database. */
    public boolean exampleDB(int raw) {
        try {
            // The connection is closed before the file is overwritten, so no open handle keeps
            // writing to the old file.
            closeDB();
            deleteJournal();
            try (InputStream in = context.getResources().openRawResource(raw);
                 OutputStream out = new FileOutputStream(getFile())) {
                byte[] buffer = new byte[8192];
                int n;
                // read returns -1 at the end, and the condition > 0 stops the loop there. The
                // resource is copied in 8 KB blocks.
                while ((n = in.read(buffer)) > 0)
                    out.write(buffer, 0, n);
            }
            // The copy can succeed and the result still be false if the reopen fails.
            return open();
        } catch (Exception ex) {
            addError("ArbSQLite002", ex);
            open();
            return false;
        }
    }

    /** The database zipped into destFileZip (as databaseName.gbak), AES encrypted with strOpen when isPassword. */
    public boolean backupDB(File destFileZip, String strOpen, boolean isPassword) {
        try {
            closeDB();
            // Deleting the old archive makes sure the new zip holds only this one entry.
            if (destFileZip.exists())
                destFileZip.delete();
            ZipParameters param = new ZipParameters();
            // restoreFile looks for an entry with exactly this name, so the two methods must stay
            // in step.
            param.setFileNameInZip(databaseName + ArbSQLConst.backupFileType);
            if (isPassword) {
                param.setEncryptFiles(true);
                param.setEncryptionMethod(EncryptionMethod.AES);
            }
            // When isPassword is true, strOpen must not be null: toCharArray would throw, and the
            // backup would end in the catch and return false.
            try (ZipFile zip = isPassword ? new ZipFile(destFileZip, strOpen.toCharArray()) : new ZipFile(destFileZip)) {
                zip.addFile(getFile(), param);
            }
            return open();
        } catch (Exception ex) {
            addError("ArbSQLite003", ex);
            open();
            return false;
        }
    }

    /** The reverse of backupDB: the database in the zip replaces this one. */
    public boolean restoreFile(File sourceFileZip, String strOpen) {
        try {
            closeDB();
            try (ZipFile zip = new ZipFile(sourceFileZip, strOpen == null ? null : strOpen.toCharArray())) {
                // The header is checked before deleteJournal runs, so an archive without the entry
                // leaves the current database and its journals untouched.
                FileHeader header = zip.getFileHeader(databaseName + ArbSQLConst.backupFileType);
                if (header == null)
                    throw new Exception("ArbSQLite: no database in " + sourceFileZip.getName());
                deleteJournal();
                // Extracts the entry into the databases folder under the plain databaseName, in
                // place of the current file.
                zip.extractFile(header, getFile().getParent(), databaseName);
            }
            return open();
        } catch (Exception ex) {
            addError("ArbSQLite004", ex);
            open();
            return false;
        }
    }
}
