/*
 * Wraps one query result behind a single row cursor over several back ends: an Android SQLite
 * cursor, a client or web cursor, a JDBC prepared statement for MySQL or MSSQL, or a memory mode
 * that holds only a row count. Each method branches on the TypeSQL given to the constructor and
 * forwards to the matching object, turning the zero-based column index used here into JDBC's
 * one-based index. Callers start with moveToFirst, loop with isAfterLast and moveToNext, read
 * values by index or by name, and finish with close. On top of the real columns, AddColumns and
 * SetValue keep per-row string values for extra named columns, numbered after the real ones and
 * addressed through indexRow.
 */
package arb.mhm.arbsqlserver;

import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import arb.mhm.arbsqlserver.ArbSQLClass.TFieldData;
import arb.mhm.arbsqlserver.ArbSQLClass.TypeField;
import arb.mhm.arbsqlserver.ArbSQLClass.TypeSQL;
import arb.mhm.arbstandard.ArbConvert;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Types;

public class ArbDbCursor {

    private TypeSQL typeSQL;
    private Cursor cursorLite = null;
    private ArbCursor cursor = null;
    private ResultSet result = null;
    private PreparedStatement statement = null;
    /**
     * Extra column values, with one row per result row and one slot per extra column, all starting
     * as empty strings; the row is picked by indexRow.
     */
    private String[][] dataExtra = null;
    /**
     * Extra column definitions; an empty Name marks a free slot that AddColumns may fill.
     */
    private TFieldData[] fieldExtra = null;
    /**
     * Result of the last ResultSet.next() for the JDBC back ends; false means the cursor has
     * passed the last row.
     */
    private boolean isEnableNext = false;
    /**
     * Row count for the Memory back end, taken from the sql argument.
     */
    private int countRowMemory = 0;
    /**
     * Zero-based position counted by this class, reset by moveToFirst and raised by moveToNext; it
     * picks the row in dataExtra and ends Memory iteration, so it must move in step with the
     * underlying cursor.
     */
    public int indexRow = 0;

    public ArbDbCursor(TypeSQL typeSQL, ArbSQLite sqlite, ArbMySQL mysql, ArbMSSQL mssql, ArbSQLClient sqlClient, ArbSQLUrl webSQL, String sql) throws Exception {
        // Counted up here and down in close, so the global matches the number of open cursors only
        // if each one is closed exactly once.
        ArbSQLGlobal.indexOpenCloseCursor++;
        this.typeSQL = typeSQL;
        if (this.typeSQL == TypeSQL.SQLite2) {
            cursorLite = sqlite.rawQuery(sql);
        } else if (this.typeSQL == TypeSQL.ClientSQL) {
            cursor = sqlClient.rawQuery(sql);
        } else if (this.typeSQL == TypeSQL.Web) {
            cursor = webSQL.rawQuery(sql);
        } else if (this.typeSQL == TypeSQL.MySQL) {
            // JDBC statements are only prepared here; the query runs in moveToFirst.
            statement = mysql.con.prepareStatement(sql);
        } else if (this.typeSQL == TypeSQL.MSSQL) {
            statement = mssql.con.prepareStatement(sql);
        } else if (this.typeSQL == TypeSQL.Memory) {
            // In Memory mode the sql text is the row count; with a count of 3, isAfterLast turns
            // true once indexRow reaches 3.
            countRowMemory = ArbConvert.StrToInt(sql, 0);
        }
    }

    /**
     * Must be called before rows are read. For MySQL and MSSQL each call runs the query again and
     * replaces result, so getCountRow, moveToIndex and a first getColumnCount all re-execute the
     * statement through here.
     */
    public void moveToFirst() throws Exception {
        indexRow = 0;
        if (typeSQL == TypeSQL.SQLite2) {
            cursorLite.moveToFirst();
        } else if (typeSQL == TypeSQL.ClientSQL) {
            cursor.moveToFirst();
        } else if (typeSQL == TypeSQL.Web) {
            cursor.moveToFirst();
        } else if (typeSQL == TypeSQL.MySQL) {
            result = statement.executeQuery();
            // JDBC has no after-last test, so whether next() found a row is kept for isAfterLast.
            isEnableNext = result.next();
        } else if (typeSQL == TypeSQL.MSSQL) {
            result = statement.executeQuery();
            isEnableNext = result.next();
        }
    }

    public boolean isAfterLast() throws Exception {
        if (typeSQL == TypeSQL.SQLite2) {
            return cursorLite.isAfterLast();
        } else if (typeSQL == TypeSQL.ClientSQL) {
            return cursor.isAfterLast();
        } else if (typeSQL == TypeSQL.Web) {
            return cursor.isAfterLast();
        } else if (typeSQL == TypeSQL.MySQL) {
            return !isEnableNext;
        } else if (typeSQL == TypeSQL.MSSQL) {
            return !isEnableNext;
        } else if (typeSQL == TypeSQL.Memory) {
            return indexRow >= countRowMemory;
        }
        return false;
    }

    public void moveToNext() throws Exception {
        // Raised before the move so it stays equal to the number of rows stepped over, also for
        // Memory, which has nothing else to advance.
        indexRow++;
        if (typeSQL == TypeSQL.SQLite2) {
            cursorLite.moveToNext();
        } else if (typeSQL == TypeSQL.ClientSQL) {
            cursor.moveToNext();
        } else if (typeSQL == TypeSQL.Web) {
            cursor.moveToNext();
        } else if (typeSQL == TypeSQL.MySQL) {
            isEnableNext = result.next();
        } else if (typeSQL == TypeSQL.MSSQL) {
            isEnableNext = result.next();
        } else if (typeSQL == TypeSQL.Memory) {
        }
    }

    public String getStr(int index) throws Exception {
        // Indexes past the real columns read the extra-column store for the current row; this
        // check calls getColumnCount, which for JDBC runs the query if moveToFirst has not.
        if (isFieldExtra(index)) {
            return getFieldExtraStr(index);
        }
        String res = "";
        if (typeSQL == TypeSQL.SQLite2) {
            res = cursorLite.getString(index);
        } else if (typeSQL == TypeSQL.ClientSQL) {
            res = cursor.getString(index);
        } else if (typeSQL == TypeSQL.Web) {
            res = cursor.getString(index);
        } else if (typeSQL == TypeSQL.MySQL) {
            // JDBC columns start at 1, so index 0 here reads column 1.
            res = result.getString(index + 1);
        } else if (typeSQL == TypeSQL.MSSQL) {
            res = result.getString(index + 1);
        }
        // SQL NULL becomes an empty string; a Memory cursor, with no branch above, also returns an
        // empty string for real columns.
        if (res == null) return "";
        return res;
    }

    /**
     * Name lookup goes through getColumnIndex, so an extra column wins over a real column with the
     * same name.
     */
    public String getStr(String fieldName) throws Exception {
        int i = getColumnIndex(fieldName);
        return getStr(i);
    }

    public String getGuid(int index) throws Exception {
        if (isFieldExtra(index)) {
            return getFieldExtraStr(index);
        }

        String res = "";
        if (typeSQL == TypeSQL.SQLite2) {
            res = cursorLite.getString(index);
        } else if (typeSQL == TypeSQL.ClientSQL) {
            res = cursor.getString(index);
        } else if (typeSQL == TypeSQL.Web) {
            res = cursor.getString(index);
        } else if (typeSQL == TypeSQL.MySQL) {
            res = result.getString(index + 1);
        } else if (typeSQL == TypeSQL.MSSQL) {
            res = result.getString(index + 1);
        }

        // A NULL id comes back as ArbSQLGlobal.nullGUID rather than as an empty string.
        if (res == null) {
            res = ArbSQLGlobal.nullGUID;
        }
        return res;
    }

    public String getGuid(String fieldName) throws Exception {
        int i = getColumnIndex(fieldName);
        return getGuid(i);
    }

    public String getDate(int index) throws Exception {
        return getDate(index, true);
    }

    /**
     * With showTime false a value such as "yyyy-MM-dd HH:mm:ss" (19 characters) is cut to its
     * first 10, "yyyy-MM-dd"; blank values and values of 10 characters or fewer pass unchanged.
     */
    public String getDate(int index, boolean showTime) throws Exception {
        String res = getDateTime(index);
        // getDateTime already replaces NULL with a fixed date string, so this fallback is reached
        // only through an extra-column value that was set to null.
        if (res == null) {
            res = "1989-01-01";
        }
        if (!showTime) {
            boolean isEmpty = res.trim().equals("");
            if (!isEmpty && res.length() > 10) {
                res = res.substring(0, 10);
            }
        }
        return res;
    }

    public String getDate(String fieldName) throws Exception {
        int i = getColumnIndex(fieldName);
        return getDate(i);
    }

    public String getDate(String fieldName, boolean showTime) throws Exception {
        int i = getColumnIndex(fieldName);
        return getDate(i, showTime);
    }

    public String getTime(int index) throws Exception {
        String res = getDateTime(index);
        if (res == null) {
            res = "00:00";
        }
        boolean isEmpty = res.trim().equals("");
        // Characters 11 to 16 of "yyyy-MM-dd HH:mm:ss" give "HH:mm", so at least 16 characters
        // are needed; the date-only fallback is returned as it is.
        if (!isEmpty && res.length() >= 16) {
            res = res.substring(11, 16);
        }
        return res;
    }

    /**
     * Works like getTime but keeps the seconds: characters 11 to 19 of "yyyy-MM-dd HH:mm:ss" give
     * "HH:mm:ss"; shorter values, such as the date-only fallback, come back unchanged.
     */
    public String getTimeS(int index) throws Exception {
        String res = getDateTime(index);
        if (res == null) {
            res = "00:00";
        }
        boolean isEmpty = res.trim().equals("");
        if (!isEmpty && res.length() >= 19) {
            res = res.substring(11, 19);
        }
        return res;
    }

    public String getTime(String fieldName) throws Exception {
        int i = getColumnIndex(fieldName);
        return getTime(i);
    }

    public String getTimeS(String fieldName) throws Exception {
        int i = getColumnIndex(fieldName);
        return getTimeS(i);
    }

    // Extra columns are numbered after the real columns of the query
    private String getFieldExtraStr(int index) throws Exception {
        // For example, with 5 real columns index 7 reads extra slot 2 of row indexRow. dataExtra
        // has as many rows as getCountRow gave when AddColumns first ran, so indexRow must stay
        // below that.
        return dataExtra[indexRow][(index - getColumnCount())];
    }

    public String getDateTime(int index) throws Exception {
        if (isFieldExtra(index)) {
            return getFieldExtraStr(index);
        }

        String res = "";
        if (typeSQL == TypeSQL.SQLite2) {
            res = cursorLite.getString(index);
        } else if (typeSQL == TypeSQL.ClientSQL) {
            res = cursor.getString(index);
        } else if (typeSQL == TypeSQL.Web) {
            res = cursor.getString(index);
        } else if (typeSQL == TypeSQL.MySQL) {
            res = result.getString(index + 1);
        } else if (typeSQL == TypeSQL.MSSQL) {
            res = result.getString(index + 1);
        }
        // NULL becomes a fixed 10-character date string, so getTime and getTimeS return it without
        // cutting.
        if (res == null) res = "1989-01-01";
        return res;
    }

    public String getDateTime(String fieldName) throws Exception {
        int i = getColumnIndex(fieldName);
        return getDateTime(i);
    }

    public int getInt(int index) throws Exception {
        if (isFieldExtra(index)) {
            // Extra values are stored as text and converted back here.
            return ArbConvert.StrToInt(getFieldExtraStr(index));
        }
        int res = 0;
        if (typeSQL == TypeSQL.SQLite2) {
            res = cursorLite.getInt(index);
        } else if (typeSQL == TypeSQL.ClientSQL) {
            res = cursor.getInt(index);
        } else if (typeSQL == TypeSQL.Web) {
            res = cursor.getInt(index);
        } else if (typeSQL == TypeSQL.MySQL) {
            res = result.getInt(index + 1);
        } else if (typeSQL == TypeSQL.MSSQL) {
            res = result.getInt(index + 1);
        }
        return res;
    }

    public int getInt(String fieldName) throws Exception {
        int i = getColumnIndex(fieldName);
        return getInt(i);
    }

    /**
     * Reads the value exactly as getInt does; the colour is the stored integer as it is.
     */
    public int getColor(int index) throws Exception {
        if (isFieldExtra(index)) {
            return ArbConvert.StrToInt(getFieldExtraStr(index));
        }
        int res = 0;
        if (typeSQL == TypeSQL.SQLite2) {
            res = cursorLite.getInt(index);
        } else if (typeSQL == TypeSQL.ClientSQL) {
            res = cursor.getInt(index);
        } else if (typeSQL == TypeSQL.Web) {
            res = cursor.getInt(index);
        } else if (typeSQL == TypeSQL.MySQL) {
            res = result.getInt(index + 1);
        } else if (typeSQL == TypeSQL.MSSQL) {
            res = result.getInt(index + 1);
        }
        return res;
    }

    public int getColor(String fieldName) throws Exception {
        int i = getColumnIndex(fieldName);
        return getColor(i);
    }

    public boolean getBool(int index) throws Exception {
        if (isFieldExtra(index)) {
            return ArbConvert.StrToBool(getFieldExtraStr(index));
        }

        boolean res = false;
        if (typeSQL == TypeSQL.SQLite2) {
            // Only the stored value 1 counts as true; 0, 2 or -1 all give false.
            res = cursorLite.getInt(index) == 1;
        } else if (typeSQL == TypeSQL.ClientSQL) {
            res = cursor.getInt(index) == 1;
        } else if (typeSQL == TypeSQL.Web) {
            res = cursor.getInt(index) == 1;
        } else if (typeSQL == TypeSQL.MySQL) {
            res = result.getInt(index + 1) == 1;
        } else if (typeSQL == TypeSQL.MSSQL) {
            res = result.getInt(index + 1) == 1;
        }
        return res;
    }

    public boolean getBool(String fieldName) throws Exception {
        int i = getColumnIndex(fieldName);
        return getBool(i);
    }

    public double getDouble(int index) throws Exception {
        if (isFieldExtra(index)) {
            return ArbConvert.StrToDouble(getFieldExtraStr(index));
        }
        double res = 0;
        if (typeSQL == TypeSQL.SQLite2) {
            res = cursorLite.getDouble(index);
        } else if (typeSQL == TypeSQL.ClientSQL) {
            res = cursor.getDouble(index);
        } else if (typeSQL == TypeSQL.Web) {
            res = cursor.getDouble(index);
        } else if (typeSQL == TypeSQL.MySQL) {
            res = result.getDouble(index + 1);
        } else if (typeSQL == TypeSQL.MSSQL) {
            res = result.getDouble(index + 1);
        }
        return res;
    }

    public double getDouble(String fieldName) throws Exception {
        int i = getColumnIndex(fieldName);
        return getDouble(i);
    }

    /**
     * Extra columns are searched first by exact name and then ignoring case, so an exact match
     * wins over a case-only match; a hit maps slot i to getColumnCount() + i.
     */
    public int getColumnIndex(String fieldName) throws Exception {
        if (fieldExtra != null) {
            for (int i = 0; i < fieldExtra.length; i++) {
                if (fieldExtra[i].Name.equals(fieldName)) {
                    return getColumnCount() + i;
                }
            }
            for (int i = 0; i < fieldExtra.length; i++) {
                if (fieldExtra[i].Name.toLowerCase().equals(fieldName.toLowerCase())) {
                    return getColumnCount() + i;
                }
            }
        }
        int index = -1;
        if (typeSQL == TypeSQL.SQLite2) {
            index = cursorLite.getColumnIndex(fieldName);
        } else if (typeSQL == TypeSQL.ClientSQL) {
            index = cursor.getColumnIndex(fieldName);
        } else if (typeSQL == TypeSQL.Web) {
            index = cursor.getColumnIndex(fieldName);
        } else if (typeSQL == TypeSQL.MySQL) {
            // findColumn is one-based, so 1 is subtracted; JDBC throws for an unknown name instead
            // of returning a value, so on these two back ends the -1 check below is not reached
            // for a missing name.
            index = result.findColumn(fieldName) - 1;
        } else if (typeSQL == TypeSQL.MSSQL) {
            index = result.findColumn(fieldName) - 1;
        }
        // A missing name is logged and -1 is returned; the typed getters then pass -1 on to the
        // back end.
        if (index == -1) {
            ArbSQLGlobal.addMes("ColumnIndex: " + fieldName + "_" + index);
        }
        return index;
    }

    public byte[] getBlob(String fieldName) throws Exception {
        int i = getColumnIndex(fieldName);
        return getBlob(i);
    }

    /**
     * Only SQLite yields bytes here; every other back end returns null, and MSSQL bytes are read
     * through getByte instead.
     */
    public byte[] getBlob(int index) throws Exception {
        byte[] res = null;
        if (typeSQL == TypeSQL.SQLite2) {
            res = cursorLite.getBlob(index);
        } else if (typeSQL == TypeSQL.ClientSQL) {
            res = null;
        } else if (typeSQL == TypeSQL.Web) {
            res = null;
        } else if (typeSQL == TypeSQL.MySQL) {
            res = null;
        } else if (typeSQL == TypeSQL.MSSQL) {
            res = null;
        }
        return res;
    }

    public Bitmap getBitmap(String fieldName) throws Exception {
        int i = getColumnIndex(fieldName);
        return getBitmap(i);
    }

    public Bitmap getBitmap(int index) throws Exception {

        Bitmap res = null;
        if (typeSQL == TypeSQL.SQLite2) {
            byte[] buffer = cursorLite.getBlob(index);
            // This decodes the raw image bytes; a NULL blob gives no image.
            if (buffer != null) res = BitmapFactory.decodeByteArray(buffer, 0, buffer.length);
        } else if (typeSQL == TypeSQL.ClientSQL) {
            res = null;
        } else if (typeSQL == TypeSQL.Web) {
            res = null;
        } else if (typeSQL == TypeSQL.MySQL) {
            res = null;
        } else if (typeSQL == TypeSQL.MSSQL) {

            // MSSQL images come from the column bytes, using the one-based JDBC index like the
            // other reads.
            byte[] bImage = result.getBytes(index + 1);
            if (bImage != null) res = BitmapFactory.decodeByteArray(bImage, 0, bImage.length);

        }
        return res;
    }

    public byte[] getByte(String fieldName) throws Exception {
        int i = getColumnIndex(fieldName);
        return getByte(i);
    }

    /**
     * Only MSSQL reads bytes here; every other back end returns null.
     */
    public byte[] getByte(int index) throws Exception {

        byte[] res = null;
        if (typeSQL == TypeSQL.SQLite2) {
        } else if (typeSQL == TypeSQL.ClientSQL) {
        } else if (typeSQL == TypeSQL.Web) {
        } else if (typeSQL == TypeSQL.MySQL) {
        } else if (typeSQL == TypeSQL.MSSQL) {
            res = result.getBytes(index + 1);
        }
        return res;
    }

    // Cached row count for JDBC result sets, -1 until counted
    private int countRowHold = -1;

    /**
     * SQLite and the client cursors report their own count; JDBC has none, so the rows are counted
     * by walking them once and the total is cached in countRowHold for later calls.
     */
    public int getCountRow() throws Exception {
        if (typeSQL == TypeSQL.SQLite2) {
            return cursorLite.getCount();
        } else if (typeSQL == TypeSQL.ClientSQL) {
            return cursor.getCount();
        } else if (typeSQL == TypeSQL.Web) {
            return cursor.getCount();
        } else if (typeSQL == TypeSQL.MySQL) {
            int res = 0;
            if (countRowHold != -1) {
                return countRowHold;
            }
            try {
                // Counting runs the query and steps through every row, then finally runs
                // moveToFirst again so the cursor is back on the first row with indexRow 0 even if
                // a step throws; a caller in the middle of a loop loses its position on the first
                // call.
                moveToFirst();
                while (!isAfterLast()) {
                    res++;
                    moveToNext();
                }
                countRowHold = res;
                ArbSQLGlobal.addMes("GetCountRow MySQL: " + countRowHold);
            } finally {
                moveToFirst();
            }
            return res;
        } else if (typeSQL == TypeSQL.MSSQL) {
            int res = 0;
            if (countRowHold != -1) {
                return countRowHold;
            }
            try {
                moveToFirst();
                while (!isAfterLast()) {
                    res++;
                    moveToNext();
                }
                countRowHold = res;
                ArbSQLGlobal.addMes("GetCountRow MSSQL: " + countRowHold);
            } finally {
                moveToFirst();
            }
            return res;
        } else if (typeSQL == TypeSQL.Memory) {
            // Memory needs no walk; its count came from the constructor.
            return countRowMemory;
        }
        return 0;
    }

    /**
     * Finds a row by restarting at the first row and stepping forward until indexRow equals index,
     * so each call costs up to index steps and, for JDBC, runs the query again. A negative index
     * or one not below the row count gives false and leaves the cursor after the last row.
     */
    public boolean moveToIndex(int index) throws Exception {
        boolean res = false;
        moveToFirst();
        while (!isAfterLast()) {
            if (indexRow == index) {
                res = true;
                break;
            }
            moveToNext();
        }
        return res;
    }

    public int getColumnCount() throws Exception {

        if (typeSQL == TypeSQL.SQLite2) {
            return cursorLite.getColumnCount();
        } else if (typeSQL == TypeSQL.ClientSQL) {
            return cursor.getColumnCount();
        } else if (typeSQL == TypeSQL.Web) {
            return cursor.getColumnCount();
        } else if (typeSQL == TypeSQL.MySQL) {
            // Metadata needs a ResultSet, so the query runs on first use; this also puts the
            // cursor on the first row with indexRow 0.
            if (result == null) {
                moveToFirst();
            }
            return result.getMetaData().getColumnCount();

        } else if (typeSQL == TypeSQL.MSSQL) {
            if (result == null) {
                moveToFirst();
            }
            return result.getMetaData().getColumnCount();
        } else if (typeSQL == TypeSQL.Memory) {
            // A Memory cursor has no real columns, so extra columns start at index 0.
            return 0;
        }
        return -1;
    }

    public String getColumnName(int index) throws Exception {
        // Indexes past the real columns name extra slots; a free slot gives an empty name.
        if (fieldExtra != null && index >= getColumnCount()) {
            return fieldExtra[index - getColumnCount()].Name;
        }
        if (typeSQL == TypeSQL.SQLite2) {
            return cursorLite.getColumnName(index);
        } else if (typeSQL == TypeSQL.ClientSQL) {
            return cursor.getColumnName(index);
        } else if (typeSQL == TypeSQL.Web) {
            return cursor.getColumnName(index);
        } else if (typeSQL == TypeSQL.MySQL) {
            // getColumnLabel returns the alias when the query gives one, rather than the
            // underlying column name.
            return result.getMetaData().getColumnLabel(index + 1);
        } else if (typeSQL == TypeSQL.MSSQL) {
            return result.getMetaData().getColumnLabel(index + 1);
        }
        return "";
    }

    public void close() throws Exception {
        // Lowers the global counter whatever the back end, so each close call counts once.
        ArbSQLGlobal.indexOpenCloseCursor--;
        if (typeSQL == TypeSQL.SQLite2) {
            if (cursorLite != null) {
                cursorLite.close();
            }
        } else if (typeSQL == TypeSQL.ClientSQL) {
            if (cursor != null) {
                cursor.close();
            }
        } else if (typeSQL == TypeSQL.Web) {
            if (cursor != null) {
                cursor.close();
            }
        } else if (typeSQL == TypeSQL.MySQL) {
            if (statement != null) {
                statement.close();
            }
            if (result != null) {
                result.close();
            }
        } else if (typeSQL == TypeSQL.MSSQL) {
            if (statement != null) {
                statement.close();
            }
            if (result != null) {
                result.close();
            }
        }
    }

    /**
     * True when index is at or past the real columns and at least one extra slot is named; the
     * slot at index itself is not checked, so an unnamed slot reads as its stored empty string.
     */
    public boolean isFieldExtra(int index) throws Exception {
        boolean res = false;
        if (index < getColumnCount()) {
            return false;
        }
        if (fieldExtra == null) {
            return false;
        }
        for (int i = 0; i < fieldExtra.length; i++) {
            if (!fieldExtra[i].Name.equals("")) {
                res = true;
                break;
            }
        }
        return res;
    }

    /**
     * The first call allocates 500 extra slots and a table of getCountRow() rows by 500, filled
     * with empty strings; for JDBC that count walks and re-runs the query. Each call then names
     * the first free slot, and returns false once all 500 are named. Names are not checked for
     * duplicates, and lookups find the first one.
     */
    public boolean AddColumns(TypeField type, String name) throws Exception {
        if (fieldExtra == null || dataExtra == null) {
            dataExtra = new String[getCountRow()][500];
            fieldExtra = new TFieldData[500];
            for (int i = 0; i < fieldExtra.length; i++) {
                fieldExtra[i] = new TFieldData();
            }
            for (int i = 0; i < dataExtra.length; i++) {
                for (int j = 0; j < dataExtra[0].length; j++) {
                    dataExtra[i][j] = "";
                }
            }
        }
        int index = -1;
        for (int i = 0; i < fieldExtra.length; i++) {
            if (fieldExtra[i].Name.equals("")) {
                index = i;
                break;
            }
        }
        if (index == -1) {
            return false;
        }
        fieldExtra[index].Name = name;
        fieldExtra[index].Type = type;
        return true;
    }

    /**
     * Counts the real columns plus the named extra slots; for example 5 real columns and 2 added
     * columns give 7.
     */
    public int getColumnCountAll() throws Exception {
        int count = getColumnCount();
        if (fieldExtra != null) {
            for (int i = 0; i < fieldExtra.length; i++) {
                if (!fieldExtra[i].Name.equals("")) {
                    count++;
                }
            }
        }
        return count;
    }

    /**
     * Booleans are stored as the text "1" or "0" through the int overload.
     */
    public void SetValue(String name, boolean value) {
        if (value) SetValue(name, 1);
        else SetValue(name, 0);
    }

    public void SetValue(String name, int value) {
        SetValue(name, Integer.toString(value));
    }

    public void SetValue(String name, double value) {
        SetValue(name, Double.toString(value));
    }

    /**
     * Writes into row indexRow of the first extra slot whose name matches exactly; case is not
     * ignored here, unlike getColumnIndex, and an unknown name changes nothing. AddColumns must
     * have run first, since fieldExtra is read with no null check.
     */
    public void SetValue(String name, String value) {
        for (int i = 0; i < fieldExtra.length; i++) {
            if (fieldExtra[i].Name.equals(name)) {
                dataExtra[indexRow][i] = value;
                break;
            }
        }
    }

    /**
     * Checks extra names exactly, then ignoring case, then asks getColumnIndex; any exception,
     * such as the one JDBC findColumn throws for a missing name, is logged and gives false.
     */
    public boolean isFieldFound(String name) {
        boolean res = false;
        try {
            if (fieldExtra != null) {
                for (int i = 0; i < fieldExtra.length; i++) {
                    if (fieldExtra[i].Name.equals(name)) {
                        return true;
                    }
                }
                for (int i = 0; i < fieldExtra.length; i++) {
                    if (fieldExtra[i].Name.toLowerCase().equals(name.toLowerCase())) {
                        return true;
                    }
                }
            }
            int i = getColumnIndex(name);
            if (i != -1) {
                res = true;
            }
        } catch (Exception ex) {
            ArbSQLGlobal.addMes(ex.getMessage());
            ArbSQLGlobal.addMes("isFieldFoundError: " + name);
        }
        return res;
    }

    /**
     * Extra columns report the type given to AddColumns; real columns are typed per back end, and
     * anything not matched, including every Memory and Web column, is String.
     */
    public TypeField getFieldType(String fieldName) throws Exception {
        if (fieldExtra != null) {
            for (int i = 0; i < fieldExtra.length; i++) {
                if (fieldExtra[i].Name.equals(fieldName)) {
                    return fieldExtra[i].Type;
                }
            }
            for (int i = 0; i < fieldExtra.length; i++) {
                if (fieldExtra[i].Name.toLowerCase().equals(fieldName.toLowerCase())) {
                    return fieldExtra[i].Type;
                }
            }
        }
        TypeField res = TypeField.String;
        if (typeSQL == TypeSQL.SQLite2) {
            int i = getColumnIndex(fieldName);
            // Cursor.getType gives the type of the value in the current row, so a NULL value there
            // falls through to the name test or to String.
            int type = cursorLite.getType(i);
            if (type == Cursor.FIELD_TYPE_INTEGER) {
                res = TypeField.Integer;
            } else if (type == Cursor.FIELD_TYPE_FLOAT) {
                res = TypeField.Double;
            } else if (fieldName.contains("DateTime") || fieldName.contains("Date") || fieldName.contains("Time")) {
                res = TypeField.DateTime;
            } else {
                res = TypeField.String;
            }
        } else if (typeSQL == TypeSQL.ClientSQL) {
            // Client results carry no type info, so guess from the lowercased field name
            String str = fieldName.toLowerCase();
            // Names are compared after lowercasing, so NumberDay and numberday both give Integer,
            // and any name containing date or time gives DateTime.
            if (str.equals("number") || str.equals("numberday") || str.equals("noitems") || str.equals("isnotpart") || str.equals("fact")) {
                res = TypeField.Integer;
            } else if (str.contains("dateTime") || str.contains("date") || str.contains("time")) {
                res = TypeField.DateTime;
            } else if (str.equals("qtyitems") || str.equals("priceitems") || str.equals("totalitems") || str.equals("totalfinal") || str.equals("totalnet") || str.equals("qtytotal") || str.equals("vattotal") || str.equals("totalbalance") || str.equals("vatvalueitems") || str.equals("discvalueitems") || str.equals("extravalueitems") || str.equals("pricefinalitems") || str.equals("totalfinalitems") || str.equals("debititems") || str.equals("credititems") || str.equals("vatitems") || str.equals("balanceitems")) {
                res = TypeField.Double;
            } else {
                res = TypeField.String;
            }
        } else if (typeSQL == TypeSQL.MySQL) {
            int i = getColumnIndex(fieldName);
            // Only these three java.sql.Types codes are mapped; BIGINT, DECIMAL, DATE and every
            // other code give String.
            int type = result.getMetaData().getColumnType(i + 1);
            if (type == Types.INTEGER) {
                res = TypeField.Integer;
            } else if (type == Types.TIMESTAMP) {
                res = TypeField.DateTime;
            } else if (type == Types.DOUBLE) {
                res = TypeField.Double;
            } else {
                res = TypeField.String;
            }
        } else if (typeSQL == TypeSQL.MSSQL) {
            int i = getColumnIndex(fieldName);
            // Maps codes exactly as the MySQL branch does, using the same one-based column from
            // getColumnIndex.
            int type = result.getMetaData().getColumnType(i + 1);
            if (type == Types.INTEGER) {
                res = TypeField.Integer;
            } else if (type == Types.TIMESTAMP) {
                res = TypeField.DateTime;
            } else if (type == Types.DOUBLE) {
                res = TypeField.Double;
            } else {
                res = TypeField.String;
            }
        }
        return res;
    }
}
