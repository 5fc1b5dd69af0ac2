/*
 * Handles the full-screen events of a loaded interstitial for its AdManager. Showing or failing
 * clears interstitialAd, so the next showInterstitial starts a new load, and dismissal resumes
 * play and preloads the next ad.
 */
package com.dalrevan.GirlsCard13Lite;

import android.util.Log;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.FullScreenContentCallback;

final class InterstitialCallback extends FullScreenContentCallback
{
    /**
     * Resumes play (state 2), resets slowFrames and preloads the next ad.
     */
    public final void onAdDismissedFullScreenContent() {
        Log.d("GameAds", "The ad was dismissed.");
        if (this.manager.gameListener != null) {
            this.manager.gameListener.onPlayStateChange(2);
            this.manager.gameListener.slowFrames = 0;
        }
        this.manager.loadInterstitial();
    }
    
    /**
     * Marks state 3 without loading; the next showInterstitial call starts the load.
     */
    public final void onAdFailedToShowFullScreenContent(final AdError adError) {
        Log.d("GameAds", "The ad failed to show.");
        this.manager.interstitialAd = null;
        this.manager.interstitialState = 3;
    }
    
    /**
     * Dropping the reference once it is shown keeps the same ad from being shown again.
     */
    public final void onAdShowedFullScreenContent() {
        this.manager.interstitialAd = null;
        Log.d("GameAds", "The ad was shown.");
    }
    
    InterstitialCallback(final AdManager manager) {
        this.manager = manager;
    }
    
    final AdManager manager;
}
