package arb.mhm.arbactivity;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Bundle;
import android.view.View;

import arb.mhm.arbstandard.ArbDeveloper;
import arb.mhm.arbstandard.ArbGlobal;

/**
 * Base activity of the author's screens: keeps the settings store ready and receives the ad
 * callbacks (banner height, interstitial/rewarded closed, reward earned, other network loaded).
 */
public class ArbCompatActivity extends Activity {

    public boolean isLoadAdsFacebook = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ArbLangSetting.start(this);
    }

    /**
     * Long press on a title: shows the message and error logs while developer option isViewMes is on.
     */
    public static class show_mes_dialog implements View.OnLongClickListener {
        @Override
        public boolean onLongClick(View v) {
            try {
                if (!ArbDeveloper.isViewMes) return false;
                new AlertDialog.Builder(v.getContext())
                        .setTitle("Messages")
                        .setMessage(ArbGlobal.messageMain + "\n\nErrors:" + ArbGlobal.messageError)
                        .setPositiveButton(android.R.string.ok, null)
                        .show();
                return true;
            } catch (Exception e) {
                ArbGlobal.addError("ArbActivity 002", e);
            }
            return false;
        }
    }

    /** A banner was laid out (false) or loaded (true); screens that fit their content to it override this. */
    public void settingHeightBanner(boolean isLoaded) {
    }

    /** The interstitial has been shown. */
    public void closeAdsInterstitialLevel() {
    }

    /** The rewarded ad has been shown. */
    public void closeAdsRewarded() {
    }

    /** The user earned the reward of a rewarded ad. */
    public void setGiftRewarded() {
    }

    public void setLoadAdsFacebook(boolean isLoadAdsFacebook) {
        this.isLoadAdsFacebook = isLoadAdsFacebook;
    }
}
