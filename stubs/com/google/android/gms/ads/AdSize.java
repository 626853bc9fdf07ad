// Stand-in for Google Mobile Ads: an ad's size in dp.
package com.google.android.gms.ads;

import android.content.Context;

public class AdSize {

    public static final int FULL_WIDTH = -1;
    public static final AdSize MEDIUM_RECTANGLE = new AdSize(300, 250);

    private final int width;
    private final int height;

    public AdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public static AdSize getCurrentOrientationBannerAdSizeWithWidth(Context context, int width) {
        // The height is fixed at 50 here, whereas the real method picks an adaptive height from
        // the width and the screen.
        return new AdSize(width, 50);
    }
}
