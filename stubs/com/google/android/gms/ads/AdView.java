// Stand-in for Google Mobile Ads SDK com.google.android.gms.ads.AdView: a banner whose "ad" is a
// coloured box with the word "Ad"; loads always succeed and refresh every 60 s while not paused.
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

public class AdView extends FrameLayout {
    private static final long REFRESH_MS = 60000;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable deliver = new Runnable() {
        @Override
        public void run() {
            deliverAd();
        }
    };
    private AdSize adSize;
    private String adUnitId;
    private AdListener adListener;
    private boolean isLoaded, isPaused, isDestroyed;

    public AdView(Context context) {
        super(context);
    }

    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
    }

    /**
     * The id can be replaced here; the Mobile Ads SDK throws IllegalStateException when the ad
     * unit id is set a second time.
     */
    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void loadAd(AdRequest adRequest) {
        if (adSize == null || adUnitId == null)
            throw new IllegalStateException("The ad size and ad unit ID must be set before loadAd is called.");
        handler.removeCallbacks(deliver);
        handler.post(deliver);
    }

    private void deliverAd() {
        if (isDestroyed) return;
        float dp = getResources().getDisplayMetrics().density;
        TextView box = new TextView(getContext());
        box.setText("Ad");
        box.setGravity(Gravity.CENTER);
        box.setTextColor(Color.BLACK);
        box.setBackgroundColor(0xFFFFD54F);
        int width = adSize.width < 0 ? ViewGroup.LayoutParams.MATCH_PARENT : (int) (adSize.width * dp);
        removeAllViews();
        addView(box, new LayoutParams(width, (int) (adSize.height * dp), Gravity.CENTER));
        isLoaded = true;
        if (adListener != null) adListener.onAdLoaded();
        if (!isPaused) handler.postDelayed(deliver, REFRESH_MS);
    }

    public void pause() {
        isPaused = true;
        handler.removeCallbacks(deliver);
    }

    public void resume() {
        if (isPaused && isLoaded && !isDestroyed) handler.postDelayed(deliver, REFRESH_MS);
        isPaused = false;
    }

    public void destroy() {
        isDestroyed = true;
        handler.removeCallbacks(deliver);
        removeAllViews();
    }
}
