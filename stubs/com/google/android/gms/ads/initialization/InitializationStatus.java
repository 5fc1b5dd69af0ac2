// Stand-in for the Google Mobile Ads SDK (com.google.android.gms.ads), which no package registry here serves.
// Only the members the game calls are here.
package com.google.android.gms.ads.initialization;

/**
 * Passed to the start listener; the game reads nothing from it.
 */
public interface InitializationStatus
{
}
