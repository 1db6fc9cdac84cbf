// Part of the stand-in for Google Mobile Ads SDK: shows a full-screen ad (interstitial, rewarded)
// as a dialog with a coloured box and the word "Ad"; a tap or Back closes it. Calls the
// FullScreenContentCallback as the SDK does: showed, (reward), dismissed; a second show fails.
package com.google.android.gms.ads;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

public class FullScreenAdStandIn {
    private FullScreenContentCallback callback;
    private boolean isShown;

    public void setFullScreenContentCallback(FullScreenContentCallback callback) {
        this.callback = callback;
    }

    /** onShown runs after onAdShowedFullScreenContent, while the ad is on screen. */
    protected void showAd(Activity activity, final Runnable onShown) {
        final Handler handler = new Handler(Looper.getMainLooper());
        if (isShown) {
            if (callback != null) callback.onAdFailedToShowFullScreenContent(new AdError("The ad has already been shown."));
            return;
        }
        isShown = true;
        final Dialog dialog = new Dialog(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        TextView box = new TextView(activity);
        box.setText("Ad");
        box.setTextSize(48);
        box.setGravity(Gravity.CENTER);
        box.setTextColor(Color.BLACK);
        box.setBackgroundColor(0xFF81D4FA);
        box.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.setContentView(box);
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface d) {
                if (callback != null) callback.onAdDismissedFullScreenContent();
            }
        });
        dialog.show();
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) callback.onAdShowedFullScreenContent();
                if (onShown != null) onShown.run();
            }
        });
    }
}
