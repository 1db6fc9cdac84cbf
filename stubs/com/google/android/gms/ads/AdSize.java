// Stand-in for Google Mobile Ads SDK com.google.android.gms.ads.AdSize (size in dp; -1 full width).
package com.google.android.gms.ads;

public class AdSize {
    public static final AdSize BANNER = new AdSize(320, 50);
    /**
     * Height is fixed at 50 dp here. The SDK's smart banner uses automatic height.
     */
    public static final AdSize SMART_BANNER = new AdSize(-1, 50);

    final int width;
    final int height;

    AdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
