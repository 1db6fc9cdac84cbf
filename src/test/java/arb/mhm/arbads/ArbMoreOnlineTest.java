/*
 * Robolectric test of the promotion dialog shown when the app starts. A local PromoServer takes
 * the app's HTTP traffic as its proxy. The stored run counter is set so that MainApp runs as
 * launch 8 and then as launch 30. Launch 8 should fetch the app list once, store it in the
 * database "ads2", and show an app other than this one, whose click opens its store page. Launch
 * 30 should show apps from that database without a second request.
 */
package arb.mhm.arbads;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.TextView;


import arb.mhm.arbstandard.R;

import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

import net.bridanor.storiesleb.MainApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import promo.PromoServer;

@RunWith(RobolectricTestRunner.class)
public class ArbMoreOnlineTest {
    /** Starts MainApp as run number run and waits for the promo dialog. */
    private static MainApp runApp(int run) throws Exception {
        // Stores run - 1 so that this launch counts as run number run.
        RuntimeEnvironment.getApplication().getSharedPreferences("ArbSpeechSetting", 0).edit().putInt("indexRunApp", run - 1).commit();
        ShadowDialog.reset();
        MainApp main = Robolectric.buildActivity(MainApp.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // Polls for at most 400 × 50 ms, about 20 seconds, because the dialog appears only after
        // the list has been fetched and stored.
        for (int i = 0; i < 400 && ShadowDialog.getLatestDialog() == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return main;
    }

    @Test
    public void run8SyncsAndShowsAnotherAppRun30ShowsFromDatabase() throws Exception {
        // Port 0 lets the system pick a free port, which getPort() reports. The proxy properties
        // then send the app's plain HTTP requests to this server.
        PromoServer server = new PromoServer("stubs/promo/apps.txt", 0);
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", Integer.toString(server.getPort()));
        try {
            MainApp main = runApp(8);
            assertEquals(1, server.adsRequests.get());

            Map<String, String> stored = new HashMap<>();
            SQLiteDatabase db = SQLiteDatabase.openDatabase(main.getDatabasePath("ads2").getPath(), null, 0);
            try (Cursor c = db.rawQuery("select NameEn, Package, length(Image) from Data", null)) {
                while (c.moveToNext()) {
                    // Every stored row must have a non-empty image.
                    assertTrue(c.getInt(2) > 0);
                    stored.put(c.getString(0), c.getString(1));
                }
            }
            db.close();
            assertEquals(3, stored.size());
            // The list also contains this app itself, and the dialog checks below prove it is
            // never picked.
            assertEquals(main.getPackageName(), stored.get("Stories FR-AR"));

            Dialog dialog = ShadowDialog.getLatestDialog();
            String name = ((TextView) dialog.findViewById(R.id.textName)).getText().toString();
            assertNotEquals(main.getPackageName(), stored.get(name));
            assertNotNull(((ImageView) dialog.findViewById(R.id.imageAds)).getDrawable());
            dialog.findViewById(R.id.layoutAds).performClick();
            // A click must start a store intent for the package of the app shown and close the
            // dialog.
            assertEquals("market://details?id=" + stored.get(name),
                    shadowOf(main).getNextStartedActivity().getDataString());
            assertFalse(dialog.isShowing());

            main = runApp(30);
            // the pick is random: look at several picks from the database
            for (int i = 0; i < 8; i++) {
                name = ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.textName)).getText().toString();
                assertNotEquals(main.getPackageName(), stored.get(name));
                // Each new ArbMoreOnline shows a freshly picked dialog, which the next round
                // reads.
                new ArbMoreOnline(main, "dev_new");
            }
            // The count is still 1, so launch 30 drew only on the database.
            assertEquals(1, server.adsRequests.get());
        } finally {
            // The proxy properties and the server are reset even if an assertion fails, so later
            // tests reach the network normally.
            System.clearProperty("http.proxyHost");
            System.clearProperty("http.proxyPort");
            server.stop();
        }
    }
}
