// Stand-in for androidx.core.content.FileProvider (AndroidX core library, not served here):
// only getUriForFile, giving content://<authority>/<root>/<path> for a file, where <root> is
// "cache" or "files" for the app's own folders and "root" for any other path.
package androidx.core.content;

import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;

import java.io.File;
import java.io.IOException;

public class FileProvider {

    public static Uri getUriForFile(Context context, String authority, File file) {
        String path;
        try {
            path = file.getCanonicalPath();
        } catch (IOException e) {
            throw new IllegalArgumentException("Failed to resolve canonical path for " + file);
        }
        String root = "root";
        String[] names = {"cache", "files"};
        File[] dirs = {context.getCacheDir(), context.getFilesDir()};
        for (int i = 0; i < dirs.length; i++) {
            try {
                String dir = dirs[i].getCanonicalPath();
                if (path.startsWith(dir + File.separator)) {
                    root = names[i];
                    path = path.substring(dir.length());
                    break;
                }
            } catch (Exception ignore) {
            }
        }
        return new Uri.Builder().scheme(ContentResolver.SCHEME_CONTENT).authority(authority)
                .appendPath(root).appendEncodedPath(Uri.encode(path.substring(1), "/")).build();
    }

}
