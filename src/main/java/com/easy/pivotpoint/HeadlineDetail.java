/*
 * Shows one headline's web page in a WebView, taking the address from the intent's "url" extra. A
 * loading indicator appears at once and is hidden when the page finishes loading. Users who are
 * not subscribed first see an interstitial ad, and their page starts loading only after that ad is
 * closed.
 */
package com.easy.pivotpoint;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.wang.avi.AVLoadingIndicatorView;

public class HeadlineDetail extends AppCompatActivity {

    private WebView mWebView;

    private static final String TAG = HeadlineDetail.class.getSimpleName();
    private AVLoadingIndicatorView indicatorView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_headline_detail);

        // Get indicator view
        indicatorView = findViewById(R.id.avi);
        // Shown before any loading starts; both branches below hide it from onPageFinished.
        indicatorView.show();

        // Initialise toolbar
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        getSupportActionBar().setTitle("Headline News");

        if (getIntent() != null) {
            // The intent must carry extras; getExtras() returning null would throw here.
            final String url = getIntent().getExtras().getString("url");

            // Show Ad
            if (!AppApplication.getInstance().isUserSubscribed()) {
                // The WebView is looked up and loaded inside the close callback, so the page
                // request starts only after the user dismisses the ad.
                InterstitialUtils.getSharedInstance().showInterstitialAd(new AdCloseListener() {
                    @Override
                    public void onAdClosed() {
                        // Update webview
                        mWebView = findViewById(R.id.detail_web_view);
                        mWebView.setWebViewClient(new WebViewClient());
                        mWebView.loadUrl(url);

                        // Replaces the plain client set just above; this one's onPageFinished is
                        // what hides the indicator.
                        mWebView.setWebViewClient(new WebViewClient() {
                            @Override
                            public void onPageFinished(WebView view, String url) {
                                // Stop progress indicator
                                indicatorView.hide();
                            }
                        });
                    }
                });
            } else {
                // No ad for subscribed users, load directly
                mWebView = findViewById(R.id.detail_web_view);
                // The client is installed before loadUrl so the finish callback is in place for
                // the first page load.
                mWebView.setWebViewClient(new WebViewClient() {
                    @Override
                    public void onPageFinished(WebView view, String url) {
                        // Stop progress indicator
                        indicatorView.hide();
                    }
                });
                mWebView.loadUrl(url);
            }
        }
    }

    /**
     * Adds nothing beyond the default start behaviour.
     */
    @Override
    protected void onStart() {
        super.onStart();
    }
}
