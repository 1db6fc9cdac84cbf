package arb.mhm.arbsqlserver;

import arb.mhm.arbstandard.ArbConvert;

import java.util.ArrayList;

/**
 * Cursor over the select text of ArbSQLServer (and the web SQL server): column names, then the rows;
 * ',' after each value, ';' after the column list and after each row; values escaped with currectString.
 */
public class ArbCursor {
    private final String[] columns;
    private final ArrayList<String[]> rows = new ArrayList<>();
    private int index = 0;

    public ArbCursor(String text) {
        String[] parts = text.trim().split(";", -1);
        columns = splitValues(parts[0]);
        for (int i = 1; i < parts.length; i++) {
            if (parts[i].equals(""))
                continue;
            String[] values = splitValues(parts[i]);
            String[] row = new String[columns.length];
            for (int j = 0; j < row.length; j++)
                row[j] = j < values.length ? ArbSQLGlobal.restoreCurrect(values[j]) : "";
            rows.add(row);
        }
    }

    private static String[] splitValues(String part) {
        // every value ends with ',', so the piece after the last one is dropped
        String[] values = part.split(",", -1);
        String[] res = new String[Math.max(values.length - 1, 0)];
        System.arraycopy(values, 0, res, 0, res.length);
        return res;
    }

    public void moveToFirst() { index = 0; }

    public void moveToNext() { index++; }

    public boolean isAfterLast() { return index >= rows.size(); }

    public int getCount() { return rows.size(); }

    public int getColumnCount() { return columns.length; }

    public String getColumnName(int column) { return columns[column]; }

    public int getColumnIndex(String name) {
        for (int i = 0; i < columns.length; i++) {
            if (columns[i].equalsIgnoreCase(name))
                return i;
        }
        return -1;
    }

    public String getString(int column) { return rows.get(index)[column]; }

    public int getInt(int column) {
        String s = getString(column);
        int res = ArbConvert.StrToInt(s, Integer.MIN_VALUE);
        return res != Integer.MIN_VALUE ? res : (int) ArbConvert.StrToDouble(s, 0);
    }

    public double getDouble(int column) { return ArbConvert.StrToDouble(getString(column), 0); }

    public void close() { rows.clear(); }
}
