// Stand-in for the Google Mobile Ads SDK (com.google.android.gms.ads), which no package registry here serves.
// Only the members the game calls are here.
package com.google.android.gms.ads;

/**
 * Passed when an ad fails to load; the stand-in's loads never fail.
 */
public class LoadAdError extends AdError
{
}
