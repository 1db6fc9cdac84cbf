package arb.mhm.arbsqlserver;

import android.graphics.Bitmap;
import android.util.Base64;

import java.io.ByteArrayOutputStream;

/**
 * Statement of a remote client: builds "SQL;" then "index,type,value,;" per bind (type 1 int, 2 double,
 * 3 bitmap as base64 PNG, 0 string; values escaped with currectString), the text ArbSQLServer parses.
 */
public class ArbStatement {
    private final ArbSQLClientBase client;
    private final String sql;
    private final StringBuilder binds = new StringBuilder();

    public ArbStatement(ArbSQLClientBase client, String sql) {
        this.client = client;
        // the text travels as one line and its first ';' ends the SQL
        String s = sql.replace("\r", " ").replace("\n", " ").trim();
        // Trailing ';' are dropped so that the one appended in getText is the first.
        while (s.endsWith(";"))
            s = s.substring(0, s.length() - 1).trim();
        this.sql = s;
    }

    private void bind(int index, int type, String value) {
        // Only the value is escaped; index and type are plain numbers.
        binds.append(index).append(',').append(type).append(',')
                .append(ArbSQLGlobal.currectString(value)).append(",;");
    }

    /**
     * A null string is sent as an empty one.
     */
    public void bindStr(int index, String value) { bind(index, 0, value == null ? "" : value); }

    public void bindInt(int index, int value) { bind(index, 1, Integer.toString(value)); }

    public void bindDouble(int index, double value) { bind(index, 2, Double.toString(value)); }

    public void bindBitmap(int index, Bitmap value) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        value.compress(Bitmap.CompressFormat.PNG, 100, out);
        // NO_WRAP keeps the base64 free of line breaks, so the text stays one line.
        bind(index, 3, Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP));
    }

    /**
     * For example "select * from t where a=?" with bindInt(1, 5) gives "select * from t where
     * a=?;1,1,5,;".
     */
    private String getText() { return sql + ";" + binds; }

    public boolean executeInsert() throws Exception { return client.statementExecuteInsert(getText()); }

    public boolean executeUpdate() throws Exception { return client.statementExecute(getText()); }
}
