// Stand-in for the Google Mobile Ads SDK (com.google.android.gms.ads), which no package registry here serves.
// Only the members the game calls are here.
package com.google.android.gms.ads;

/**
 * Events of a full-screen ad, called on the main thread.
 */
public abstract class FullScreenContentCallback
{
    public abstract void onAdShowedFullScreenContent();

    public abstract void onAdDismissedFullScreenContent();

    public abstract void onAdFailedToShowFullScreenContent(AdError adError);
}
