/*
 * Text helpers: one counts the newlines in a string, and one splits a string on a separator into
 * trimmed pieces.
 */
package arb.mhm.arbstandard;

public class ArbText {

    // Counts the newline characters in the text
    public static int getNumberLine(String text) {
        int n = 0;
        int p = text.indexOf("\n");
        // Cuts the text after each match, so "a\nb\n" gives 2.
        while (p >= 0) {
            n++;
            p++;
            text = text.substring(p, text.length());
            p = text.indexOf("\n");
        }
        return n;
    }

    // Splits the text on the separator into trimmed parts; returns null when there are none
    public static String[] getArray(String text, String stb) {
        String t = text;
        int n = 0, p;
        // The first pass sizes the array: one slot per separator plus one for a non-blank tail.
        // For "a, b,," with "," that is 3 slots, filled as "a", "b", "".
        while (t.contains(stb)) {
            p = t.indexOf(stb);
            n++;
            t = t.substring(p + stb.length());
        }
        if (!t.trim().equals("")) n++;
        if (n == 0) return null;
        String[] ss = new String[n];
        n = -1;
        t = text;
        while (t.contains(stb)) {
            p = t.indexOf(stb);
            n++;
            // A leading separator yields an empty entry.
            if (p == 0) {
                ss[n] = "";
            } else {
                ss[n] = t.substring(0, p).trim();
            }
            t = t.substring(p + stb.length());
        }
        if (!t.trim().equals("")) {
            n++;
            ss[n] = t.trim();
        }
        return ss;
    }
}
