/*
 * Robolectric tests of ArbBaseAdmob through AdsActivity, a subclass that counts its ad callbacks.
 * Each test builds the activity and runs tasks from the main looper explicitly with idle or
 * idleFor. It then checks the counters, the visibility of the views, and the toasts and dialogs
 * that Robolectric records. The tests cover one start of the ads SDK with a demo toast, a banner
 * whose refresh follows pause and resume, a countdown dialog before each interstitial, and
 * rewarded ads that grant a gift and then reload.
 */
package arb.mhm.arbadmob;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdView;

import arb.mhm.arbstandard.ArbGlobal;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ArbAdmobTest {
    /** An activity built on ArbBaseAdmob as the app's own are. */
    public static class AdsActivity extends ArbBaseAdmob {
        /**
         * The layout starts GONE so a test can see that a loaded banner makes it visible. The
         * image is the view that is hidden once the banner appears.
         */
        LinearLayout layout;
        ImageView image;
        int bannerLoads, gifts, rewardedClosed, interstitialClosed;

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            LinearLayout root = new LinearLayout(this);
            layout = new LinearLayout(this);
            layout.setVisibility(View.GONE);
            image = new ImageView(this);
            root.addView(layout);
            root.addView(image);
            setContentView(root);
        }

        @Override
        public void settingHeightBanner(boolean isLoad) {
            // Calls super so the base class still adjusts the banner, and counts only successful
            // loads.
            super.settingHeightBanner(isLoad);
            if (isLoad) bannerLoads++;
        }

        @Override
        public void setGiftRewarded() {
            gifts++;
        }

        @Override
        public void closeAdsRewarded() {
            rewardedClosed++;
        }

        @Override
        public void closeAdsInterstitialLevel() {
            interstitialClosed++;
        }
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static ActivityController<AdsActivity> start() {
        return Robolectric.buildActivity(AdsActivity.class).setup();
    }

    @Test
    public void mobileAdsStartsOncePerProcessWithDemoNotice() {
        ArbBaseAdmob.isInitializeStart = true;
        // messageMain is shared static state, so it is saved here and restored at the end for the
        // other tests.
        String before = ArbGlobal.messageMain;
        start().get().startAdmobRewarded("unit-r");
        idle();
        assertEquals("Demo ADS", ShadowToast.getTextOfLatestToast());
        assertTrue(ArbGlobal.messageMain.contains("onInitializationComplete: Admob"));

        // Clears the recorded toasts and the log, so the second start is judged only by what it
        // produces itself.
        ShadowToast.reset();
        ArbGlobal.messageMain = "";
        start().get().startAdmobRewarded("unit-r");
        idle();
        assertNull(ShadowToast.getTextOfLatestToast());
        assertFalse(ArbGlobal.messageMain.contains("Admob initialize"));
        ArbGlobal.messageMain = before;
    }

    @Test
    public void bannerShowsLayoutAndFollowsActivity() {
        ActivityController<AdsActivity> c = start();
        AdsActivity a = c.get();
        // An empty unit id and a null layout are each ignored: no banner is added to the layout.
        a.startAdmob("", a.layout, a.image, true);
        a.startAdmob("unit-b", null, a.image, true);
        idle();
        assertEquals(0, a.layout.getChildCount());

        a.startAdmob("unit-b", a.layout, a.image, true);
        // The layout still stays hidden here, because it is shown only when the load callback runs
        // on the looper.
        assertEquals(View.GONE, a.layout.getVisibility());
        idle();
        AdView banner = a.arbAdmob.adViewBanner;
        assertEquals(View.VISIBLE, a.layout.getVisibility());
        assertEquals(View.GONE, a.image.getVisibility());
        assertEquals(1, banner.getChildCount());
        assertEquals(1, a.bannerLoads);

        // paused: no refresh; resumed: refreshes again
        c.pause();
        // 90 seconds while paused bring no reload, but 61 seconds after resume bring exactly one.
        // So the refresh interval is at most 61 seconds, and it stops during pause.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(90));
        assertEquals(1, a.bannerLoads);
        c.resume();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        assertEquals(2, a.bannerLoads);

        a.setLoadAdsFacebook(true);
        assertEquals(View.GONE, banner.getVisibility());
        // Destroying the activity empties the banner view.
        c.pause().stop().destroy();
        assertEquals(0, banner.getChildCount());
    }

    @Test
    public void countdownThenInterstitialFromAnyThread() throws Exception {
        AdsActivity a = start().get();
        a.startAdmobInterstitial("unit-i", true);
        idle();
        assertTrue(a.isLoadInterstitial());

        a.showAdmobInterstitialThread();
        // The countdown dialog appears before the interstitial and shows drawables 4 down to 0.
        Dialog countdown = ShadowDialog.getLatestDialog();
        ImageView number = countdown.findViewById(R.id.imageNumber);
        List<Integer> steps = new ArrayList<>();
        while (countdown.isShowing()) {
            // one task at a time, so every step of the countdown is seen
            if (shadowOf(Looper.getMainLooper()).isIdle()) Thread.sleep(10);
            else shadowOf(Looper.getMainLooper()).runOneTask();
            if (number.getDrawable() == null) continue;
            int id = shadowOf(number.getDrawable()).getCreatedFromResId();
            // Only changes of drawable are recorded, so a number that is redrawn counts once.
            if (steps.isEmpty() || steps.get(steps.size() - 1) != id) steps.add(id);
        }
        assertEquals(List.of(R.drawable.arb_num_4, R.drawable.arb_num_3, R.drawable.arb_num_2,
                R.drawable.arb_num_1, R.drawable.arb_num_0), steps);
        idle();
        assertEquals(1, a.interstitialClosed);
        assertNotSame(countdown, ShadowDialog.getLatestDialog());

        // reloaded (isReload); a call from a background thread runs on the UI thread
        Thread t = new Thread(a::showAdmobInterstitialThread);
        t.start();
        t.join();
        // The join alone creates no new dialog. The call from the background thread was posted to
        // the UI thread, and it shows its dialog only once idle() runs it.
        Dialog shown = ShadowDialog.getLatestDialog();
        idle();
        Dialog second = ShadowDialog.getLatestDialog();
        assertNotSame(shown, second);
        while (second.isShowing()) {
            Thread.sleep(50);
            idle();
        }
        idle();
        assertEquals(2, a.interstitialClosed);
    }

    @Test
    public void rewardedShowsGivesGiftAndReloads() {
        AdsActivity a = start().get();
        a.startAdmobRewarded("unit-r");
        idle();
        assertEquals(0, a.gifts);

        // The second show works only because the first close loaded a new rewarded ad, and it
        // raises gifts to 2.
        a.showAdmobRewarded();
        idle();
        assertEquals(1, a.gifts);
        assertEquals(1, a.rewardedClosed);
        a.showAdmobRewarded();
        idle();
        assertEquals(2, a.gifts);
    }
}
