// Stand-in for Google Mobile Ads: an interstitial that never loads, as there is no ad network.
package com.google.android.gms.ads;

import android.content.Context;

public class InterstitialAd {

    /** How many interstitials were asked for, none of which loads. */
    public static int requests;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void setAdListener(AdListener listener) {
    }

    public void loadAd(AdRequest request) {
        requests++;
    }

    public boolean isLoaded() {
        // Always false here, whereas the real interstitial reports true once an ad has loaded.
        return false;
    }

    public void show() {
    }
}
