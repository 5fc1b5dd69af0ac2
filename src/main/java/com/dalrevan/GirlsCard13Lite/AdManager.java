/*
 * Drives three ad placements for the game activity through the Mobile Ads SDK: an anchored
 * adaptive banner at the top, a medium rectangle on the right edge and a full-screen interstitial.
 * init has to run first; it starts SDK setup on an AdsInitThread, builds both AdViews inside the
 * given RelativeLayout and sets initialized, and the public methods return early until then. Load
 * and show methods start a short worker thread that may wait on the volatile sdkStatus,
 * interstitialState and adLoadState fields, then post the SDK or view call to the UI thread.
 * InterstitialCallback and MediumAdListener write results back into these fields, and the
 * GameRenderer is told of play-state changes around an interstitial.
 */
package com.dalrevan.GirlsCard13Lite;

import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

public final class AdManager
{
    GirlsCard13Lite activity;
    /**
     * 0 before any load, 1 while InterstitialAd.load is pending, 2 once it has loaded, 3 after a
     * load or show failure; loadMediumBanner waits while it is 1.
     */
    volatile int interstitialState;
    public AdView bannerView;
    public boolean enabled;
    /**
     * Only read in this class: loadMediumBanner waits while it is 1, isBannerReady needs it
     * non-zero, and resetMediumBanner brings the top banner back only while it is below 3.
     */
    volatile int adLoadState;
    public AdView mediumBannerView;
    static boolean showingAd;
    /**
     * Pixel width of the display, stored by getBannerSize or by init; init uses it to pick the
     * medium banner's right margin.
     */
    float screenWidth;
    private RelativeLayout adContainer;
    public boolean bannerShown;
    GameRenderer gameListener;
    /**
     * Wall-clock ms when the medium banner was last made visible after a finished load;
     * resetMediumBanner subtracts it to measure on-screen time.
     */
    long mediumShownAt;
    /**
     * 0 initially, 1 while a load request is out, 2 when MediumAdListener reports a loaded ad, 3
     * when the load failed.
     */
    int mediumLoadState;
    /**
     * Shared by all instances: while true, further loadMediumBanner calls return at once; the
     * UI-thread step of the pending call clears it.
     */
    static boolean loadingBanner;
    /**
     * Keeps MediumAdListener from being attached more than once.
     */
    public boolean listenerAttached;
    /**
     * Same guard for loadInterstitial; cleared by either load callback or by an exception while
     * starting the load.
     */
    static boolean interstitialLoading;
    /**
     * Set by the renderer when it starts the AdLoaderThread, so the top banner loads once per
     * process.
     */
    static boolean loaderStarted;
    /**
     * Showings of a finished medium load since the last reload; resetMediumBanner adds up time
     * only when this is above 0.
     */
    int mediumRefreshCount;
    /**
     * Starts at 50 px and is replaced by the measured adaptive height in init and showBanner.
     */
    int bannerHeight;
    /**
     * Total ms the medium banner has been visible since its last reload.
     */
    long mediumElapsedMs;
    public boolean initialized;
    /**
     * Set once init has built the ad views, so the top banner can be loaded.
     */
    public boolean ready;
    public boolean mediumShown;
    /**
     * 0 before setup, 1 while AdsInitThread runs, 2 when the SDK reports completion, 3 when setup
     * threw.
     */
    volatile int sdkStatus;
    public boolean initStarted;
    public boolean bannerHidden;
    /**
     * The loaded interstitial; null until onAdLoaded, and set back to null once it shows or fails.
     */
    InterstitialAd interstitialAd;

    /**
     * Called from onAdLoaded, so each newly loaded interstitial reports show, failure and
     * dismissal to an InterstitialCallback bound to this manager.
     */
    static void setupInterstitialCallback(final AdManager adManager) {
        if (adManager.interstitialAd != null) {
            adManager.interstitialAd.setFullScreenContentCallback(new InterstitialCallback(adManager));
        }
    }
    
    /**
     * Must run on the UI thread because it changes view visibility; showBannerAsync posts it
     * there. It also re-measures bannerHeight, which updates screenWidth through getBannerSize.
     */
    static void showBanner(final AdManager adManager) {
        if (!adManager.initialized) {
            return;
        }
        if (!adManager.enabled) {
            return;
        }
        adManager.bannerShown = true;
        if (adManager.bannerView != null) {
            adManager.bannerView.setVisibility(View.VISIBLE);
            adManager.bannerHeight = adManager.getBannerSize().getHeightInPixels(adManager.activity);
        }
    }
    
    /**
     * GONE removes the banner from layout, and clearing bannerShown makes isBannerReady return
     * false.
     */
    static void hideBanner(final AdManager adManager) {
        if (!adManager.initialized) {
            return;
        }
        if (!adManager.enabled) {
            return;
        }
        adManager.bannerShown = false;
        if (adManager.bannerView != null) {
            adManager.bannerView.setVisibility(View.GONE);
        }
    }
    
    /**
     * Unlike the top banner, this ignores enabled. When the last load has finished (state 2 or 3),
     * it counts one more showing and stamps mediumShownAt so resetMediumBanner can time it.
     */
    static void showMediumBanner(final AdManager adManager) {
        if (!adManager.initialized) {
            return;
        }
        adManager.mediumShown = true;
        if (adManager.mediumBannerView != null) {
            adManager.mediumBannerView.setVisibility(View.VISIBLE);
            if (adManager.mediumLoadState >= 2) {
                ++adManager.mediumRefreshCount;
                adManager.mediumShownAt = System.currentTimeMillis();
            }
        }
    }
    
    /**
     * Converts the pixel width to density-independent units for the SDK; for example 1080 px at
     * density 2.625 gives 411 dp, and the anchored adaptive size for the current orientation is
     * asked for at that width.
     */
    private AdSize getBannerSize() {
        final Display display = this.activity.getWindowManager().getDefaultDisplay();
        final DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);
        final float widthPixels = outMetrics.widthPixels;
        this.screenWidth = widthPixels;
        final int adWidth = (int)(widthPixels / outMetrics.density);
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this.activity, adWidth);
    }
    
    /**
     * Hides the medium banner on the UI thread and adds its visible time to mediumElapsedMs.
     * Example: shown at 10000 ms and hidden at 12500 ms adds 2500; a later 600 ms showing makes
     * 3100, which passes 3000, so the counters reset and loadMediumBanner fetches a new ad.
     */
    public final void resetMediumBanner() {
        if (!this.initialized) {
            return;
        }
        new Thread() {
            public final void run() {
                super.run();
                AdManager.this.activity.runOnUiThread(new Runnable() {
                    public final void run() {
                        if (AdManager.this.initialized) {
                            AdManager.this.mediumShown = false;
                            if (AdManager.this.mediumBannerView != null) {
                                AdManager.this.mediumBannerView.setVisibility(View.GONE);
                                if (AdManager.this.mediumRefreshCount > 0 && AdManager.this.mediumLoadState >= 2) {
                                    AdManager.this.mediumElapsedMs += System.currentTimeMillis() - AdManager.this.mediumShownAt;
                                    // reload the medium banner once it has been on screen for more than 3 s in total
                                    if (AdManager.this.mediumElapsedMs > 3000L) {
                                        AdManager.this.mediumShownAt = System.currentTimeMillis();
                                        AdManager.this.mediumRefreshCount = 0;
                                        AdManager.this.mediumElapsedMs = 0L;
                                        AdManager.this.loadMediumBanner();
                                    }
                                }
                            }
                        }
                        // Outside the initialized block, so after the medium banner goes away the
                        // top banner returns unless adLoadState has reached 3; showBanner still
                        // checks initialized itself.
                        if (AdManager.this.adLoadState < 3) {
                            AdManager.showBanner(AdManager.this);
                        }
                    }
                });
            }
        }.start();
    }
    
    /**
     * Lets a non-UI thread hide the top banner; the worker thread only posts hideBanner to the UI
     * thread.
     */
    public final void hideBannerAsync() {
        if (!this.initialized) {
            return;
        }
        if (!this.enabled) {
            return;
        }
        new Thread() {
            public final void run() {
                AdManager.this.activity.runOnUiThread(new Runnable() {
                    public final void run() {
                        AdManager.hideBanner(AdManager.this);
                    }
                });
            }
        }.start();
    }
    
    /**
     * Counterpart of hideBannerAsync that posts showBanner.
     */
    public final void showBannerAsync() {
        if (!this.initialized) {
            return;
        }
        if (!this.enabled) {
            return;
        }
        new Thread() {
            public final void run() {
                AdManager.this.activity.runOnUiThread(new Runnable() {
                    public final void run() {
                        AdManager.showBanner(AdManager.this);
                    }
                });
            }
        }.start();
    }
    
    /**
     * Requests a new medium-rectangle ad. The worker thread waits for pending interstitial and
     * top-banner loads and for the SDK, attaches the listener, then issues loadAd on the UI
     * thread.
     */
    public final void loadMediumBanner() {
        if (!this.initialized) {
            return;
        }
        if (AdManager.loadingBanner) {
            return;
        }
        AdManager.loadingBanner = true;
        new Thread() {
            public final void run() {
                super.run();
                final long startTime = System.currentTimeMillis();
                // wait while other ad loads are pending, and for the SDK for up to 10 s
                while (AdManager.this.interstitialState == 1 || AdManager.this.adLoadState == 1
                        || AdManager.this.sdkStatus < 2 && System.currentTimeMillis() - startTime < 10000L) {}
                // The listener goes on before any load is posted, so the result of the first
                // request reaches MediumAdListener.
                if (!AdManager.this.listenerAttached && AdManager.this.mediumBannerView != null) {
                    AdManager.this.listenerAttached = true;
                    AdManager.this.mediumBannerView.setAdListener(new MediumAdListener(AdManager.this));
                }
                AdManager.this.activity.runOnUiThread(new Runnable() {
                    @Override
                    public final void run() {
                        try {
                            // A request is skipped while one is pending (state 1); after success
                            // or failure a new one goes ahead.
                            if (AdManager.this.mediumBannerView != null && AdManager.this.mediumLoadState != 1) {
                                AdManager.this.mediumLoadState = 1;
                                AdManager.this.mediumBannerView.loadAd(new AdRequest.Builder().build());
                                // Counters restart so on-screen time is measured for the new ad
                                // only.
                                AdManager.this.mediumRefreshCount = 0;
                                AdManager.this.mediumElapsedMs = 0L;
                                // The view stays GONE while loading unless a caller has asked for
                                // it; MediumAdListener shows it on load when mediumShown is set.
                                if (!AdManager.this.mediumShown) {
                                    AdManager.this.mediumBannerView.setVisibility(View.GONE);
                                }
                            }
                            AdManager.loadingBanner = false;
                        }
                        catch (Exception ex) {
                            // Cleared on the failure path too, otherwise every later call would
                            // return at the guard.
                            AdManager.loadingBanner = false;
                        }
                    }
                });
            }
        }.start();
    }
    
    /**
     * Recomputes from the current display instead of returning bannerHeight, and updates
     * screenWidth as a side effect.
     */
    public final int getBannerHeight() {
        return this.getBannerSize().getHeightInPixels(this.activity);
    }
    
    /**
     * Each call replaces the renderer, activity and container references, but the views are built
     * only on the first call.
     */
    final void init(final GameRenderer renderer, final GirlsCard13Lite activity, final RelativeLayout layout) {
        this.gameListener = renderer;
        this.activity = activity;
        this.adContainer = layout;
        if (!this.initialized) {
            this.initialized = true;
            if (!this.initStarted) {
                this.initStarted = true;
                // Value 1 marks setup in progress; the load threads wait until AdsInitThread moves
                // it to 2.
                this.sdkStatus = 1;
                new AdsInitThread(this).start();
            }
            this.enabled = true;
            // Full-width wrapper pinned to the top of the container, with the banner's height set
            // by its adaptive size.
            final RelativeLayout.LayoutParams bannerParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            bannerParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            bannerParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
            final RelativeLayout bannerLayout = new RelativeLayout(activity);
            bannerLayout.setLayoutParams(bannerParams);
            this.bannerView = new AdView(activity);
            this.bannerView.setAdUnitId("YOUR_BANNER_AD_UNIT_ID");
            final AdSize adSize = this.getBannerSize();
            this.bannerView.setAdSize(adSize);
            this.bannerHeight = adSize.getHeightInPixels(activity);
            bannerLayout.addView(this.bannerView);
            this.adContainer.addView(bannerLayout);
            this.adContainer.bringChildToFront(bannerLayout);
            // getBannerSize above already stored the width; this reads it again only if it is
            // still zero.
            if (this.screenWidth == 0.0f) {
                final Display display = activity.getWindowManager().getDefaultDisplay();
                final DisplayMetrics outMetrics = new DisplayMetrics();
                display.getMetrics(outMetrics);
                this.screenWidth = outMetrics.widthPixels;
            }
            // Right-aligned and vertically centred. The margin is 60 px, 40 px on screens up to
            // 960 px wide, and 5 px when the 300x250 dp rectangle takes more than half the width;
            // at 1080 px and density 3 it is 900 px, 1080 - 900 = 180 < 540, so 5.
            final RelativeLayout.LayoutParams mediumParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            mediumParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            mediumParams.addRule(RelativeLayout.CENTER_VERTICAL);
            mediumParams.rightMargin = 60;
            if (this.screenWidth <= 960.0f) {
                mediumParams.rightMargin = 40;
            }
            final AdSize size = AdSize.MEDIUM_RECTANGLE;
            if (this.screenWidth - size.getWidthInPixels(activity) < this.screenWidth / 2.0f) {
                mediumParams.rightMargin = 5;
            }
            final RelativeLayout mediumLayout = new RelativeLayout(activity);
            mediumLayout.setLayoutParams(mediumParams);
            this.mediumBannerView = new AdView(activity);
            this.mediumBannerView.setAdUnitId("YOUR_MEDIUM_AD_UNIT_ID");
            this.mediumBannerView.setAdSize(size);
            mediumLayout.addView(this.mediumBannerView);
            this.adContainer.addView(mediumLayout);
            this.adContainer.bringChildToFront(mediumLayout);
            // Set last, after both views are in the layout.
            this.ready = true;
        }
    }
    
    /**
     * True only after init, with ads enabled, adLoadState non-zero and the top banner last shown
     * rather than hidden.
     */
    public final boolean isBannerReady() {
        return this.initialized && this.enabled && this.adLoadState != 0 && this.bannerShown;
    }
    
    /**
     * Starts one interstitial load. The worker waits up to 10 s for the SDK, and the load itself
     * runs on the UI thread.
     */
    public final void loadInterstitial() {
        if (!this.initialized) {
            return;
        }
        if (AdManager.interstitialLoading) {
            return;
        }
        AdManager.interstitialLoading = true;
        new Thread() {
            public final void run() {
                super.run();
                final long startTime = System.currentTimeMillis();
                // wait for the SDK for up to 10 s
                while (AdManager.this.sdkStatus < 2 && System.currentTimeMillis() - startTime < 10000L) {}
                AdManager.this.activity.runOnUiThread(new Runnable() {
                    public final void run() {
                        try {
                            // Set before the load starts, so loadMediumBanner waits while this
                            // request is pending.
                            AdManager.this.interstitialState = 1;
                            InterstitialAd.load(AdManager.this.activity, "YOUR_INTERSTITIAL_AD_UNIT_ID", new AdRequest.Builder().build(), new InterstitialAdLoadCallback() {
                                @Override
                                public final void onAdFailedToLoad(final LoadAdError loadAdError) {
                                    Log.i("GameAds", loadAdError.toString());
                                    AdManager.this.interstitialState = 3;
                                    // With no ad stored, the next showInterstitial starts a new
                                    // load instead of showing.
                                    AdManager.this.interstitialAd = null;
                                    AdManager.interstitialLoading = false;
                                }
                                
                                @Override
                                public final void onAdLoaded(final InterstitialAd interstitialAd) {
                                    AdManager.this.interstitialAd = interstitialAd;
                                    Log.d("GameAds", "admob Interstitial loaded");
                                    AdManager.this.interstitialState = 2;
                                    AdManager.interstitialLoading = false;
                                    // The callback is attached only after the new ad is stored,
                                    // because setupInterstitialCallback reads interstitialAd.
                                    setupInterstitialCallback(AdManager.this);
                                }
                            });
                        }
                        catch (Exception ex) {
                            AdManager.interstitialLoading = false;
                        }
                    }
                });
            }
        }.start();
    }
    
    /**
     * Shows the stored interstitial after telling the renderer play state 0. With none stored it
     * only starts a load, so that call shows nothing and a later call can show the loaded ad.
     */
    public final void showInterstitial() {
        if (!this.initialized) {
            return;
        }
        new Thread() {
            public final void run() {
                super.run();
                AdManager.this.activity.runOnUiThread(new Runnable() {
                    @Override
                    public final void run() {
                        if (AdManager.this.interstitialAd != null) {
                            if (AdManager.this.gameListener != null) {
                                AdManager.this.gameListener.onPlayStateChange(0);
                            }
                            AdManager.this.interstitialAd.show(AdManager.this.activity);
                        }
                        else {
                            AdManager.this.loadInterstitial();
                        }
                    }
                });
            }
        }.start();
    }
    
    static {
        AdManager.showingAd = false;
        AdManager.interstitialLoading = false;
        AdManager.loadingBanner = false;
        AdManager.loaderStarted = false;
    }
    
    /**
     * enabled starts true; the rest stays inactive until init.
     */
    public AdManager() {
        this.initialized = false;
        this.initStarted = false;
        this.ready = false;
        this.sdkStatus = 0;
        this.enabled = true;
        this.bannerShown = false;
        this.mediumShown = false;
        this.bannerHidden = false;
        this.listenerAttached = false;
        this.bannerHeight = 50;
        this.adLoadState = 0;
        this.mediumLoadState = 0;
        this.mediumRefreshCount = 0;
        this.mediumElapsedMs = 0L;
        this.mediumShownAt = 0L;
        this.interstitialState = 0;
        this.adContainer = null;
        this.screenWidth = 0.0F;
    }
}
