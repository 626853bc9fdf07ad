/*
 * Checks the headlines screen against RSS feeds served locally: which feed the app asks for, how
 * its items become rows with an ad row at position three, what a tap opens, how empty or broken
 * feeds are shown, and how the article screen reports loading.
 */
package com.easy.pivotpoint;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;

public class HeadlinesTest extends AppTest {

    /**
     * Items are numbered from 1; each gets a title, a story link and a date whose day is 1
     * followed by the item number, so every field shows which item it came from.
     */
    static String feed(int items) {
        StringBuilder rss = new StringBuilder("<?xml version=\"1.0\"?><rss version=\"2.0\"><channel>"
                + "<title>Feed</title><link>http://127.0.0.1/</link>");
        for (int i = 1; i <= items; i++) {
            rss.append("<item><title>Headline ").append(i).append("</title><link>http://127.0.0.1/story/")
                    .append(i).append("</link><pubDate>Fri, 1").append(i).append(" Dec 2026 10:00:00 +0000</pubDate></item>");
        }
        return rss.append("</channel></rss>").toString();
    }

    @Test
    public void tapOnARowListsItsHeadlinesWithTheAdRowAtPositionThree() throws Exception {
        MainActivity main = startMain(PRICES).get();
        // Row 0 is EUR/USD, the first entry of the default watch list, so the request must carry
        // its symbol.
        list(main).performItemClick(null, 0, 0);
        Headlines headlines = openHeadlines(shadowOf(main).getNextStartedActivity(), feed(5));

        assertEquals("/news?s=EURUSD=X&region=US&lang=en-US", lastRequest);
        ListView list = headlines.findViewById(R.id.headlines_list);
        assertEquals(Arrays.asList("Fri, 11 Dec 2026 10:00:00 +0000 Headline 1", "Fri, 12 Dec 2026 10:00:00 +0000 Headline 2",
                "Fri, 13 Dec 2026 10:00:00 +0000 Headline 3", "", "Fri, 14 Dec 2026 10:00:00 +0000 Headline 4",
                "Fri, 15 Dec 2026 10:00:00 +0000 Headline 5"), rows(list));
        assertEquals(View.GONE, headlines.findViewById(R.id.errorMessage).getVisibility());

        // Positions after the ad row are shifted by one: position 5 holds the fifth headline, so
        // its link is story 5.
        list.performItemClick(null, 5, 5);
        Intent detail = shadowOf(headlines).getNextStartedActivity();
        assertEquals(HeadlineDetail.class.getName(), detail.getComponent().getClassName());
        assertEquals("http://127.0.0.1/story/5", detail.getStringExtra("url"));
    }

    @Test
    public void aTapOnTheAdRowOpensNoHeadline() throws Exception {
        for (int items : new int[]{5, 3}) {
            Intent intent = new Intent(AppApplication.getInstance(), Headlines.class).putExtra("instrument", "GC=F");
            Headlines headlines = openHeadlines(intent, feed(items));
            ListView list = headlines.findViewById(R.id.headlines_list);
            // The ad row is always added, even after the last headline when only three exist: 5
            // items give 6 rows and 3 give 4.
            assertEquals(items + 1, list.getCount());

            list.performItemClick(null, 3, 3);
            assertNull(shadowOf(headlines).getNextStartedActivity());
        }
    }

    @Test
    public void emptyUnparsableOrFailedFeedShowsTheErrorMessage() throws Exception {
        // A channel with no items, a cut-off document, and a 404 from a removed path; the feed is
        // passed as the assertion's message so a failure names its case.
        for (String feed : new String[]{feed(0), "<rss><channel><item>", null}) {
            Intent intent = new Intent(AppApplication.getInstance(), Headlines.class).putExtra("instrument", "GC=F");
            Headlines headlines = openHeadlines(intent, feed);
            assertEquals(feed, View.VISIBLE, headlines.findViewById(R.id.errorMessage).getVisibility());
        }
    }

    @Test
    public void headlineDetailLoadsTheLinkAndHidesTheIndicatorWhenThePageFinishes() {
        Intent intent = new Intent(AppApplication.getInstance(), HeadlineDetail.class).putExtra("url", "http://127.0.0.1/story/5");
        HeadlineDetail detail = Robolectric.buildActivity(HeadlineDetail.class, intent).setup().get();

        WebView web = detail.findViewById(R.id.detail_web_view);
        assertEquals("http://127.0.0.1/story/5", shadowOf(web).getLastLoadedUrl());
        assertEquals(View.VISIBLE, detail.findViewById(R.id.avi).getVisibility());
        // The client's onPageFinished is called directly to end the load.
        shadowOf(web).getWebViewClient().onPageFinished(web, "http://127.0.0.1/story/5");
        assertEquals(View.GONE, detail.findViewById(R.id.avi).getVisibility());
    }
}
