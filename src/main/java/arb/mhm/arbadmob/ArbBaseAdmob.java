/*
 * Activity base class that owns one lazily created ArbAdmob and routes ad requests, close clicks,
 * back presses and lifecycle events to it. createAdmob runs the MobileAds initialization once per
 * process and builds the helper with listeners that call this activity's superclass finish and
 * onBackPressed. Each start method calls createAdmob first; the show and query methods do nothing
 * or return false until one of them has run.
 */
package arb.mhm.arbadmob;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import arb.mhm.arbactivity.ArbCompatActivity;
import arb.mhm.arbstandard.ArbGlobal;

import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

public class ArbBaseAdmob extends ArbCompatActivity {

    public ArbAdmob arbAdmob;
    public boolean isViewAdsStart = true;

    /**
     * Static, so the first activity to call createAdmob initializes the SDK for the whole process,
     * while each activity still builds its own helper.
     */
    public static boolean isInitializeStart=true;
    public void createAdmob() {
        try{

            if(isInitializeStart==true) {
                isInitializeStart=false;

                ArbGlobal.addMes("Admob initialize: " + getString(R.string.ads_id));
                // Only shows a notice when the app ID resource equals the demo app ID;
                // initialization proceeds the same way in both cases.
                if (getString(R.string.ads_id).equals(ArbAdmob.adsDemoAppID) == true) {
                    ArbGlobal.addMes("Admob initialize: " + "Test");
                    ArbGlobal.showMes(this,"Demo ADS");
                }

                MobileAds.initialize(this, new OnInitializationCompleteListener() {
                    @Override
                    public void onInitializationComplete(InitializationStatus initializationStatus) {
                        ArbGlobal.addMes("onInitializationComplete: Admob");
                    }
                });
            }

            // Created at most once per activity, so later start calls reuse the same helper and
            // its registered listeners.
            if (arbAdmob == null) {
                arbAdmob = new ArbAdmob(ArbBaseAdmob.this);
                arbAdmob.isViewAdsStart = isViewAdsStart;

                arbAdmob.startSuperFinishAds(new ArbAdmob.OnSuperFinishAds() {
                    @Override
                    public void onSuperFinishAds() {
                        ArbBaseAdmob.super.finish();
                    }
                });

                arbAdmob.startBackPressed(new ArbAdmob.OnBackPressed() {
                    @Override
                    public void onBackPressed() {
                        // Calls the superclass directly; routing through this class's
                        // onBackPressed override would send the call back into
                        // arbAdmob.onBackPressed.
                        ArbBaseAdmob.super.onBackPressed();
                    }
                });
            }
        }catch (Exception ex){}
    }

    public void startAdmob(String ads_id, int layoutADSId, boolean isSmartBanner) {
        try {
            createAdmob();

            arbAdmob.startAdmob(ads_id, layoutADSId, isSmartBanner);
        } catch (Exception ex) {
        }
    }

    public void startAdmob(String ads_id, final LinearLayout layoutADS, final ImageView imageAds, boolean isSmartBanner) {
        try {
            createAdmob();

            arbAdmob.startAdmob(ads_id, layoutADS, imageAds, isSmartBanner);
        } catch (Exception ex) {
        }
    }

    public void startAdmobInterstitial(String ads_id, boolean isReload) {
        startAdmobInterstitial(ads_id, isReload, false);
    }

    public void startAdmobInterstitial(String ads_id, boolean isReload, boolean isCloseInterstitial) {
        createAdmob();

        arbAdmob.startAdmobInterstitial(ads_id, isReload, isCloseInterstitial);
    }

    public void startAdmobRewarded(String ads_id) {
        createAdmob();

        arbAdmob.startAdmobRewarded(ads_id);
    }

    /**
     * Without a helper the activity simply finishes; any exception is ignored.
     */
    public void clickCloseAds() {
        try {
            if (arbAdmob != null) arbAdmob.adsClose();
            else super.finish();
        } catch (Exception ex) {
        }
    }

    @Override
    public void setLoadAdsFacebook(boolean isLoadAdsFacebook) {
        super.setLoadAdsFacebook(isLoadAdsFacebook);

        try {
            // Passing false does not show the banner again; only a true value hides it.
            if (arbAdmob != null && isLoadAdsFacebook == true)
                arbAdmob.setHideAds();
        } catch (Exception ex) {
        }
    }

    @Override
    public void onBackPressed() {
        if (arbAdmob != null) arbAdmob.onBackPressed();
        else super.onBackPressed();
    }

    public boolean isLoadInterstitial() {
        if (arbAdmob != null) return arbAdmob.isLoadInterstitial();

        return false;
    }

    public void showAdmobInterstitial() {
        if (arbAdmob != null) arbAdmob.showAdmobInterstitial();
    }

    public void showAdmobInterstitialThread() {
        if (arbAdmob != null) arbAdmob.showAdmobInterstitialThread();
    }

    public void showAdmobRewarded() {
        if (arbAdmob != null) arbAdmob.showAdmobRewarded();
    }

    /**
     * Click listener for a close control that routes to clickCloseAds.
     */
    public class ads_close implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            clickCloseAds();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        try {
            if (arbAdmob != null) arbAdmob.resume();
        } catch (Exception ex) {
        }
    }

    @Override
    protected void onPause() {
        // The banner is paused before the superclass pause, and destroyed before super.onDestroy
        // below.
        try {
            if (arbAdmob != null) arbAdmob.pause();
        } catch (Exception ex) {
        }

        super.onPause();
    }

    @Override
    protected void onDestroy() {
        try {
            if (arbAdmob != null) arbAdmob.destroy();
        } catch (Exception ex) {
        }

        super.onDestroy();
    }
}
