// Stand-in for the Google Mobile Ads SDK (com.google.android.gms.ads), which no package registry here serves.
// Only the members the game calls are here.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * An ad size in dp.
 */
public final class AdSize
{
    public static final AdSize MEDIUM_RECTANGLE = new AdSize(300, 250);

    private final int width;
    private final int height;

    public AdSize(final int width, final int height) {
        this.width = width;
        this.height = height;
    }

    public int getWidthInPixels(final Context context) {
        return Math.round(this.width * context.getResources().getDisplayMetrics().density);
    }

    public int getHeightInPixels(final Context context) {
        return Math.round(this.height * context.getResources().getDisplayMetrics().density);
    }

    /**
     * The anchored adaptive banner: the given width, and a height of 15% of the screen height,
     * kept between 50 and 90 dp.
     */
    public static AdSize getCurrentOrientationAnchoredAdaptiveBannerAdSize(final Context context, final int width) {
        final DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        final int screenHeight = Math.round(metrics.heightPixels / metrics.density);
        return new AdSize(width, Math.max(50, Math.min(90, Math.round(screenHeight * 0.15f))));
    }
}
