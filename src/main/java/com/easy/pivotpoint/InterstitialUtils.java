/*
 * Keeps a single interstitial ad for the whole app, created lazily on first use, and starts
 * loading its first ad at once. Each close starts loading the next ad before handing control to
 * the caller's listener, so an ad can be ready again for the next show.
 */
package com.easy.pivotpoint;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

/**
 * One interstitial shared by the screens: shown when loaded, then the next one is loaded.
 */
public class InterstitialUtils {

    private static InterstitialUtils sharedInstance;

    private InterstitialAd interstitialAd;
    private AdCloseListener adCloseListener;

    private InterstitialUtils() {
        interstitialAd = new InterstitialAd(AppApplication.getInstance());
        interstitialAd.setAdUnitId(AppApplication.getInstance().ADMOB_ID_INTERSTITIAL);
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                loadInterstitialAd();
                if (adCloseListener != null) {
                    adCloseListener.onAdClosed();
                }
            }
        });
        loadInterstitialAd();
    }

    public static InterstitialUtils getSharedInstance() {
        if (sharedInstance == null) {
            sharedInstance = new InterstitialUtils();
        }
        return sharedInstance;
    }

    private void loadInterstitialAd() {
        interstitialAd.loadAd(new AdRequest.Builder().build());
    }

    /**
     * If no ad is ready, the caller is not kept waiting: a load is requested and the listener runs
     * at once. Only the latest listener is kept, and onAdClosed calls it.
     */
    public void showInterstitialAd(AdCloseListener listener) {
        if (interstitialAd.isLoaded()) {
            adCloseListener = listener;
            interstitialAd.show();
        } else {
            loadInterstitialAd();
            listener.onAdClosed();
        }
    }
}
