package arb.mhm.arbsqlserver;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

import arb.mhm.arbstandard.ArbConvert;
import arb.mhm.arbstandard.ArbInternet;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.file.Files;

/**
 * Client of a web SQL endpoint at http(s)://server:port/fileName: every call is a form post
 * (op, db, user, pass, sid and the call's fields) through ArbInternet.getURL. open() gets a session id,
 * select answers come in ArbSQLServer's select text, other answers are o@k, err@r or the value asked.
 * Images and files are read back with a plain GET under http(s)://server:port/.
 */
public class ArbSQLUrl extends ArbSQLClientBase {
    public boolean isContact = false;
    public boolean isMesError = true;
    private final Context activity;
    private final String root, url, database, username, password;
    private final int timeout;
    private String session = "";

    public ArbSQLUrl(Context activity, String server, String database, String username, String password,
                     int port, int timeout, boolean isStartSSL, String fileName) {
        this.activity = activity;
        root = (isStartSSL ? "https://" : "http://") + server + (port != 0 ? ":" + port : "");
        url = root + "/" + fileName;
        this.database = database;
        this.username = username;
        this.password = password;
        this.timeout = timeout > 0 ? timeout : 30000;
    }

    private static String enc(String value) throws Exception {
        return URLEncoder.encode(value, "UTF-8");
    }

    /** Posts the operation with name/value pairs; "" when the server can't be reached. */
    private String post(String operation, String... fields) {
        try {
            StringBuilder data = new StringBuilder("op=" + enc(operation) + "&db=" + enc(database)
                    + "&user=" + enc(username) + "&pass=" + enc(password) + "&sid=" + enc(session));
            for (int i = 0; i + 1 < fields.length; i += 2)
                data.append('&').append(fields[i]).append('=').append(enc(fields[i + 1]));
            return ArbInternet.getURL(url, data.toString(), timeout, isMesError).trim();
        } catch (Exception ex) {
            if (isMesError)
                ArbSQLGlobal.addError("ArbSQLUrl001", ex, false);
            return "";
        }
    }

    private boolean isOk(String operation, String... fields) {
        return isContact && post(operation, fields).equals(ArbSQLConst.socketOK);
    }

    /** The answer of the operation; throws when not connected or the server answers err@r or nothing. */
    private String send(String operation, String... fields) throws Exception {
        if (!isContact)
            throw new Exception("ArbSQLUrl: not connected");
        String res = post(operation, fields);
        if (res.equals("") || res.equals(ArbSQLConst.socketError))
            throw new Exception("ArbSQLUrl: " + operation + " failed");
        return res;
    }

    public boolean open() {
        String res = post("open");
        isContact = res.startsWith(ArbSQLConst.socketOK + ";");
        session = isContact ? res.substring(ArbSQLConst.socketOK.length() + 1) : "";
        return isContact;
    }

    public ArbCursor rawQuery(String sql) throws Exception {
        return new ArbCursor(send(ArbSQLConst.socketSelect, "sql", sql));
    }

    public void execSQL(String sql) throws Exception {
        send(ArbSQLConst.socketExecSQL, "sql", sql);
    }

    /** Runs the ';' separated statements as one batch (all or none). */
    public boolean executeHistorySql(String history) {
        return isOk(ArbSQLConst.socketExecHistorySQL, "sql", history);
    }

    @Override
    public boolean statementExecuteInsert(String query) throws Exception {
        super.statementExecuteInsert(query);
        send(ArbSQLConst.socketStatementExecuteInsert, "sql", query);
        return true;
    }

    @Override
    public boolean statementExecute(String query) throws Exception {
        super.statementExecute(query);
        send(ArbSQLConst.socketStatementExecute, "sql", query);
        return true;
    }

    public boolean beginTransaction() { return isOk(ArbSQLConst.socketBeginTransaction); }

    public boolean setTransactionSuccessful() { return isOk(ArbSQLConst.socketSuccessfulTransaction); }

    public boolean endTransaction() { return isOk(ArbSQLConst.socketEndTransaction); }

    public int getVersion() {
        return isContact ? ArbConvert.StrToInt(post("version"), 0) : 0;
    }

    public String getIP() {
        String res = isContact ? post("ip") : "";
        return res.equals(ArbSQLConst.socketError) ? "" : res;
    }

    public String getDateTime() {
        String res = isContact ? post("date_time") : "";
        return res.equals(ArbSQLConst.socketError) ? "" : res;
    }

    /** The server's table Images gets the files of folder _pathBackup; _isDelete drops rows whose file is gone. */
    public boolean updateImages(String _pathBackup, boolean _isDelete) {
        return isOk("update_images", "path", _pathBackup, "delete", _isDelete ? "1" : "0");
    }

    private boolean upload(String operation, String name, byte[] data) {
        return isOk(operation, "name", name, "data", Base64.encodeToString(data, Base64.NO_WRAP));
    }

    /** Stores the bitmap (PNG) as images/name on the server. */
    public boolean uploadBmp(Bitmap bitmap, String name) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return upload("upload_image", name, out.toByteArray());
    }

    /** Stores the file (a path, or a name in the app's files folder) as files/its name on the server. */
    public boolean uploadFile(String name) {
        try {
            File file = new File(name);
            if (!file.isAbsolute())
                file = new File(activity.getFilesDir(), name);
            return upload("upload_file", file.getName(), Files.readAllBytes(file.toPath()));
        } catch (Exception ex) {
            if (isMesError)
                ArbSQLGlobal.addError("ArbSQLUrl002", ex, false);
            return false;
        }
    }

    /**
     * The image _url in the server folder _path; with isSubFolder it sits in the subfolder named by
     * the capital of its first letter (images/P/pic.png). null when not found.
     */
    public Bitmap downloadImage(String _path, String _url, boolean isSubFolder) throws Exception {
        String path = _path + "/" + (isSubFolder ? _url.substring(0, 1).toUpperCase() + "/" : "") + _url;
        HttpURLConnection con = (HttpURLConnection) new URL(root + "/" + path).openConnection();
        con.setConnectTimeout(timeout);
        try {
            if (con.getResponseCode() != HttpURLConnection.HTTP_OK)
                return null;
            try (InputStream in = con.getInputStream()) {
                return BitmapFactory.decodeStream(in);
            }
        } finally {
            con.disconnect();
        }
    }

    public boolean isClosed() {
        return !isContact;
    }

    public boolean reconnect() {
        return open();
    }

    public void closeClient() {
        close();
    }

    public void close() {
        if (isContact)
            post("close");
        isContact = false;
        session = "";
    }
}
