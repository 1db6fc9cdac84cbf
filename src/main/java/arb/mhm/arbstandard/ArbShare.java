/*
 * Shares a file or a bitmap with other apps through an ACTION_SEND chooser. For a file, the source
 * is first copied into a "share_file" folder: the cache dir with a FileProvider Uri on API 24+, or
 * external storage with a file Uri below that. The intent's MIME type comes from the given file
 * name. A bitmap is inserted into MediaStore images to get its Uri. startShare runs before each
 * share, and errors go to ArbGlobal.addError.
 */
package arb.mhm.arbstandard;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.StrictMode;
import android.provider.MediaStore;

import androidx.core.content.FileProvider;

import java.io.ByteArrayOutputStream;
import java.io.File;

public class ArbShare {
    /**
     * Cleared on the first startShare call, so the StrictMode call is attempted at most once per
     * process, even if it fails.
     */
    private static boolean isStartShare = true;

    public static void startShare() {
        if (!isStartShare) return;
        isStartShare = false;
        if (Build.VERSION.SDK_INT>=26) {
            try {
                // Calls the StrictMode method by reflection, so file Uris from the pre-24 branch
                // do not crash the receiver. Any exception is ignored and sharing goes on.
                StrictMode.class.getMethod("disableDeathOnFileUriExposure").invoke(null);
            } catch (Exception ignored) {
            }
        }
    }

    // Copies the file into a "share_file" folder and returns a shareable Uri for the copy
    private static Uri getUri(Context activity, File file) {
        Uri outputFile;
        if (Build.VERSION.SDK_INT >= 24) {
            File sharePath = new File(activity.getCacheDir(), "share_file");
            sharePath.mkdirs();
            File shareFile = new File(sharePath, file.getName());
            // Copies with the same name overwrite each other, so a stale copy is removed before
            // the new content is written.
            if (shareFile.exists()) shareFile.delete();
            ArbFile.copyFileSystem(file, shareFile);
            // getUriForFile throws if no provider with this authority is configured. shareFile
            // catches that and returns false.
            outputFile = FileProvider.getUriForFile(
                    activity,
                    activity.getPackageName() + ".fileprovider",
                    shareFile);
        } else {
            File sharePath = new File(Environment.getExternalStorageDirectory(), "share_file");
            sharePath.mkdirs();
            File shareFile = new File(sharePath, file.getName());
            if (shareFile.exists()) shareFile.delete();
            ArbFile.copyFileSystem(file, shareFile);
            outputFile = Uri.fromFile(shareFile);
        }
        return outputFile;
    }

    public static boolean shareWhatsapp(Context context, File file, String fileName,
                                        boolean isFirstBusiness) {
        // Tries the other WhatsApp package only when shareFile returns false, that is, when
        // building or starting the intent threw.
        if (isFirstBusiness) {
            if (shareFile(context, file, fileName, "com.whatsapp.w4b")) return true;
            return shareFile(context, file, fileName, "com.whatsapp");
        } else {
            if (shareFile(context, file, fileName, "com.whatsapp")) return true;
            return shareFile(context, file, fileName, "com.whatsapp.w4b");
        }
    }

    public static boolean shareFile(Context activity, File file, String fileName) {
        return shareFile(activity, file, fileName, "");
    }

    public static boolean shareFile(Context activity, File file, String fileName, String pkgName) {
        try {
            startShare();
            // The type comes from the lowercased fileName argument, while the subject and the
            // copied name use file.getName().
            String mime = ArbFile.getTypeApp(activity, fileName.toLowerCase());
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.putExtra(Intent.EXTRA_STREAM, getUri(activity, file));
            intent.putExtra(Intent.EXTRA_TEXT, "Sharing File");
            intent.putExtra(Intent.EXTRA_SUBJECT, file.getName());
            intent.setType(mime);
            // An empty package name leaves the chooser open to any app that accepts the type.
            if (!pkgName.equals("")) intent.setPackage(pkgName);
            activity.startActivity(Intent.createChooser(intent, "Share Via"));
            return true;
        } catch (Exception e) {
            ArbGlobal.addError("ArbStandard096", e);
            return false;
        }
    }

    private static Uri getImageUri(Context inContext, Bitmap inImage) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        inImage.compress(Bitmap.CompressFormat.JPEG, 100, bytes);
        // insertImage saves the bitmap under the title "Title". A null result makes Uri.parse
        // throw, which shareImage catches.
        return Uri.parse(MediaStore.Images.Media.insertImage(
                inContext.getContentResolver(), inImage, "Title", null));
    }

    public static void shareImage(Context activity, Bitmap bitmap) {
        try {
            startShare();
            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setType("image/jpeg");
            Uri uri = getImageUri(activity, bitmap);
            shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
            activity.startActivity(Intent.createChooser(shareIntent, "Share Image"));
        } catch (Exception e) {
            // Unlike shareFile, failures are only logged and nothing is returned.
            ArbGlobal.addError("ArbStandard085", e);
        }
    }
}
