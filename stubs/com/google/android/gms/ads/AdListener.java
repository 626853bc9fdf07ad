// Stand-in for Google Mobile Ads: the ad events an app listens to.
package com.google.android.gms.ads;

public abstract class AdListener {

    /**
     * Only onAdClosed is offered, whereas the real AdListener also has callbacks such as
     * onAdLoaded and onAdFailedToLoad.
     */
    public void onAdClosed() {
    }
}
