// Stand-in for Google Mobile Ads (play-services-ads), which is not served here: no ad network,
// nothing ever loads, and the ad views stay empty (no child, no size).
package com.google.android.gms.ads;

import android.content.Context;
import android.widget.FrameLayout;

abstract class BaseAdView extends FrameLayout {

    BaseAdView(Context context) {
        super(context);
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void setAdSize(AdSize adSize) {
    }

    /**
     * The request is ignored, whereas the real view fetches an ad and fills itself with it.
     */
    public void loadAd(AdRequest request) {
    }
}
