package arb.mhm.arbstandard;

import android.content.Context;
import android.webkit.MimeTypeMap;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLConnection;

/**
 * Resources by name, raw text, file copies and MIME types.
 */
public class ArbFile {

    // Id of raw resource "name" (no extension) of the app, 0 when there is none
    public static int getRawID(Context context, String name) {
        return getResID(context, name, "raw");
    }

    // Id of drawable "name" of the app, 0 when there is none
    public static int getDrawableID(Context context, String name) {
        return getResID(context, name, "drawable");
    }

    private static int getResID(Context context, String name, String type) {
        try {
            // A null or blank name gives 0 without a lookup.
            if (name == null || name.trim().equals("")) return 0;
            // getIdentifier itself gives 0 for a name that is not found.
            return context.getResources().getIdentifier(name.trim(), type, context.getPackageName());
        } catch (Exception ex) {
            ArbGlobal.addError("ArbStandard101", ex);
        }
        return 0;
    }

    // Whole text (UTF-8) of a raw resource
    public static String getFileText(Context context, int fileID) {
        try {
            InputStream in = context.getResources().openRawResource(fileID);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) > 0) out.write(buf, 0, n);
            in.close();
            // Decoded only after all bytes are read, so a UTF-8 character split across two reads
            // stays whole.
            return out.toString("UTF-8");
        } catch (Exception ex) {
            ArbGlobal.addError("ArbStandard102", ex);
        }
        // A failure gives "", the same as an empty resource.
        return "";
    }

    // MIME type from an extension ("pdf", ".pdf") or a whole file name ("a.pdf"); unknown gives "*/*"
    public static String getTypeApp(Context context, String name) {
        // name must not be null.
        String ext = name.trim().toLowerCase();
        // "Report.PDF" gives "pdf"; "pdf" has no dot and stays as it is.
        if (ext.lastIndexOf('.') >= 0) ext = ext.substring(ext.lastIndexOf('.') + 1);
        String type = null;
        try {
            // MimeTypeMap expects the lower-case extension without its dot.
            type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext);
        } catch (Exception ex) {
            ArbGlobal.addError("ArbStandard103", ex);
        }
        // Falls back to the Java name table through a made-up file name.
        if (type == null) type = URLConnection.guessContentTypeFromName("file." + ext);
        return (type == null) ? "*/*" : type;
    }

    // Copies src over dst; false when the copy failed
    public static boolean copyFileSystem(File src, File dst) {
        try {
            InputStream in = new FileInputStream(src);
            // dst is truncated when opened, so a failed copy can leave it partly written.
            OutputStream out = new FileOutputStream(dst);
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) > 0) out.write(buf, 0, n);
            out.close();
            in.close();
            return true;
        } catch (Exception ex) {
            ArbGlobal.addError("ArbStandard104", ex);
        }
        return false;
    }

}
