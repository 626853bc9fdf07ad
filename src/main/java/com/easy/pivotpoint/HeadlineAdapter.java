/*
 * Turns a list of Headline objects into list rows and, for users who are not subscribed, inserts
 * one advert row at position 3. getCount adds the extra row, and getView maps later positions back
 * by one; the click handler in Headlines applies the same offset. Every call inflates a fresh row
 * rather than reusing convertView. setDataSource must run before the list first asks for its
 * count.
 */
package com.easy.pivotpoint;

import android.content.Context;
import android.content.res.Configuration;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.NativeExpressAdView;

import java.util.ArrayList;

public class HeadlineAdapter extends BaseAdapter {

    private Context mContext;
    private ArrayList<Headline> mDataSource;
    private LayoutInflater mInflater;
    /**
     * Set to 400 when the screen layout is large; it stays 0 otherwise.
     */
    private int adHeight = 0;
    private View nativeAdContainer;
    /**
     * Selects the ad type built for the ad row: false gives a medium-rectangle banner, true a
     * full-width native express ad 300 high.
     */
    private boolean isNativeBannerAvailable = false;

    public HeadlineAdapter(Context context) {
        mContext = context;
        mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Check if we are on tablet
        if ( (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK)
                == Configuration.SCREENLAYOUT_SIZE_LARGE) {
            adHeight = 400;
        }
    }

    /**
     * Keeps the caller's list reference; count and item lookups read it directly each time.
     */
    public void setDataSource(ArrayList<Headline> dataSource) {
        mDataSource = dataSource;
    }

    /**
     * An ad row is added only when the user is not subscribed and there are at least three
     * headlines, so position 3 always exists when it is counted. Example: 5 headlines give 6 rows;
     * 2 headlines give 2 rows and no ad.
     */
    public int getCount() {
        if (!AppApplication.getInstance().isUserSubscribed() && mDataSource.size() >= 3) {
            return mDataSource.size() + 1;
        } else {
            return mDataSource.size();
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Check if native ad banner is to be displayed
        View rowView;
        // Row 3 is the ad row; it shows no headline, and the ad view is added to the inflated
        // LinearLayout.
        if (!AppApplication.getInstance().isUserSubscribed() && position == 3) {
            rowView = mInflater.inflate(R.layout.list_item_ad_native, parent, false);

            // Set ads
            if (!isNativeBannerAvailable) {
                // A new ad view and request are created each time the ad row is drawn, so
                // scrolling back to row 3 loads another ad.
                AdView mAdMobAd = new AdView(mContext);
                mAdMobAd.setAdUnitId(AppApplication.getInstance().ADMOB_ID_BANNER);
                mAdMobAd.setAdSize(AdSize.MEDIUM_RECTANGLE);
                ((LinearLayout) rowView).addView(mAdMobAd);
                // Create an ad request
                AdRequest.Builder adRequest = new AdRequest.Builder();
                // Requests from this registered test device get test ads; the keywords that follow
                // are sent with the request as targeting hints.
                adRequest.addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB");
                adRequest.addKeyword("forex");
                adRequest.addKeyword("trading");
                adRequest.addKeyword("currency");
                adRequest.addKeyword("money");
                adRequest.addKeyword("investment");
                adRequest.addKeyword("stock");
                mAdMobAd.loadAd(adRequest.build());
            } else {
                NativeExpressAdView mAdMobAd = new NativeExpressAdView(mContext);
                mAdMobAd.setAdSize(new AdSize(AdSize.FULL_WIDTH , 300));
                mAdMobAd.setAdUnitId(AppApplication.getInstance().ADMOB_ID_NATIVE_BIG);
                // Create an ad request
                AdRequest.Builder adRequest = new AdRequest.Builder();
                adRequest.addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB");
                adRequest.addKeyword("forex");
                adRequest.addKeyword("trading");
                adRequest.addKeyword("currency");
                adRequest.addKeyword("money");
                adRequest.addKeyword("investment");
                adRequest.addKeyword("stock");
                mAdMobAd.loadAd(adRequest.build());
                ((LinearLayout) rowView).addView(mAdMobAd);
            }
            // Keeps a reference to the most recently built ad row.
            nativeAdContainer = rowView;
            return rowView;
        } else {
            int calculatedPosition = position;
            // Undoes the ad offset: position 5 reads headline index 4, while positions 0 to 2 read
            // their own index.
            if (!AppApplication.getInstance().isUserSubscribed() && position > 3) {
                calculatedPosition = position - 1;
            }

            // Get view for row item
            rowView = mInflater.inflate(R.layout.list_item_headline, parent, false);
            // Get text views
            TextView date = rowView.findViewById(R.id.news_date);
            TextView headline = rowView.findViewById(R.id.news_headline);

            // Get headline
            Headline headline1 = (Headline) getItem(calculatedPosition);

            date.setText(headline1.headline_date);
            headline.setText(headline1.headline_text);

            return rowView;
        }
    }

    /**
     * The row position doubles as the id, ad row included.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Indexes straight into the headline list, so callers past the ad row must pass the already
     * offset index, not the raw row position.
     */
    @Override
    public Object getItem(int index) {
        return mDataSource.get(index);
    }
}
