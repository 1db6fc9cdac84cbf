/*
 * Wraps common Android network and intent tasks behind static helpers: checking Wi-Fi, mobile and
 * active connectivity, probing a TCP port, opening pages, share sheets, store listings, SMS and
 * email, and fetching text over HTTP. The share and store helpers build on each other. shareApp,
 * shareHTML and the two-argument shareText all funnel into the four-argument shareText.
 * reatingApp, buyApp and the dialog go through openApp, which falls back to openURL. Most helpers
 * catch their own exceptions, some logging an ArbGlobal message or error code, so callers get a
 * default result rather than an exception.
 */
package arb.mhm.arbstandard;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.text.Html;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.Socket;
import java.net.URL;
import java.net.URLConnection;

import javax.net.ssl.HttpsURLConnection;

@SuppressLint("Range")
public class ArbInternet {
    /**
     * Holds two independent flags; both may be true at once, and both stay false when no matching
     * network is found.
     */
    public static class StateInternet {
        public boolean IsWifi = false;
        public boolean IsMobile = false;
    }


    /**
     * Queries the Wi-Fi and mobile network types separately, counting a network as up when it is
     * connected or still connecting. If the connectivity service is unavailable, or a lookup
     * throws, the affected flag stays false.
     */
    public static StateInternet getStateInternet(Context context) {
        StateInternet sProperty = new StateInternet();
        NetworkInfo info;
        ConnectivityManager connectivity;
        connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivity != null) {
            try {
                info = connectivity.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
                if (info != null) {
                    if (info.getState() == NetworkInfo.State.CONNECTED || info.getState() == NetworkInfo.State.CONNECTING) {
                        sProperty.IsWifi = true;
                    }
                }
            } catch (Exception ignore) {
                sProperty.IsWifi = false;
            }
            try {
                info = connectivity.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
                if (info != null) {
                    if (info.getState() == NetworkInfo.State.CONNECTED || info.getState() == NetworkInfo.State.CONNECTING) {
                        sProperty.IsMobile = true;
                    }
                }
            } catch (Exception ignore) {
                sProperty.IsMobile = false;
            }
        }
        return sProperty;
    }

    /**
     * Looks only at the currently active network, and only a fully connected one counts; any
     * exception, such as a missing service, yields false.
     */
    public static boolean isNetworkAvailable(Context context) {
        boolean AV = false;
        try {
            ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
            AV = activeNetworkInfo != null && activeNetworkInfo.isConnected();
        } catch (Exception ignore) {
        }
        return AV;
    }

    /**
     * Succeeds only if a TCP connection to host and port can be opened, and the socket is closed
     * at once. No connect timeout is set, so the call blocks until the attempt ends. Any failure,
     * such as an unknown host or a refused connection, logs message ArbStandard080 and returns
     * false.
     */
    public static boolean checkOpenPort(Context context, String host, int port) {
        try {
            Socket ipsocket = new Socket(host, port);
            ipsocket.close();
            return true;
        } catch (Exception ignore) {
            ArbGlobal.addMes("ArbStandard080");
        }
        return false;
    }

    @SuppressLint("QueryPermissionsNeeded")
    public static void learnSpeech(Context context) {
        // Opens the fixed page in whichever app handles ACTION_VIEW for it; no exception is caught
        // here.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.vendor.example/web/prog/learn_speech.php"));
        context.startActivity(intent);
    }


    @SuppressLint("QueryPermissionsNeeded")
    public static void shareHTML(Context context, String sHTML) {
        // Converts the HTML to its plain-text rendering first, then shares it with an empty title.
        String sText = Html.fromHtml(sHTML).toString();
        shareText(context, "", sText);
    }

    @SuppressLint("QueryPermissionsNeeded")
    public static void shareText(Context context, String sTitle, String sText) {
        // Shares without the store link appended.
        shareText(context, sTitle, sText, false);
    }

    @SuppressLint("QueryPermissionsNeeded")
    public static void shareText(Context context, String sTitle, String sText, boolean addSource) {
        try {
            // Nothing is shared when title and text are both blank; a null argument throws inside
            // the try and is logged as ArbStandard081.
            if (sTitle.trim().equals("") && sText.trim().equals(""))
                return;

            // Example: title "News" and text "Body" become "News\nBody"; a blank title leaves the
            // text unchanged.
            if (!sTitle.trim().equals("")) {
                sText = sTitle + "\n" + sText;
            }
            // Appends a separator line and the store listing link built from this app's package
            // name.
            if (addSource) {
                sText += "\n----------------------";
                sText += "\nhttps://play.google.com/store/apps/details?id=" + context.getPackageName();
            }

            Intent sharingIntent = new Intent(Intent.ACTION_SEND);
            sharingIntent.setType("text/plain");
            sharingIntent.putExtra(Intent.EXTRA_TEXT, sText);
            context.startActivity(Intent.createChooser(sharingIntent, "Share Text"));
        } catch (Exception e) {
            ArbGlobal.addError("ArbStandard081", e);
        }
    }

    @SuppressLint("QueryPermissionsNeeded")
    public static void openURL(Context context, String sURL) {
        try {
            if (sURL.toUpperCase().indexOf("HTTP") < 0)
                sURL = "http://" + sURL;

            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(sURL));
            // When starting the view fails, message ArbStandard082 is logged instead of throwing.
            context.startActivity(intent);
        } catch (Exception ignore) {
            ArbGlobal.addMes("ArbStandard082");
        }
    }

    public static void openYoutube(Context context, String sCode) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse("https://www.youtube.com/watch?v=" + sCode));
            context.startActivity(intent);
        } catch (Exception ignore) {
            ArbGlobal.addMes("ArbStandard083");
        }
    }

    public static void openApp(Context context, String sPackage) {
        try {
            // Tries the store app's market scheme first; if starting it throws, for example
            // because no app handles that scheme, the web listing page is opened through openURL
            // instead.
            Uri uri = Uri.parse("market://details?id=" + sPackage);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            context.startActivity(intent);
        } catch (Exception ignore) {
            try {
                String url = "https://play.google.com/store/apps/details?id=" + sPackage;
                openURL(context, url);
            } catch (Exception ignore2) {
            }
        }
    }


    public static void runApp(Context context, String packageName) {
        try {
            // Starts the package's launcher activity; any failure in the lookup or launch is
            // swallowed, so nothing happens.
            Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage(packageName);
            context.startActivity(launchIntent);
        } catch (Exception ignored) {
        }
    }


    public static void openAppDialog(Context context, String title, String packageName) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        // Ok opens the store page for packageName via openApp; Cancel only closes the dialog.
        builder.setMessage(title + " run you need to install the player?");
        builder.setNeutralButton("Ok", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                openApp(context, packageName);
            }
        });

        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });

        builder.show();
    }


    public static void reatingApp(Context context) {
        String sname = context.getPackageName();
        // Opens this app's own store listing.
        openApp(context, sname);
    }

    public static void buyApp(Context context) {
        // Opens the listing of a sibling package, e.g. "com.a.b" becomes "com.a.b.pro".
        String sname = context.getPackageName() + ".pro";
        openApp(context, sname);
    }


    public static void shareApp(Context context) {
        try {
            // Shares the store listing link with the app_name string resource as its title line.
            String sname = context.getPackageName();
            String sURL = "https://play.google.com/store/apps/details?id=" + sname;
            shareText(context, context.getString(R.string.app_name), sURL);
        } catch (Exception ignore) {
            ArbGlobal.addMes("ArbStandard084");
        }
    }


    public static void openFile(Context context, File fPath, String sName, String sExt, boolean sFullPath) {
        try {
            // ArbShare.startShare() runs before the file is resolved and the intent is built.
            ArbShare.startShare();
            File file;
            // When sFullPath is true, sName is the whole path and fPath is ignored; otherwise
            // sName is resolved inside fPath.
            if (sFullPath) {
                file = new File(sName);
            } else {
                file = new File(fPath, sName);
            }
            // A missing file is skipped without any message.
            if (file.exists()) {
                Intent shareIntent = new Intent(Intent.ACTION_VIEW);

                // The MIME type comes from the extension via ArbFile.getTypeApp, and NO_HISTORY
                // keeps the opened viewer out of the back stack.
                String sType = ArbFile.getTypeApp(context, sExt);
                shareIntent.setDataAndType(Uri.fromFile(file), sType);
                shareIntent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                context.startActivity(Intent.createChooser(shareIntent, "Open File"));
            }
        } catch (Exception e) {
            ArbGlobal.addError("ArbStandard089", e);
        }
    }


    public static String getURL(String alamat, String data, boolean addError) {
        // A timeout of 0 keeps the connection's default connect timeout.
        return getURL(alamat, data, 0, addError);
    }

    /**
     * Always sends a form-encoded POST, and an empty data string skips writing a body. Each
     * response line is trimmed and followed by "\n". On any failure, including a non-HTTP URL that
     * fails the cast, the text read so far is returned. That text is "" when nothing was read, and
     * ArbStandard095 is logged only if addError is true.
     */
    public static String getURL(String alamat, String data, int timeout, boolean addError) {
        int i = 0;

        String HasilURL = "";
        try {
            URL SampulURL = new URL(alamat);
            HttpURLConnection conn = (HttpURLConnection) SampulURL.openConnection();
            // Only the connect phase is bounded here; reading uses the connection's default read
            // timeout.
            if (timeout > 0) {
                conn.setConnectTimeout(timeout);
            }
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            conn.setRequestMethod("POST");
            if (!data.equals("")) {
                OutputStreamWriter wr = new OutputStreamWriter(conn.getOutputStream());
                wr.write(data);
                wr.flush();
                wr.close();
            }
            InputStreamReader in = new InputStreamReader(conn.getInputStream());
            BufferedReader buff = new BufferedReader(in);
            String line = "";
            do {
                line = buff.readLine();
                if (line != null) {
                    HasilURL += line.trim() + "\n";
                    // Stops after 10001 lines; the reader is closed below.
                    if (++i > 10000)
                        break;
                } else
                    break;
            } while (true);
            in.close();
            buff.close();
            return HasilURL;
        } catch (Exception e) {
            if (addError) {
                ArbGlobal.addError("ArbStandard095", e);
            }
        }
        return HasilURL;
    }

    public static String getURLs(String alamat, String data, boolean addError) {
        // A timeout of 0 keeps the connection's default connect timeout.
        return getURLs(alamat, data, 0, addError);
    }

    /**
     * Unlike getURL, this sets no method or content type; a non-empty body turns on doOutput,
     * which makes an HTTP request a POST.
     */
    public static String getURLs(String alamat, String data, int timeout, boolean addError) {
        int i = 0;

        String HasilURL = "";
        try {
            URL SampulURL = new URL(alamat);
            URLConnection conn = SampulURL.openConnection();
            OutputStreamWriter wr;
            if (timeout > 0) {
                conn.setConnectTimeout(timeout);
            }
            if (!data.equals("")) {
                conn.setDoOutput(true);
                wr = new OutputStreamWriter(conn.getOutputStream());
                wr.write(data);
                wr.flush();
                wr.close();
            }
            InputStreamReader in = new InputStreamReader(conn.getInputStream());
            BufferedReader buff = new BufferedReader(in);
            String line = "";
            // Same reading rules as getURL: trimmed lines joined with "\n", at most 10001 lines,
            // and any text already read is returned if a later step throws.
            do {
                line = buff.readLine();
                if (line != null) {
                    HasilURL += line.trim() + "\n";
                    if (++i > 10000)
                        break;
                } else
                    break;
            } while (true);
            in.close();
            buff.close();
            return HasilURL;
        } catch (Exception e) {
            if (addError) {
                ArbGlobal.addError("ArbStandard095", e);
            }
        }
        return HasilURL;
    }

    public static void openWhatsApp(Context context, String sPhone) {
        try {
            // The phone number is appended as given to the messaging service's short-link address
            // and opened through openURL, which leaves it unchanged since it already contains
            // "http".
            String sUrl = "https://wa.me/" + sPhone;
            openURL(context, sUrl);
        } catch (Exception e) {
            ArbGlobal.addError("ArbStandard091", e);
        }
    }

    @SuppressLint("QueryPermissionsNeeded")
    public static void sendSMS(Context context, String phone) {
        try {
            // The sms: URI opens a messaging app with the number filled in.
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("sms:" + phone));
            context.startActivity(intent);
        } catch (Exception e) {
            ArbGlobal.addError("ArbStandard092", e);
        }
    }

    @SuppressLint("QueryPermissionsNeeded")
    public static void sendEmail(Context context, String email) {
        try {
            Intent i = new Intent(Intent.ACTION_SEND);
            i.putExtra(Intent.EXTRA_EMAIL, new String[]{email});
            i.putExtra(Intent.EXTRA_SUBJECT, "Question");

            // The message/rfc822 type limits the chooser to apps that handle email; the subject is
            // always "Question".
            i.setType("message/rfc822");

            context.startActivity(Intent.createChooser(i, "Choose an Email client :"));
        } catch (Exception e) {
            ArbGlobal.addError("ArbStandard093", e);
        }
    }


    /**
     * Posts data over HTTPS with a 30-second connect timeout and returns the trimmed response. An
     * http URL fails the HttpsURLConnection cast. Any failure returns "" rather than partial text,
     * because the buffer is local to the try.
     */
    public static String getHtmlsURL(String alamat, String data) {
        try {
            String HasilURL = "";
            URL SampulURL = new URL(alamat);
            HttpsURLConnection conn = (HttpsURLConnection) SampulURL.openConnection();
            conn.setConnectTimeout(30000);
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            conn.setRequestMethod("POST");
            // The body is written even when data is empty, and the finally closes the writer even
            // if the write fails.
            OutputStreamWriter wr = new OutputStreamWriter(conn.getOutputStream());
            try {
                wr.write(data);
                wr.flush();
            } finally {
                wr.close();
            }
            InputStreamReader in = new InputStreamReader(conn.getInputStream());
            BufferedReader buff = new BufferedReader(in);
            try {
                String line = "";
                // Unlike getURL, no line limit applies here.
                do {
                    line = buff.readLine();
                    if (line != null) {
                        HasilURL += line.trim() + "\n";
                    } else
                        break;
                } while (true);
            } finally {
                in.close();
                buff.close();
            }
            return HasilURL.trim();
        } catch (Exception ignore) {
        }
        return "";
    }
}
