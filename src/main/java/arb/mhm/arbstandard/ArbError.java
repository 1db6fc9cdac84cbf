package arb.mhm.arbstandard;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;

/**
 * The app's error file: errors appended one after another, each with its date and time.
 * It lies in the temporary folder (java.io.tmpdir, the app's cache folder on Android).
 */
public class ArbError {

    private static final String fileName = "arb_error.txt";

    // Size (bytes) after which the file is started again
    private static final long maxSize = 1024 * 1024;

    // Appends the error and, when given, its message; never throws (it is called while logging)
    public static synchronized void addErrorFile(String error, String mes) {
        try {
            File file = new File(System.getProperty("java.io.tmpdir"), fileName);
            // A missing file has length 0, so it is created in append mode; at or over maxSize it
            // is truncated and started again.
            boolean isAppend = file.length() < maxSize;
            Writer out = new OutputStreamWriter(new FileOutputStream(file, isAppend), "UTF-8");
            out.write(ArbGlobal.getDateNowUS() + " " + ArbGlobal.getTimeNowUS() + " " + error + "\n");
            if (mes != null && !mes.equals("")) out.write(mes + "\n");
            out.close();
        } catch (Exception ex) {
            // Reported only to the Android log, so a failure here never comes back into error
            // logging.
            android.util.Log.d("ArbError", "addErrorFile: " + ex.getMessage());
        }
    }

}
