// Stand-in for the Google Mobile Ads SDK (com.google.android.gms.ads), which no package registry here serves.
// Only the members the game calls are here.
package com.google.android.gms.ads;

/**
 * Passed when a full-screen ad fails to show; the stand-in's ads never fail.
 */
public class AdError
{
}
