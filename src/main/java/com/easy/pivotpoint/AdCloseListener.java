/*
 * Lets a caller continue once the interstitial step is over.
 */
package com.easy.pivotpoint;

/**
 * Called when an interstitial has closed, or at once when none was shown.
 */
public interface AdCloseListener {
    void onAdClosed();
}
