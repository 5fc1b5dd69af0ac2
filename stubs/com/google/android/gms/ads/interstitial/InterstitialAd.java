// Stand-in for the Google Mobile Ads SDK (com.google.android.gms.ads), which no package registry here serves.
// Only the members the game calls are here.
package com.google.android.gms.ads.interstitial;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;

/**
 * Every load succeeds with a blank ad. Showing it reports shown, then dismissed a second later,
 * as if the user closed it then. All callbacks arrive on the main thread.
 */
public class InterstitialAd
{
    private FullScreenContentCallback callback;

    private InterstitialAd() {
    }

    public static void load(final Context context, final String adUnitId, final AdRequest adRequest, final InterstitialAdLoadCallback loadCallback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                loadCallback.onAdLoaded(new InterstitialAd());
            }
        });
    }

    public void setFullScreenContentCallback(final FullScreenContentCallback callback) {
        this.callback = callback;
    }

    public void show(final Activity activity) {
        final FullScreenContentCallback callback = this.callback;
        if (callback == null) {
            return;
        }
        final Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            public void run() {
                callback.onAdShowedFullScreenContent();
            }
        });
        handler.postDelayed(new Runnable() {
            public void run() {
                callback.onAdDismissedFullScreenContent();
            }
        }, 1000L);
    }
}
