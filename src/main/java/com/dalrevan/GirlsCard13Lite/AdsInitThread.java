/*
 * Runs Mobile Ads SDK setup off the UI thread for AdManager.init and reports the result through
 * manager.sdkStatus: 2 when the completion listener fires, 3 when setup throws. AdManager's load
 * threads wait on that field.
 */
package com.dalrevan.GirlsCard13Lite;

import android.util.Log;
import android.webkit.WebSettings;

import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

final class AdsInitThread extends Thread
{
    final AdManager manager;

    AdsInitThread(final AdManager manager) {
        this.manager = manager;
    }

    public void run() {
        super.run();
        try {
            WebSettings.getDefaultUserAgent(this.manager.activity);
            MobileAds.initialize(this.manager.activity, new OnInitializationCompleteListener() {
                public void onInitializationComplete(final InitializationStatus initializationStatus) {
                    Log.d("GameAds", "MobileAds Init.");
                    AdsInitThread.this.manager.sdkStatus = 2;
                }
            });
        } catch (Exception e) {
            // Clears initStarted so a later init could start setup again, although init only does
            // so before initialized is set.
            Log.d("GameAds", "MobileAds Init Error: 3");
            this.manager.sdkStatus = 3;
            this.manager.initStarted = false;
        }
    }
}
