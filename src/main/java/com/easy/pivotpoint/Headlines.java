/*
 * Lists news headlines for one instrument. onCreate builds a feed address from the instrument
 * symbol in the intent, fetches it with the app's shared HTTP client and parses the XML reply with
 * a pull parser into Headline objects. The parsed list feeds a HeadlineAdapter, and tapping a row
 * opens HeadlineDetail with that headline's link. The loading indicator is hidden whether the
 * request succeeds, fails or cannot be parsed, and the error text appears when no headlines
 * result.
 */
package com.easy.pivotpoint;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.wang.avi.AVLoadingIndicatorView;

import cz.msebera.android.httpclient.Header;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class Headlines extends AppCompatActivity {

    /**
     * The symbol is inserted between url_1 and url_2, so EURUSD=X is placed after "s=" and before
     * the region and language parameters. url_1 is the feed's address, a setting of AppApplication.
     */
    private String url_1 = AppApplication.getInstance().URL_NEWS;
    private String url_2 = "&region=US&lang=en-US";

    private static final String TAG = Headlines.class.getSimpleName();

    private ListView headlineListView;
    private HeadlineAdapter adapter;
    private AVLoadingIndicatorView indicatorView;
    private TextView errorMessage;

    /**
     * Default symbol; onCreate overwrites it with the intent's instrument extra.
     */
    private String targetInstrument = "EURUSD=X";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_headlines);

        // Set adapter
        adapter = new HeadlineAdapter(getApplicationContext());

        // Get data
        if (getIntent() != null) {
            // The intent must carry extras; the instrument extra becomes both the symbol in the
            // feed address and part of the logged event name.
            targetInstrument = getIntent().getExtras().getString("instrument");

            // Set Answers
            Answers.getInstance().logCustom(new CustomEvent("View Headlines - " + targetInstrument));

            // Get final url
            String url = url_1 + targetInstrument + url_2;

            // Get listview
            headlineListView = findViewById(R.id.headlines_list);
            indicatorView = findViewById(R.id.avi);
            indicatorView.show();

            errorMessage = findViewById(R.id.errorMessage);
            // Stays hidden unless the request fails, parsing throws or the feed yields no
            // headlines.
            errorMessage.setVisibility(View.GONE);

            // Get headline
            RequestParams params = new RequestParams();
            // The request is asynchronous: onCreate returns before the reply arrives, and all list
            // setup happens in the callbacks below.
            AppApplication.getInstance().client.get(url, params, new TextHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, String responseString) {
                    Log.d(TAG, responseString);

                    ArrayList<Headline> headlineDataArray = new ArrayList<>();

                    // Process response
                    try {
                        XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
                        factory.setNamespaceAware(true);
                        XmlPullParser xpp = factory.newPullParser();

                        xpp.setInput(new StringReader(responseString));

                        // Parsing starts at START_DOCUMENT, and the loop below advances with
                        // next() until END_DOCUMENT.
                        int eventType = xpp.getEventType();

                        // Temporary data
                        String temp_date = "";
                        String temp_headline = "";
                        String temp_link = "";
                        String temp_text = "";

                        // Each TEXT event overwrites temp_text, and the END_TAG that follows
                        // copies it into the value its tag names; closing an item then stores the
                        // three current values. Values are not reset between items, so an item
                        // without a pubDate keeps the previous item's date. Example:
                        // <item><title>A</title><link>L</link><pubDate>D</pubDate></item> adds
                        // Headline(D, A, L).
                        while (eventType != XmlPullParser.END_DOCUMENT) {
                            if(eventType == XmlPullParser.START_DOCUMENT) {
                            } else if(eventType == XmlPullParser.START_TAG) {
                            } else if(eventType == XmlPullParser.END_TAG) {
                                String eventTagName = xpp.getName();

                                // Tag names are matched ignoring case, so "PUBDATE" and "pubDate"
                                // are treated alike.
                                if (eventTagName.equalsIgnoreCase("item")) {
                                    Headline newHeadlineItem = new Headline(temp_date, temp_headline, temp_link);
                                    System.out.println("Adding headline " + temp_date + " " + temp_headline + " " + temp_link);
                                    headlineDataArray.add(newHeadlineItem);
                                } else if (eventTagName.equalsIgnoreCase("pubDate")) {
                                    temp_date = temp_text;
                                } else if (eventTagName.equalsIgnoreCase("title")) {
                                    temp_headline = temp_text;
                                } else if (eventTagName.equalsIgnoreCase("link")) {
                                    temp_link = temp_text;
                                }
                            } else if(eventType == XmlPullParser.TEXT) {
                                temp_text = xpp.getText();
                            }
                            eventType = xpp.next();
                        }

                        // The data source is set before the adapter is attached, because the list
                        // asks for getCount as soon as it has an adapter.
                        adapter.setDataSource(headlineDataArray);
                        headlineListView.setAdapter(adapter);

                        // The listener captures headlineDataArray, the same list the adapter
                        // shows, so the mapped index points at the headline the user saw.
                        headlineListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> arg0, View arg1, int index, long arg3) {
                                // Get position proxy, skipping the ad row
                                int proxyPosition = index;
                                // This must match the offset in HeadlineAdapter.getView. A tap on
                                // the ad row 3 opens nothing, and taps after it map back by one,
                                // so row 5 opens headline index 4.
                                // Subscription state is read at tap time.
                                if (!AppApplication.getInstance().isUserSubscribed() && index == 3) {
                                    return;
                                }
                                if (!AppApplication.getInstance().isUserSubscribed() && index > 3) {
                                    proxyPosition = index -1;
                                }

                                // Get headline
                                Headline selectedHeadline = headlineDataArray.get(proxyPosition);
                                Intent i = new Intent(getApplicationContext(), HeadlineDetail.class);
                                i.putExtra("url", selectedHeadline.headline_url);
                                startActivity(i);
                            }
                        });

                        // Reached only when parsing completed; each catch below hides the
                        // indicator on its own error path.
                        indicatorView.hide();

                        // Check if response empty
                        if (headlineDataArray.isEmpty()) {
                            // A feed with no items still attaches an empty adapter, so the error
                            // text is the only thing shown.
                            errorMessage.setVisibility(View.VISIBLE);
                        }
                    } catch (XmlPullParserException e) {
                        // Stop progress indicator
                        indicatorView.hide();
                        // Show error response to user
                        errorMessage.setVisibility(View.VISIBLE);
                    } catch (IOException e) {
                        // Stop progress indicator
                        indicatorView.hide();
                        // Show error response to user
                        errorMessage.setVisibility(View.VISIBLE);
                    }
                }

                // Network or HTTP errors hide the indicator and show the same error text used for
                // parse failures.
                @Override
                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                    Log.d(TAG, "Failed to get response: " + responseString + " - " + statusCode);
                    // Stop progress indicator
                    indicatorView.hide();

                    // Show error response to user
                    showServerErrorResponse();
                }
            });
        }
    }

    /**
     * Shared error display; in this class only the failure callback calls it.
     */
    private void showServerErrorResponse() {
        errorMessage.setVisibility(View.VISIBLE);
    }
}
