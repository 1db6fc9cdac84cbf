/*
 * Wraps Google Mobile Ads banner, interstitial and rewarded ads for one ArbCompatActivity, keeping
 * each format's current ad and its flags in instance fields. A banner is built and attached by
 * startAdmob, and its container is revealed once on its first load. An interstitial or rewarded ad
 * must first be requested with startAdmobInterstitial or startAdmobRewarded before the matching
 * isLoad or show method can succeed. Each show callback clears the stored ad, notifies the
 * activity and may start a reload. Finishing and back navigation go through listeners registered
 * with startSuperFinishAds and startBackPressed, and isCloseInterstitial decides whether an
 * interstitial is tried first.
 */
package arb.mhm.arbadmob;

import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;

import arb.mhm.arbactivity.ArbCompatActivity;
import arb.mhm.arbstandard.ArbDeveloper;
import arb.mhm.arbstandard.ArbGlobal;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;

public class ArbAdmob {
    /**
     * Replacement unit IDs used instead of the caller's IDs whenever ArbDeveloper.isAds is true;
     * ArbBaseAdmob compares adsDemoAppID with the app's ads_id string resource to show a demo
     * notice.
     */
    public static final String adsDemoID = "ca-app-pub-3940256099942544/6300978111";
    public static final String adsDemoNativeID = "ca-app-pub-3940256099942544/2247696110";
    public static final String adsDemoRewardedID = "ca-app-pub-3940256099942544/5224354917";
    public static final String adsDemoInterstitialID = "ca-app-pub-3940256099942544/1033173712";
    public static final String adsDemoAppID = "ca-app-pub-3940256099942544~3347511713";

    /**
     * Owning activity: the context for every ad, the thread target for runOnUiThread, and the
     * receiver of settingHeightBanner, closeAdsInterstitialLevel, closeAdsRewarded and
     * setGiftRewarded.
     */
    public ArbCompatActivity act;

    public ArbAdmob(ArbCompatActivity act) {
        this.act = act;
    }

    /**
     * Replaced on every startAdmob call; resume, pause, destroy and setHideAds act on whichever
     * banner was created last.
     */
    public AdView adViewBanner;
    /**
     * Lets startAdmobVisibility change the container at most once per banner; startAdmob resets
     * it.
     */
    private boolean isLoadedBanner = false;
    /**
     * When false, a loaded banner leaves its container's visibility as it was; ArbBaseAdmob copies
     * its own flag into this one.
     */
    public boolean isViewAdsStart = true;

    /**
     * Looks the container up by view ID and forwards with no placeholder image; a missing ID gives
     * null, which the overload treats as a no-op, and a view that is not a LinearLayout fails the
     * cast and is logged.
     */
    public void startAdmob(String ads_id, int layoutADSId, boolean isSmartBanner) {
        try {
            LinearLayout layoutADS = act.findViewById(layoutADSId);
            startAdmob(ads_id, layoutADS, null, isSmartBanner);
        } catch (Exception ex) {
            ArbGlobal.addError("ArbAdmob", ex);
        }
    }

    /**
     * Builds a new AdView, adds it to layoutADS and starts an asynchronous load; an empty ads_id
     * or a null container returns before anything is created, and a null ads_id throws inside the
     * try and is only logged.
     */
    public void startAdmob(String ads_id, final LinearLayout layoutADS, final ImageView imageAds, boolean isSmartBanner) {
        try {
            if (ads_id.equals("") == true) return;

            if (layoutADS == null) return;

            ArbGlobal.addMes("loadAdmobBanner: " + ads_id);

            adViewBanner = new AdView(act);
            // SMART_BANNER sizes the ad to the screen width, while BANNER requests the fixed
            // standard size.
            if (isSmartBanner == true) adViewBanner.setAdSize(AdSize.SMART_BANNER);
            else adViewBanner.setAdSize(AdSize.BANNER);

            if (ArbDeveloper.isAds == true) adViewBanner.setAdUnitId(adsDemoID);
            else adViewBanner.setAdUnitId(ads_id);
            // Cleared so the first onAdLoaded of this new banner can reveal the container again.
            isLoadedBanner = false;

            layoutADS.addView(adViewBanner);
            // Runs on each successful load, including later refreshes: the container is revealed
            // only the first time, but settingHeightBanner(true) is called and the placeholder
            // hidden every time.
            adViewBanner.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    try {
                        ArbGlobal.addMes("Ad loaded. Admob Banner!");
                        startAdmobVisibility(layoutADS);
                        act.settingHeightBanner(true);
                        if (imageAds != null) imageAds.setVisibility(View.GONE);
                    } catch (Exception e) {
                        ArbGlobal.addError("ArbAdmob", e);
                    }
                }
            });

            // Fires on every layout pass of the banner and is never removed here, so
            // settingHeightBanner(false) keeps being called for the view's lifetime, not just
            // once.
            adViewBanner.getViewTreeObserver().addOnGlobalLayoutListener(
                    new ViewTreeObserver.OnGlobalLayoutListener() {
                        @Override
                        public void onGlobalLayout() {
                            try {
                                act.settingHeightBanner(false);
                            } catch (Exception e) {
                                ArbGlobal.addError("ArbAdmob", e);
                            }
                        }
                    }
            );

            // Create a new ad request.
            AdRequest adRequest = new AdRequest.Builder().build();
            // Returns at once; success is reported to the AdListener above, and nothing here
            // handles a failed load.
            adViewBanner.loadAd(adRequest);
        } catch (Exception e) {
            ArbGlobal.addError("ArbAdmob", e);
        }
    }

    /**
     * Example: two onAdLoaded calls for one banner make the first set the flag and show the
     * container, while the second returns at the first check.
     */
    public void startAdmobVisibility(LinearLayout layoutADS) {
        try {
            if (isLoadedBanner == true) return;
            isLoadedBanner = true;

            if (isViewAdsStart == true) {
                ArbGlobal.addMes("layoutADS: VISIBLE");
                layoutADS.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            ArbGlobal.addError("ArbAdmob", e);
        }
    }

    /**
     * Non-null only between a successful load and the moment the ad is shown or a later load
     * fails.
     */
    private InterstitialAd mInterstitialAd;
    /**
     * When true, each shown interstitial triggers a new load with the same unit ID.
     */
    private boolean isReloadInterstitial = false;
    /**
     * When true, closing or pressing back first tries an interstitial, and the activity is
     * finished through closeAdsInterstitial instead of directly.
     */
    private boolean isCloseInterstitial = false;
    /**
     * Set by the first startAdmobInterstitial call with a non-empty ID; nothing in this class sets
     * it back to false.
     */
    private boolean isAdsInterstitial = false;

    public void startAdmobInterstitial(String ads_id, boolean isReload) {
        startAdmobInterstitial(ads_id, isReload, false);
    }

    /**
     * An empty ID returns before any field changes, so settings from an earlier call stay in
     * force.
     */
    public void startAdmobInterstitial(String ads_id, boolean isReload, boolean isCloseInterstitial) {
        if (ads_id.equals("") == true) return;
        try {
            ArbGlobal.addMes("loadAdmobInterstitial: " + ads_id);

            this.isCloseInterstitial = isCloseInterstitial;
            isAdsInterstitial = true;
            isReloadInterstitial = isReload;

            // Cleared before the load so isLoadInterstitial reports false until the new ad
            // arrives.
            isAdsInterstitialloaded = false;
            if(ArbDeveloper.isAds == true) {
                ads_id = adsDemoInterstitialID;
            }
            loadInterstitial(ads_id);
        } catch (Exception e) {
            ArbGlobal.addError("ArbAdmob", e);
        }
    }

    /**
     * Posted to the UI thread so it can be started from the show callback or from any calling
     * thread; unitID is captured so a reload reuses the same ID.
     */
    private void loadInterstitial(final String unitID) {
        act.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    isAdsInterstitialloaded = false;
                    // Create a new ad request.
                    AdRequest adRequest = new AdRequest.Builder().build();
                    InterstitialAd.load(act, unitID, adRequest,
                            new InterstitialAdLoadCallback() {
                                @Override
                                public void onAdLoaded(InterstitialAd interstitialAd) {
                                    // The mInterstitialAd reference will be null until
                                    // an ad is loaded.
                                    mInterstitialAd = interstitialAd;
                                    isAdsInterstitialloaded = true;
                                    ArbGlobal.addMes("Ad loaded. Admob Interstitial!");

                                    mInterstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                                        @Override
                                        public void onAdDismissedFullScreenContent() {
                                            // Called when fullscreen content is dismissed.
                                            ArbGlobal.addMes("The ad was dismissed.");
                                        }

                                        @Override
                                        public void onAdFailedToShowFullScreenContent(AdError adError) {
                                            // Called when fullscreen content failed to show.
                                            ArbGlobal.addMes("The ad failed to show.");
                                        }

                                        @Override
                                        public void onAdShowedFullScreenContent() {
                                            // Called when fullscreen content is shown.
                                            // The reference is cleared so it is not
                                            // shown a second time.
                                            try {
                                                ArbGlobal.addMes("The ad was shown.");
                                                mInterstitialAd = null;

                                                // Order matters: closeAdsInterstitial finishes the
                                                // activity when isCloseInterstitial is set, then the
                                                // activity hook runs, then an optional reload starts
                                                // with the captured unitID.
                                                closeAdsInterstitial();
                                                act.closeAdsInterstitialLevel();
                                                if (isReloadInterstitial == true) loadInterstitial(unitID);
                                            } catch (Exception e) {
                                                ArbGlobal.addError("ArbAdmob", e);
                                            }
                                        }
                                    });
                                }

                                @Override
                                public void onAdFailedToLoad(LoadAdError loadAdError) {
                                    ArbGlobal.addMes("Ad Failed. Admob Interstitial! " + loadAdError.getMessage());
                                    // No retry is made here; isAdsInterstitialloaded stays false
                                    // from the reset in loadInterstitial, so isLoadInterstitial
                                    // stays false.
                                    mInterstitialAd = null;
                                }
                            });
                } catch (Exception e) {
                    ArbGlobal.addError("ArbAdmob", e);
                }
            }
        });
    }

    /**
     * Example: with isCloseInterstitial true and no ad loaded, showAdmobInterstitial finds
     * isLoadInterstitial false, calls closeAdsInterstitial and the finish listener ends the
     * activity; with it false, the activity finishes at once.
     */
    public void adsClose() {
        if (isCloseInterstitial == true) showAdmobInterstitial();
        else setSuperFinishAds();
    }

    /**
     * Hides only the banner view; the container layout keeps its visibility, and nothing in this
     * class shows the banner again.
     */
    public void setHideAds() {
        try {
            if (adViewBanner != null) {
                adViewBanner.setVisibility(View.GONE);
                ArbGlobal.addMes("adViewBanner: GONE");
            }
        } catch (Exception e) {
            ArbGlobal.addError("ArbAdmob", e);
        }
    }

    /**
     * Finishes only in the isCloseInterstitial mode; it runs both when no ad can be shown and
     * after an ad has been shown.
     */
    public void closeAdsInterstitial() {
        if (isCloseInterstitial == true) setSuperFinishAds();
    }

    /**
     * Same choice as adsClose, but the fallback is normal back navigation; when an ad is shown
     * instead, the activity is finished from the show callback rather than going back.
     */
    public void onBackPressed() {
        if (isCloseInterstitial == true) showAdmobInterstitial();
        else setBackPressed();
    }

    /**
     * Still true after an ad is shown, because only mInterstitialAd is cleared there;
     * isLoadInterstitial checks both fields so it still reports false.
     */
    private boolean isAdsInterstitialloaded = false;

    public boolean isLoadInterstitial() {
        try {
            if (mInterstitialAd == null) return false;

            if (isAdsInterstitialloaded == false) return false;

            return true;
        } catch (Exception e) {
            ArbGlobal.addError("ArbAdmob", e);

            return false;
        }
    }

    /**
     * Returns true once show is posted to the UI thread, not once the ad is on screen; either
     * failed check finishes the activity in close mode before returning false.
     */
    private boolean showAdmobInterstitialIn() {
        if (isAdsInterstitial == false) {
            closeAdsInterstitial();
            return false;
        }

        if (isLoadInterstitial() == false) {
            closeAdsInterstitial();
            return false;
        }

        act.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    mInterstitialAd.show(act);
                } catch (Exception e) {
                    ArbGlobal.addError("ArbAdmob", e);
                }
            }
        });

        return true;
    }

    /**
     * A non-null ad can only come from loadInterstitial, which is reached only after
     * isAdsInterstitial is set, so once the first check passes the second one also passes.
     */
    public void showAdmobInterstitial() {
        if (isLoadInterstitial() == false) {
            closeAdsInterstitial();
            return;
        }

        if (isAdsInterstitial == true) {
            showAdmobInterstitialIn();
        }
    }

    public void showAdmobInterstitialThread() {
        // The countdown dialog must be shown from the UI thread.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            act.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        showAdmobInterstitialThreadIn();
                    } catch (Exception ex) {
                        ArbGlobal.addError("ArbAdmob", ex);
                    }
                }
            });
            return;
        }

        showAdmobInterstitialThreadIn();
    }

    /**
     * Shows a full-screen dialog that cannot be cancelled with a short countdown, then dismisses
     * it and tries showAdmobInterstitial, which falls back to closeAdsInterstitial if no ad is
     * ready.
     */
    private void showAdmobInterstitialThreadIn() {
        try {
            final Dialog dialog = new Dialog(act, android.R.style.Theme_DeviceDefault_Light_NoActionBar_Fullscreen);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.arb_ads_dialog_v2);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(act.getResources().getColor(R.color.arb_ads_background_transparent)));
            dialog.setCanceledOnTouchOutside(false);
            dialog.setCancelable(false);
            final ImageView imageNumber = dialog.findViewById(arb.mhm.arbstandard.R.id.imageNumber);

            dialog.show();

            // The background thread only sleeps; every image change and the final dismiss are
            // posted back to the UI thread because views may only be touched there.
            new Thread() {
                public void run() {
                    try {
                        // Six steps of 400 ms each, about 2.4 s in total: indexImage 1 to 4 show
                        // arb_num_4 down to arb_num_1, and steps 5 and 6 both show arb_num_0.
                        for (int i = 0; i <= 5; i++) {
                            sleep(400);
                            final int indexImage = i + 1;
                            act.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        if (indexImage == 1)
                                            imageNumber.setImageResource(arb.mhm.arbstandard.R.drawable.arb_num_4);
                                        else if (indexImage == 2)
                                            imageNumber.setImageResource(arb.mhm.arbstandard.R.drawable.arb_num_3);
                                        else if (indexImage == 3)
                                            imageNumber.setImageResource(arb.mhm.arbstandard.R.drawable.arb_num_2);
                                        else if (indexImage == 4)
                                            imageNumber.setImageResource(arb.mhm.arbstandard.R.drawable.arb_num_1);
                                        else imageNumber.setImageResource(arb.mhm.arbstandard.R.drawable.arb_num_0);
                                    } catch (Exception e) {
                                        ArbGlobal.addError("ArbFacebook", e);
                                    }
                                }
                            });
                        }

                        // Posted after the last image update, so the dismiss and the show attempt
                        // run after the countdown finishes.
                        act.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    dialog.dismiss();
                                } catch (Exception e) {
                                    ArbGlobal.addError("ArbAdmob", e);
                                }

                                try {
                                    showAdmobInterstitial();
                                } catch (Exception e) {
                                    ArbGlobal.addError("ArbAdmob", e);
                                }
                            }
                        });
                    } catch (Exception e) {
                        ArbGlobal.addError("ArbAdmob", e);
                    }
                }
            } .start();
        } catch (Exception e) {
            ArbGlobal.addError("ArbAdmob", e);
        }
    }

    public interface OnSuperFinishAds {
        void onSuperFinishAds();
    }

    public OnSuperFinishAds mOnSuperFinishAds;

    public void startSuperFinishAds(OnSuperFinishAds onSuperFinishAds) {
        mOnSuperFinishAds = onSuperFinishAds;
    }

    /**
     * Any exception from the listener is swallowed without logging; with no listener registered,
     * nothing happens and the activity is not finished.
     */
    public void setSuperFinishAds() {
        try {
            if (mOnSuperFinishAds != null) mOnSuperFinishAds.onSuperFinishAds();
        } catch (Exception e) {
        }
    }

    public interface OnBackPressed {
        void onBackPressed();
    }

    public OnBackPressed mOnBackPressed;

    public void startBackPressed(OnBackPressed onBackPressed) {
        mOnBackPressed = onBackPressed;
    }

    /**
     * Same pattern as setSuperFinishAds: no listener means the back press is dropped, and listener
     * exceptions are ignored.
     */
    public void setBackPressed() {
        try {
            if (mOnBackPressed != null) mOnBackPressed.onBackPressed();
        } catch (Exception e) {
        }
    }

    /**
     * Lifecycle calls reach only the current banner and do nothing before startAdmob has created
     * one.
     */
    public void resume() {
        if (adViewBanner != null) adViewBanner.resume();
    }

    public void pause() {
        if (adViewBanner != null) adViewBanner.pause();
    }

    public void destroy() {
        if (adViewBanner != null) adViewBanner.destroy();
    }

    /**
     * Cleared in the show callback, so a rewarded ad is shown at most once.
     */
    private RewardedAd mRewardedAd;
    private boolean isLoadedRewarded = false;

    /**
     * Set by the first startAdmobRewarded call with a non-empty ID and never cleared here.
     */
    private boolean isRewardedAds = false;

    /**
     * An empty ID returns before the flag is set, so isLoadRewarded and showAdmobRewarded keep
     * returning false.
     */
    public void startAdmobRewarded(String ads_id) {
        if (ads_id.equals("") == true) return;
        try {
            ArbGlobal.addMes("loadAdmobRewarded: " + ads_id);
            isRewardedAds = true;
            if(ArbDeveloper.isAds == true) {
                ads_id = adsDemoRewardedID;
            }
            loadRewarded(ads_id);
        } catch (Exception e) {
            ArbGlobal.addError("ArbAdmob", e);
        }
    }

    /**
     * Unlike interstitials, a new load always starts after a rewarded ad is shown; a failed load
     * leaves isLoadedRewarded false from the reset at the top and is not retried.
     */
    private void loadRewarded(final String unitID) {
        act.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    isLoadedRewarded = false;
                    // Create a new ad request.
                    AdRequest adRequest = new AdRequest.Builder().build();
                    RewardedAd.load(act, unitID,
                            adRequest, new RewardedAdLoadCallback() {
                                @Override
                                public void onAdFailedToLoad(LoadAdError loadAdError) {
                                    ArbGlobal.addMes("Failed loaded. Admob Rewarded!" + loadAdError.getMessage());
                                    mRewardedAd = null;
                                }

                                @Override
                                public void onAdLoaded(RewardedAd rewardedAd) {
                                    mRewardedAd = rewardedAd;
                                    isLoadedRewarded = true;
                                    ArbGlobal.addMes("Ad loaded. Admob Rewarded!");

                                    mRewardedAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                                        @Override
                                        public void onAdShowedFullScreenContent() {
                                            // Called when ad is shown.
                                            ArbGlobal.addMes("Ad was shown.");
                                            // Clearing the reference makes isLoadRewarded return
                                            // false until the reload succeeds, even though
                                            // isLoadedRewarded is still true.
                                            mRewardedAd = null;

                                            act.closeAdsRewarded();
                                            loadRewarded(unitID);
                                        }

                                        @Override
                                        public void onAdFailedToShowFullScreenContent(AdError adError) {
                                            // Called when ad fails to show.
                                            ArbGlobal.addMes("Ad failed to show.");
                                        }

                                        @Override
                                        public void onAdDismissedFullScreenContent() {
                                            // Called when ad is dismissed.
                                            ArbGlobal.addMes("Ad was dismissed.");
                                        }
                                    });
                                }
                            });
                } catch (Exception e) {
                    ArbGlobal.addError("ArbAdmob", e);
                }
            }
        });
    }

    /**
     * All three conditions must hold: a stored ad, a prior startAdmobRewarded with a real ID, and
     * a completed load.
     */
    public boolean isLoadRewarded() {
        try {
            if (mRewardedAd == null) return false;

            if (isRewardedAds == false) return false;

            if (isLoadedRewarded == false) return false;

            return true;
        } catch (Exception e) {
            ArbGlobal.addError("ArbAdmob", e);

            return false;
        }
    }

    /**
     * Returns true as soon as show is posted; the reward arrives later in onUserEarnedReward, and
     * only if the user earns it.
     */
    public boolean showAdmobRewarded() {

        if (isRewardedAds == false) return false;

        if (isLoadRewarded() == false) return false;

        act.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    mRewardedAd.show(act, new OnUserEarnedRewardListener() {
                        @Override
                        public void onUserEarnedReward(RewardItem rewardItem) {
                            ArbGlobal.addMes("The user earned the reward.");
                            // Amount and type are only logged; setGiftRewarded receives neither
                            // value.
                            int rewardAmount = rewardItem.getAmount();
                            String rewardType = rewardItem.getType();

                            ArbGlobal.addMes("The user earned the reward.");
                            ArbGlobal.addMes("rewardAmount: " + rewardAmount);
                            ArbGlobal.addMes("rewardType: " + rewardType);

                            act.setGiftRewarded();
                        }
                    });
                } catch (Exception e) {
                    ArbGlobal.addError("ArbAdmob", e);
                }
            }
        });

        return true;
    }
}
