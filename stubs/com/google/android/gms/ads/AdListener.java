// Stand-in for the Google Mobile Ads SDK (com.google.android.gms.ads), which no package registry here serves.
// Only the members the game calls are here.
package com.google.android.gms.ads;

/**
 * Banner load results, called on the main thread.
 */
public abstract class AdListener
{
    public abstract void onAdLoaded();

    public abstract void onAdFailedToLoad(LoadAdError adError);
}
