/*
 * Runs on its own thread and posts a banner swap to the UI thread: the medium rectangle is shown
 * and the top banner hidden, and any exception is ignored.
 */
package com.dalrevan.GirlsCard13Lite;

final class BannerToggleThread extends Thread
{
    public final void run() {
        super.run();
        this.manager.activity.runOnUiThread(new Runnable() {
            @Override
            public final void run() {
                try {
                    AdManager.showMediumBanner(manager);
                    AdManager.hideBanner(manager);
                }
                catch (Exception ex) {}
            }
        });
    }
    
    BannerToggleThread(final AdManager manager) {
        this.manager = manager;
    }
    
    final AdManager manager;
}
