/*
 * Receives medium-rectangle load results and writes them into the manager's mediumLoadState, 2 on
 * success and 3 on failure.
 */
package com.dalrevan.GirlsCard13Lite;

import android.util.Log;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.LoadAdError;

final class MediumAdListener extends AdListener
{
    @Override
    public final void onAdFailedToLoad(final LoadAdError adError) {
        Log.d("GameAds", "admob medium:" + adError.toString());
        this.manager.mediumLoadState = 3;
    }
    
    @Override
    public final void onAdLoaded() {
        this.manager.mediumLoadState = 2;
        Log.d("GameAds", "admob medium loaded");
        // If a caller has asked for the banner while it was loading, it is shown now, which also
        // counts the showing and starts the on-screen timer.
        if (this.manager.mediumShown) {
            AdManager.showMediumBanner(this.manager);
        }
    }
    
    MediumAdListener(final AdManager manager) {
        this.manager = manager;
    }
    
    final AdManager manager;
}
