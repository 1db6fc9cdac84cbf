// Stand-in for androidx.core.content.FileProvider (AndroidX core library, not served here): a
// ContentProvider that the manifest declares. getUriForFile gives content://<authority>/<root>/<path>
// for a file, where <root> is "cache" or "files" for the app's own folders and "root" for any other
// path, and refuses an authority that no declared provider has; the provider opens the files of
// those links for reading and gives their type from the file's extension.
package androidx.core.content;

import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

public class FileProvider extends ContentProvider {

    private static final String[] ROOTS = {"cache", "files", "root"};

    private static File[] rootDirs(Context context) {
        return new File[]{context.getCacheDir(), context.getFilesDir(), new File("/")};
    }

    public static Uri getUriForFile(Context context, String authority, File file) {
        if (context.getPackageManager().resolveContentProvider(authority, 0) == null) {
            throw new IllegalArgumentException("Couldn't find meta-data for provider with authority " + authority);
        }
        String path;
        try {
            path = file.getCanonicalPath();
        } catch (IOException e) {
            throw new IllegalArgumentException("Failed to resolve canonical path for " + file);
        }
        // Any file outside the cache and files folders is given the root path here; the AndroidX
        // class instead throws IllegalArgumentException for a file outside the paths declared in
        // the provider's meta-data.
        String root = "root";
        File[] dirs = rootDirs(context);
        for (int i = 0; i < 2; i++) {
            try {
                String dir = dirs[i].getCanonicalPath();
                if (path.startsWith(dir + File.separator)) {
                    root = ROOTS[i];
                    path = path.substring(dir.length());
                    break;
                }
            } catch (Exception ignore) {
            }
        }
        return new Uri.Builder().scheme(ContentResolver.SCHEME_CONTENT).authority(authority)
                .appendPath(root).appendEncodedPath(Uri.encode(path.substring(1), "/")).build();
    }

    private File getFileForUri(Uri uri) throws FileNotFoundException {
        String encoded = uri.getEncodedPath();
        int slash = encoded.indexOf('/', 1);
        if (slash > 0) {
            String root = Uri.decode(encoded.substring(1, slash));
            File[] dirs = rootDirs(getContext());
            for (int i = 0; i < ROOTS.length; i++) {
                if (ROOTS[i].equals(root)) return new File(dirs[i], Uri.decode(encoded.substring(slash + 1)));
            }
        }
        throw new FileNotFoundException("No file for " + uri);
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        // The mode argument is ignored and files always open read-only, while the AndroidX
        // provider opens them in the mode asked for.
        return ParcelFileDescriptor.open(getFileForUri(uri), ParcelFileDescriptor.MODE_READ_ONLY);
    }

    @Override
    public String getType(Uri uri) {
        String name = uri.getLastPathSegment();
        int dot = name == null ? -1 : name.lastIndexOf('.');
        String type = dot < 0 ? null
                : MimeTypeMap.getSingleton().getMimeTypeFromExtension(name.substring(dot + 1).toLowerCase());
        return type == null ? "application/octet-stream" : type;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // Returns null, whereas the AndroidX provider returns a cursor with the file's display
        // name and size.
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        throw new UnsupportedOperationException("No external inserts");
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("No external updates");
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("No external deletes");
    }

}
