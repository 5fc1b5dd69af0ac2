package com.dalrevan.GirlsCard13Lite;

import android.util.Log;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;

/**
 * Loads the top banner once the SDK has started. adLoadState is 1 while the request runs, then 2
 * when it loaded or 3 when it failed; the renderer hides the banner at 3.
 */
final class AdLoaderThread extends Thread
{
    final AdManager manager;

    AdLoaderThread(final AdManager manager) {
        this.manager = manager;
    }

    public void run() {
        super.run();
        final long startTime = System.currentTimeMillis();
        // wait for the SDK for up to 10 s, like the other loads
        while (this.manager.sdkStatus < 2 && System.currentTimeMillis() - startTime < 10000L) {}
        this.manager.activity.runOnUiThread(new Runnable() {
            public final void run() {
                final AdManager manager = AdLoaderThread.this.manager;
                manager.adLoadState = 1;
                manager.bannerView.setAdListener(new AdListener() {
                    @Override
                    public final void onAdLoaded() {
                        manager.adLoadState = 2;
                        Log.d("GameAds", "admob banner loaded");
                    }

                    @Override
                    public final void onAdFailedToLoad(final LoadAdError adError) {
                        Log.d("GameAds", "admob banner:" + adError.toString());
                        manager.adLoadState = 3;
                    }
                });
                manager.bannerView.loadAd(new AdRequest.Builder().build());
            }
        });
    }
}
