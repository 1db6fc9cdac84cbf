/*
 * Tests the arbstandard helpers under Robolectric, using an activity whose raw resources the test
 * can replace with text. The helpers tested are AES text and lesson decryption, conversions and
 * number, date and text formatting, and image save, rotate and resize. Also tested are network
 * state and intents, file sharing through a content provider, and HTTP posts to a local server.
 * Further tests cover one-shot location, the image dialog, the scrolling LED view, part and
 * reference adapters with favourites, and the log, error file and developer options. Static
 * settings such as Act.raw and ArbFormat.FormatNumCount are shared, so tests set them and put them
 * back.
 */
package arb.mhm.arbstandard;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.SurfaceTexture;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.provider.Settings;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.sun.net.httpserver.HttpServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Proxy;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.ConcurrentHashMap;

import arb.mhm.arbactivity.ArbCompatActivity;

@RunWith(RobolectricTestRunner.class)
public class ArbStandardTest {

    /** Activity whose raw resources can be replaced by text the test makes. */
    public static class Act extends ArbCompatActivity {
        /**
         * Static, so the text is shared by every Act and survives between tests; setUp resets it
         * to null, and null gives the normal resources.
         */
        static String raw = null;
        @Override
        public Resources getResources() {
            Resources r = super.getResources();
            if (raw == null) return r;
            return new Resources(r.getAssets(), r.getDisplayMetrics(), r.getConfiguration()) {
                @Override
                public InputStream openRawResource(int id) {
                    // Every raw resource id returns the UTF-8 bytes of the current text, as a new
                    // stream on each call.
                    return new ByteArrayInputStream(raw.getBytes(StandardCharsets.UTF_8));
                }
            };
        }
    }

    private Act act;
    private Application app;

    @Before
    public void setUp() {
        Act.raw = null;
        // setup() takes the activity through create, start and resume.
        act = Robolectric.buildActivity(Act.class).setup().get();
        app = RuntimeEnvironment.getApplication();
    }

    /**
     * Removes and returns the next intent the app started, or null when none is left.
     */
    private Intent nextStarted() {
        return shadowOf(app).getNextStartedActivity();
    }

    /**
     * Checks that the started intent is a chooser and returns the intent wrapped inside it.
     */
    private Intent chosen() {
        Intent chooser = nextStarted();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    @Test
    public void aesStringsAndRawLesson() {
        ArbAES aes = new ArbAES();
        String enc = aes.encrypt("Bonjour, le monde\nسلام", "secret");
        assertNotEquals("Bonjour, le monde\nسلام", enc);
        assertEquals("Bonjour, le monde\nسلام", aes.decrypt(enc, "secret"));
        // Decrypting with a different key does not give the original text back, and input that is
        // not valid Base64 decrypts to "".
        assertNotEquals("Bonjour, le monde\nسلام", aes.decrypt(enc, "other"));
        assertEquals("", aes.decrypt("not base64 !", "secret"));
        Act.raw = aes.encrypt("a\n\n b \nc\n", "pw");
        String[] list = new String[5];
        aes.decryptArray(act, 1, "pw", list);
        // The lines are trimmed and blank ones are dropped, giving "a", "b", "c", then "" marks
        // the end and the last slot stays null.
        assertArrayEquals(new String[]{"a", "b", "c", "", null}, list);
        Act.raw = null;

        // the app's sample lesson: its decrypted lines, non-blank and trimmed, then the end marker
        int id = R.raw.fr_00;
        String plain = aes.decryptFile(act, id, aes.keyPass);
        // The pattern "\s*\n\s*" also swallows blank lines, because \s matches newlines, so lines
        // holds exactly the trimmed, non-blank lines.
        String[] lines = plain.trim().split("\\s*\n\\s*");
        // 100 slots are enough only when the lesson has fewer than 100 such lines, since one slot
        // is taken by the end marker.
        list = new String[100];
        aes.decryptArray(act, id, aes.keyPass, list);
        assertTrue(lines.length > 1);
        for (int i = 0; i < lines.length; i++) assertEquals(lines[i], list[i]);
        assertEquals("", list[lines.length]);
    }

    @Test
    public void convertFormatDateTextRules() {
        assertTrue(ArbConvert.StrToBool(" TRUE "));
        assertTrue(ArbConvert.StrToBool("1"));
        // With a default of true, "yes" and "" still give false; only null falls back to the
        // default.
        assertFalse(ArbConvert.StrToBool("yes", true));
        assertFalse(ArbConvert.StrToBool("", true));
        assertTrue(ArbConvert.StrToBool(null, true));
        // Spaces are trimmed and the thousands comma removed, so " 1,234.5 " becomes 1234.5. ""
        // and the non-numeric "x1" return their defaults.
        assertEquals(1234.5, ArbConvert.StrToDouble(" 1,234.5 "), 0);
        assertEquals(7, ArbConvert.StrToDouble("", 7), 0);
        assertEquals(3, ArbConvert.StrToDouble("x1", 3), 0);
        // A colour with alpha 0 gets alpha CF; one that already has alpha FF is returned
        // unchanged.
        assertEquals(0xCF00FF00, ArbConvert.getColorHexTrans(0x00FF00));
        assertEquals(0xFF123456, ArbConvert.getColorHexTrans(0xFF123456));

        // a bill built field by field reads back; a hash without signature becomes the bill GUID
        String hex = ArbConvert.strToHexBill(1, " Café ") + ArbConvert.strToHexBill(2, "300123")
                + ArbConvert.strToHexBill(4, "1,115.50") + ArbConvert.strToHexBill(6, "g-1");
        ArbClass.TFullQR qr = ArbConvert.getQrBill(ArbConvert.base64Encode_Hex(hex));
        assertTrue(qr.isEnable);
        assertEquals("Café", qr.companyName);
        assertEquals("0105436166c3a9", qr.companyNameHex);
        assertEquals("300123", qr.taxNumber);
        // "1,115.50" is read with its comma removed, giving 1115.5.
        assertEquals(1115.5, qr.totalFinal, 0);
        assertEquals("g-1", qr.billGUID);
        assertEquals("", qr.hash);
        // A bill holding only a tax number is not enabled, and neither is an empty string.
        assertFalse(ArbConvert.getQrBill(ArbConvert.base64Encode_Hex(ArbConvert.strToHexBill(2, "x"))).isEnable);
        assertFalse(ArbConvert.getQrBill("").isEnable);

        ArbFormat.FormatNumCount = 2;
        assertEquals("3.14", ArbFormat.Price(3.14159));
        // Extra digits are cut off, not rounded: 2.999 gives "2.99". Trailing zeros are dropped,
        // so 5.0 gives "5", and a value that cuts to zero, such as 0.004, gives "".
        assertEquals("2.99", ArbFormat.Price(2.999));
        assertEquals("1.25", ArbFormat.Price(1.250));
        assertEquals("5", ArbFormat.Price(5.0));
        assertEquals("", ArbFormat.Price(0.004));
        assertEquals("1000.5", ArbFormat.Price("1,000.50"));
        assertEquals("7", ArbFormat.Price(7, 0));
        assertEquals("10000000", ArbFormat.Qty(1.0E7));
        // With the extra true argument, a value that cuts to zero prints as "0" instead of "".
        assertEquals("0", ArbFormat.Price(-0.001, true));
        assertEquals("10:30", ArbFormat.time("2024-05-06 10:30:00"));
        ArbFormat.FormatNumCount = 0;
        // With no decimals 3.5 is cut to "3"; the count is then set back to 2 because the setting
        // is static.
        assertEquals("3", ArbFormat.Price(3.5));
        ArbFormat.FormatNumCount = 2;

        // incDay keeps the time part and crosses the year. Going back 366 days from 2021-03-01
        // lands on 2020-02-29, since 2020 is a leap year. A malformed date such as "20-1-1" comes
        // back unchanged.
        assertEquals("2021-01-01 10:00", ArbDateTime.incDay("2020-12-31 10:00", 1));
        assertEquals("2020-02-29", ArbDateTime.incDay("2021-03-01", -366));
        assertEquals("20-1-1", ArbDateTime.incDay("20-1-1", 1));
        assertEquals("2021-12-05", ArbDateTime.incMonth("2021-12-05", 1));
        // January 31 plus one month is clamped to February 28. 3725 seconds is 3600 + 120 + 5,
        // that is 01:02:05.
        assertEquals("2021-02-28 08:00", ArbDateTime.incMonth("2021-01-31 08:00", 1));
        assertEquals("01:02:05", ArbDateTime.intToTime(3725));

        // Items are trimmed. The empty item between the two commas is kept, the trailing separator
        // adds no item, and a leading separator yields an empty first item. A blank input gives
        // null.
        assertArrayEquals(new String[]{"a", "b", ""}, ArbText.getArray("a, b,,", ","));
        assertArrayEquals(new String[]{"", "x"}, ArbText.getArray(";x", ";"));
        assertNull(ArbText.getArray("  ", ","));
        // The trailing newline does not count as a further line.
        assertEquals(2, ArbText.getNumberLine("a\nb\n"));
    }

    @Test
    public void imageSaveRotateResizeLoad() {
        Bitmap bmp = Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888);
        String path = ArbImage.saveBitmapSystem(act, bmp, "img/", "a.jpg");
        assertTrue(new File(path).length() > 0);
        // A 90-degree turn swaps 200 x 100 to 100 x 200.
        Bitmap rot = ArbImage.rotateBmp(bmp, 90, false);
        assertEquals(100, rot.getWidth());
        assertEquals(200, rot.getHeight());
        // The longer side is scaled to the given size: 200 x 100 becomes 50 x 25. A size of 200
        // leaves the image as it is.
        Bitmap small = ArbImage.getResizedBitmap(bmp, 50f);
        assertEquals(50, small.getWidth());
        assertEquals(25, small.getHeight());
        Bitmap same = ArbImage.getResizedBitmap(bmp, 200f);
        assertEquals(100, same.getHeight());
        // Loading with a size of 100 likewise gives 100 x 50.
        Bitmap loaded = ArbImage.loadBitmap(path, 100f);
        assertEquals(100, loaded.getWidth());
        assertEquals(50, loaded.getHeight());
        // A null bitmap is not saved and gives "", and loading a missing file gives null.
        assertEquals("", ArbImage.saveBitmapSystem(act, null, "img/", "b.jpg"));
        assertNull(ArbImage.loadBitmap(new File(act.getFilesDir(), "none.jpg").getPath()));
    }

    @Test
    public void internetIntentsShareAndPost() throws Exception {
        assertTrue(ArbInternet.isNetworkAvailable(act));
        // Robolectric's default active network is mobile; after it is set to null the network
        // reports unavailable.
        assertTrue(ArbInternet.getStateInternet(act).IsMobile);
        ConnectivityManager cm = (ConnectivityManager) act.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        assertFalse(ArbInternet.isNetworkAvailable(act));

        ArbInternet.openURL(act, "example.com/a");
        Intent i = nextStarted();
        assertEquals(Intent.ACTION_VIEW, i.getAction());
        assertEquals("http://example.com/a", i.getDataString());
        ArbInternet.openApp(act, "a.b.c");
        assertEquals("market://details?id=a.b.c", nextStarted().getDataString());
        ArbInternet.shareText(act, "A", "b", true);
        // With the flag set, the title and text are joined by a newline, followed by a dash line
        // and the Play Store link for this package.
        assertEquals("A\nb\n----------------------\nhttps://play.google.com/store/apps/details?id="
                + act.getPackageName(), chosen().getStringExtra(Intent.EXTRA_TEXT));
        ArbInternet.shareText(act, " ", "");
        // A blank title with empty text starts nothing.
        assertNull(nextStarted());

        File f = new File(act.getFilesDir(), "Bill.PDF");
        Files.write(f.toPath(), "pdf".getBytes());
        assertTrue(ArbShare.shareFile(act, f, f.getName(), "com.whatsapp"));
        Intent send = chosen();
        assertEquals("application/pdf", send.getType());
        assertEquals("com.whatsapp", send.getPackage());
        android.net.Uri link = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // The file is shared through the app's FileProvider as a copy under cache/share_file. The
        // MIME type comes from the extension even in upper case, and the target package is set on
        // the intent.
        assertEquals("content://" + act.getPackageName() + ".fileprovider/cache/share_file/Bill.PDF", link.toString());
        // Reading the content URI back returns the original bytes.
        try (InputStream in = act.getContentResolver().openInputStream(link)) {
            assertEquals("pdf", new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
        ArbInternet.openFile(act, act.getFilesDir(), "Bill.PDF", "pdf", false);
        assertEquals("application/pdf", chosen().getType());
        // With null as the third argument, shareFile returns false.
        assertFalse(ArbShare.shareFile(act, f, null));

        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // The handler echoes the method, the Content-Type header and the body, padded with spaces
        // and newlines, so the expected results show how getURL and getURLs clean up the reply.
        server.createContext("/echo", ex -> {
            String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            byte[] out = (ex.getRequestMethod() + " " + ex.getRequestHeaders().getFirst("Content-Type")
                    + "\n  " + body + "  \n").getBytes(StandardCharsets.UTF_8);
            ex.sendResponseHeaders(200, out.length);
            ex.getResponseBody().write(out);
            ex.close();
        });
        server.start();
        int port = server.getAddress().getPort();
        try {
            // The form body is sent unchanged ("%20" stays encoded). Each reply line comes back
            // trimmed and ends with "\n".
            assertEquals("POST application/x-www-form-urlencoded\na=1&b=x%20y\n",
                    ArbInternet.getURL("http://127.0.0.1:" + port + "/echo", "a=1&b=x%20y", 5000, true));
            assertEquals("POST application/x-www-form-urlencoded\na=1\n",
                    ArbInternet.getURLs("http://127.0.0.1:" + port + "/echo", "a=1", true));
        } finally {
            server.stop(0);
        }
        // With the server stopped, the request fails and getURL returns "".
        assertEquals("", ArbInternet.getURL("http://127.0.0.1:" + port + "/echo", "a=1", 2000, false));
    }

    @Test
    public void locationOneFixOrPermission() {
        // calls[0] counts location callbacks and calls[1] counts permission callbacks; got keeps
        // the last location delivered.
        final int[] calls = {0, 0};
        final ArbClass.ArbTLocation[] got = {null};
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
        ArbLocation loc = new ArbLocation();
        loc.setOnLocation(t -> { calls[0]++; got[0] = t; });
        assertTrue(loc.execute(act));
        LocationManager lm = (LocationManager) act.getSystemService(Context.LOCATION_SERVICE);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(33.9);
        fix.setLongitude(35.5);
        shadowOf(lm).simulateLocation(fix);
        Location net = new Location(LocationManager.NETWORK_PROVIDER);
        net.setLatitude(1);
        shadowOf(lm).simulateLocation(net);
        shadowOf(Looper.getMainLooper()).idle();
        // Two fixes are simulated, but only one callback arrives, and it carries the GPS fix
        // values.
        assertEquals(1, calls[0]);
        assertEquals(33.9, got[0].lat, 0);
        assertEquals(35.5, got[0].lon, 0);

        shadowOf(app).denyPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        ArbLocation loc2 = new ArbLocation();
        loc2.setOnLocation(t -> calls[0]++);
        loc2.setOnPermission(() -> calls[1]++);
        // With coarse location denied, execute returns false and calls the permission callback
        // once, without any new location callback.
        assertFalse(loc2.execute(act));
        assertEquals(1, calls[1]);
        assertEquals(1, calls[0]);
    }

    @Test
    public void dialogImageAndLedView() throws Exception {
        new ArbDialogImage().Execute(act, R.drawable.arb_fav_enable);
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d.isShowing());
        ArbImageView image = d.findViewById(R.id.image_dialog);
        assertNotNull(image.getDrawable());
        // The close button dismisses the dialog.
        d.findViewById(R.id.imageClose).performClick();
        assertFalse(d.isShowing());
        new ArbDialogImage().Execute(act, 0, null);
        // Calling it with resource 0 and null shows no new dialog, so the latest one is still d.
        assertSame(d, ShadowDialog.getLatestDialog());

        // Robolectric's legacy graphics renders no text, so the text image is a "T" drawn here
        // (3 columns x 8 rows of 10 px blocks)
        final Bitmap glyph = Bitmap.createBitmap(30, 80, Bitmap.Config.ARGB_8888);
        glyph.eraseColor(Color.WHITE);
        // Black marks the top band (y below 10) and the middle column (x from 10 to 19), forming a
        // T.
        for (int y = 0; y < 80; y++) for (int x = 0; x < 30; x++)
            if (y < 10 || (x >= 10 && x < 20)) glyph.setPixel(x, y, Color.BLACK);
        ArbViewLCD lcd = new ArbViewLCD(act, null) {
            @Override
            public Bitmap drawText(String text) {
                return glyph;
            }
        };
        final Set<String> lit = new TreeSet<>();
        final Canvas canvas = new Canvas(Bitmap.createBitmap(900, 450, Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawBitmap(Bitmap b, Rect src, RectF dst, Paint p) {
                // grid of 8 rows x 17 columns: 40 px dots, 10 px gaps, 25 px margins
                assertEquals(40, dst.width(), 0);
                // Each drawn dot is 40 px wide. Its grid cell is the offset minus the 25 px margin
                // divided by the 50 px pitch, so a dot at left 825 falls in column 16.
                lit.add((int) (dst.top - 25) / 50 + "," + (int) (dst.left - 25) / 50);
            }
        };
        // The proxy holder hands out the recording canvas for lockCanvas and returns null for
        // every other call.
        lcd.holder = (SurfaceHolder) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class[]{SurfaceHolder.class}, (p, m, a) -> m.getName().equals("lockCanvas") ? canvas : null);
        // frame 1 lays out the grid, frame 2 reads the text, then the text enters from the right
        for (int i = 0; i < 3; i++) lcd.draw();
        lit.clear();
        lcd.draw();
        // On the fourth frame only the top-right cell is lit: the first glyph column's top band
        // entering at column 16.
        assertEquals("[0,16]", lit.toString());
        for (int i = 0; i < 15; i++) lcd.draw();
        lit.clear();
        lcd.draw();
        // The text moves one column per frame, so 16 frames later the whole T sits in columns 0 to
        // 2: the top band in row 0 and the stem in column 1. TreeSet orders the entries as
        // strings.
        assertEquals("[0,0, 0,1, 0,2, 1,1, 2,1, 3,1, 4,1, 5,1, 6,1, 7,1]", lit.toString());

        // after restart only the new thread draws
        final Set<Thread> drawing = ConcurrentHashMap.newKeySet();
        ArbViewLCD looping = new ArbViewLCD(act, null) {
            @Override
            public void draw() {
                // Records which thread ran each frame instead of drawing.
                drawing.add(Thread.currentThread());
            }
        };
        final Surface surface = new Surface(new SurfaceTexture(0));
        looping.holder = (SurfaceHolder) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class[]{SurfaceHolder.class}, (p, m, a) -> m.getName().equals("getSurface") ? surface : null);
        looping.timeMove = 5;
        // resume starts a drawing thread. restart replaces it; after the set is cleared only one
        // thread draws during the next 100 ms, so the old thread has stopped.
        looping.resume();
        Thread.sleep(100);
        looping.restart();
        drawing.clear();
        Thread.sleep(100);
        looping.pause();
        assertEquals(1, drawing.size());
    }

    @Test
    public void adaptersPartsFavouritesAndReferences() throws Exception {
        // openConnection provides the fav table that the favourite clicks write to.
        assertTrue(ArbGlobal.openConnection(act));
        String text = "\uFEFFLe chat\n\n  La maison  \nUn chat noir\n";
        Act.raw = text;
        ArbAdapterParts parts = new ArbAdapterParts(act, 77);
        parts.Con = ArbGlobal.con;
        parts.IsFav = true;
        parts.TypeFav = "arb_fav_false";
        parts.PartFav = "P1";
        parts.Execute();
        // The blank line is skipped and "  La maison  " is trimmed, leaving 3 rows. The icon is
        // the drawable named by TypeFav.
        assertEquals(3, parts.getCount());
        assertEquals("La maison", parts.Row[1].Name);
        assertEquals(R.drawable.arb_fav_false, parts.Row[1].ImageID);
        // setSearch runs while Act.raw holds the text, as it reads the rows again. It keeps rows
        // containing the word, "chat" leaves 2, and Row is renumbered so the match becomes Row[1].
        parts.setSearch("chat");
        assertEquals(2, parts.getCount());
        assertEquals("Un chat noir", parts.Row[1].Name);
        parts.setSearch("Le");
        assertEquals(1, parts.getCount());
        parts.setSearch("zzz");
        assertEquals(0, parts.getCount());
        parts.setSearch("");
        Act.raw = null;

        View row = parts.getView(2, null, new FrameLayout(act));
        View fav = row.findViewById(R.id.imageFav);
        assertEquals(View.VISIBLE, fav.getVisibility());
        fav.performClick();
        assertTrue(parts.Row[2].IsFav);
        // The favourite is saved with GUID made of the adapter id and row number, "77_2", and the
        // name "P1 - Un chat noir".
        assertEquals(1, ArbGlobal.con.getCount("fav", "GUID = '77_2' and Name = 'P1 - Un chat noir'"));
        ArbAdapterParts favs = new ArbAdapterParts(act, 77);
        favs.Con = ArbGlobal.con;
        favs.LoadFav();
        assertEquals(1, favs.getCount());
        // A new adapter with the same id lists the saved favourite with its file row number 2. The
        // second click removes it.
        assertEquals(2, favs.Row[0].Num);
        fav.performClick();
        assertFalse(parts.Row[2].IsFav);
        assertEquals(0, ArbGlobal.con.getCount("fav"));
        // a favourite saved under a search keeps the row's number in the file
        Act.raw = text;
        parts.setSearch("noir");
        Act.raw = null;
        parts.getView(0, null, new FrameLayout(act)).findViewById(R.id.imageFav).performClick();
        // Under the "noir" search the matching row is view 0, yet it is saved with GUID "77_2" and
        // Pos 2.
        assertEquals(1, ArbGlobal.con.getCount("fav", "GUID = '77_2' and Pos = 2"));
        Act.raw = text;
        parts.setSearch("");
        Act.raw = null;
        assertTrue(parts.Row[2].IsFav);
        assertFalse(parts.Row[0].IsFav);

        ListView list = new ListView(act);
        Act.raw = "Site;example.org/x;\n" + "Self;" + act.getPackageName() + ";\n\nDocs;docs.example.org;";
        ArbAdapterReference ref = new ArbAdapterReference(act, list, 5);
        Act.raw = null;
        // Lines are "name;url;". The blank line is skipped and so is the line naming this app's
        // own package, leaving Site and Docs.
        assertEquals(2, ref.getCount());
        View v = ref.getView(1, null, list);
        assertEquals("docs.example.org", ((android.widget.TextView) v.findViewById(R.id.textUrl)).getText().toString());
        list.performItemClick(v, 1, 1);
        assertEquals("http://docs.example.org", nextStarted().getDataString());
        Act.raw = "broken line";
        // A line without ';' fields gives no rows.
        assertEquals(0, new ArbAdapterReference(act, new ListView(act), 5).getCount());
        // a newer adapter leaves the rows of the first one alone
        Act.raw = "Other;other.example.org;";
        new ArbAdapterReference(act, new ListView(act), 5);
        Act.raw = null;
        v = ref.getView(0, null, list);
        assertEquals("example.org/x", ((android.widget.TextView) v.findViewById(R.id.textUrl)).getText().toString());
    }

    @Test
    public void globalLogsErrorFileAndDeveloperOptions() throws Exception {
        File file = new File(System.getProperty("java.io.tmpdir"), "arb_error.txt");
        // The file is deleted first, so its contents come only from this test.
        file.delete();
        ArbGlobal.addMes("hello log");
        assertTrue(ArbGlobal.messageMain.endsWith("\nhello log"));
        ArbGlobal.addError("T01", new Exception("boom"), "detail");
        ArbGlobal.addError("T02", new Exception("quiet"), false);
        // With detail text, the error reaches messageError and the file. With false, it goes only
        // to messageMain and the file stays without it.
        assertTrue(ArbGlobal.messageError.contains("T01\nboom"));
        assertTrue(ArbGlobal.messageMain.contains("Error:T02: quiet"));
        String text = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
        assertTrue(text.contains("Error:T01: boom\ndetail\n"));
        assertFalse(text.contains("T02"));
        // A message one character over ArbConst.maxMessage makes the next addMes start the log
        // again with "Restart".
        ArbGlobal.addMes(new String(new char[ArbConst.maxMessage + 1]));
        ArbGlobal.addMes("after");
        assertTrue(ArbGlobal.messageMain.startsWith("Restart\n") && ArbGlobal.messageMain.endsWith("\nafter"));

        ArbDeveloper.isViewMes = true;
        ArbDeveloper.isAds = true;
        ArbDeveloper.writeDeveloperOption(act);
        ArbDeveloper.isViewMes = false;
        ArbDeveloper.isAds = false;
        ArbDeveloper.reloadDeveloperOption(act);
        // The result is captured before the static flags are cleared, so a failing assertion does
        // not leave them set for other tests.
        boolean restored = ArbDeveloper.isViewMes && ArbDeveloper.isAds && !ArbDeveloper.isDraw;
        ArbDeveloper.isViewMes = false;
        ArbDeveloper.isAds = false;
        assertTrue(restored);

        // isDeveloperApp compares the given id with the device's ANDROID_ID; the one-argument form
        // is false here.
        Settings.Secure.putString(act.getContentResolver(), Settings.Secure.ANDROID_ID, "dev42");
        assertTrue(ArbDeveloper.isDeveloperApp(act, "dev42"));
        assertFalse(ArbDeveloper.isDeveloperApp(act, "other"));
        assertFalse(ArbDeveloper.isDeveloperApp(act));
    }
}
