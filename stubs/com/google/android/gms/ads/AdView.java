// Stand-in for the Google Mobile Ads SDK (com.google.android.gms.ads), which no package registry here serves.
// Only the members the game calls are here.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

/**
 * A banner view. Every load succeeds with a blank ad of the set size; the listener hears of it
 * on the main thread.
 */
public class AdView extends View
{
    private final Handler handler = new Handler(Looper.getMainLooper());
    private AdListener adListener;
    private AdSize adSize;
    private String adUnitId;

    public AdView(final Context context) {
        super(context);
    }

    public void setAdUnitId(final String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdSize(final AdSize adSize) {
        this.adSize = adSize;
        this.requestLayout();
    }

    public void setAdListener(final AdListener adListener) {
        this.adListener = adListener;
    }

    public void loadAd(final AdRequest adRequest) {
        this.handler.post(new Runnable() {
            public void run() {
                if (AdView.this.adListener != null) {
                    AdView.this.adListener.onAdLoaded();
                }
            }
        });
    }

    protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
        if (this.adSize == null) {
            this.setMeasuredDimension(0, 0);
            return;
        }
        this.setMeasuredDimension(this.adSize.getWidthInPixels(this.getContext()), this.adSize.getHeightInPixels(this.getContext()));
    }
}
