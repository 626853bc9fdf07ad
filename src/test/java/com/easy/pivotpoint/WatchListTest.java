/*
 * Drives the main screen's watch list end to end under Robolectric. Each test starts MainActivity
 * through startMain with a price answer, acts through menu items, the pager, long presses or
 * activity results, and then checks the rendered rows, the Paper-stored watch list, OneSignal tags
 * and the request count. The rows helper flattens each list row into one text line: name, price,
 * percent change, then the seven levels from S3 up to R3. AppApplication's singleton fields are
 * edited between steps to steer whether a refresh reuses the last answer or fetches again. The
 * first fetch at start counts as request one.
 */
package com.easy.pivotpoint;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.gms.ads.AdView;
import com.onesignal.OneSignal;

import io.paperdb.Paper;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

public class WatchListTest extends AppTest {

    @Test
    public void pagingTellsEachPageAndReloadsTheWatchList() throws Exception {
        MainActivity main = startMain(PRICES).get();
        List<Fragment> pages = main.getSupportFragmentManager().getFragments();
        ViewPager pager = main.findViewById(R.id.pager);
        assertEquals(0, pager.getCurrentItem());
        assertTrue(pages.get(0).isMenuVisible());

        // Leaving page 0 must hide its menu and show page 1's, which shows the pager tells every
        // page whether it is the current one.
        pager.setCurrentItem(1);
        assertFalse(pages.get(0).isMenuVisible());
        assertTrue(pages.get(1).isMenuVisible());

        // The shared array is emptied first, so the size of 4 after returning to page 0 can only
        // come from a fresh reload.
        AppApplication.getInstance().watchListDataArray.clear();
        pager.setCurrentItem(0);
        assertTrue(pages.get(0).isMenuVisible());
        assertEquals(4, AppApplication.getInstance().watchListDataArray.size());
    }

    @Test
    public void loadShowsOneRowPerWatchedInstrumentWithItsLevels() throws Exception {
        MainActivity main = startMain(PRICES).get();

        // The levels step by 10 around a pivot of 100 and show four decimals. The gold row keeps
        // its price and change but has dashes for every level, so a row can lack levels.
        assertEquals(Arrays.asList(
                "EUR/USD 105.0(0.5%) S3: 70.0000 S2: 80.0000 S1: 90.0000 PP: 100.0000 R1: 110.0000 R2: 120.0000 R3: 130.0000",
                "GBP/USD 85.0(-0.3%) S3: 70.0000 S2: 80.0000 S1: 90.0000 PP: 100.0000 R1: 110.0000 R2: 120.0000 R3: 130.0000",
                "USD/JPY 100.0(0.0%) S3: 70.0000 S2: 80.0000 S1: 90.0000 PP: 100.0000 R1: 110.0000 R2: 120.0000 R3: 130.0000",
                "Commodities Gold 120.0(1.0%) S3: - S2: - S1: - PP: - R1: - R2: - R3: -"), rows(main));
        // The colour follows the sign of the change: +0.5% gives green, -0.3% gives red and 0.0%
        // gives black.
        assertEquals(Color.rgb(36, 211, 78), priceColor(main, 0));
        assertEquals(Color.rgb(206, 13, 31), priceColor(main, 1));
        assertEquals(Color.BLACK, priceColor(main, 2));
        // The expected text is formatted with the JVM's default locale and time zone, so it always
        // matches the formatting on the machine running the test.
        String time = new SimpleDateFormat("dd MMM yyyy h:mm a").format(new Date(1797292800000L));
        assertEquals("Last Updated: " + time, text(main.findViewById(R.id.last_updated)).trim());
        assertEquals(View.GONE, main.findViewById(R.id.avi).getVisibility());
    }

    /**
     * Passing a null convertView makes the adapter build a fresh row, so the colour read is the
     * one the adapter sets for that position.
     */
    private static int priceColor(MainActivity main, int row) {
        ListView list = list(main);
        View view = list.getAdapter().getView(row, null, list);
        return ((TextView) view.findViewById(R.id.price)).getCurrentTextColor();
    }

    @Test
    public void anInstrumentMissingFromTheAnswerLeavesTheOthersListed() throws Exception {
        // The answer has no GBPUSD entry. Both the first load and the refresh must still list the
        // other three in order, so one missing key does not drop the rows after it.
        MainActivity main = startMain(prices("EURUSD", 105, 0.5, "USDJPY", 100, 0, "XAUUSD", 120, 1)).get();
        List<String> fresh = rows(main);

        shadowOf(main).clickMenuItem(R.id.action_refresh);

        for (List<String> rows : Arrays.asList(fresh, rows(main))) {
            assertEquals(3, rows.size());
            assertTrue(rows.get(1).startsWith("USD/JPY") && rows.get(2).startsWith("Commodities Gold"));
        }
    }

    @Test
    public void withinTheFetchIntervalRowsComeFromTheLastAnswerWithoutARequest() throws Exception {
        MainActivity main = startMain(PRICES).get();
        // Swapping in the cached answer lets the refresh render EUR/USD at 95.0(-5.0%) with no
        // request, which shows it rebuilds rows from serverJSONObject.
        AppApplication.getInstance().serverJSONObject = new JSONObject(prices("EURUSD", 95, -5, "GBPUSD", 85, 0, "USDJPY", 100, 0, "XAUUSD", 120, 0));

        shadowOf(main).clickMenuItem(R.id.action_refresh);

        assertTrue(rows(main).get(0).startsWith("EUR/USD 95.0(-5.0%)"));
        assertEquals(1, requests.get());
    }

    @Test
    public void refreshFetchesAgainOnceTheIntervalHasPassed() throws Exception {
        MainActivity main = startMain(PRICES).get();
        // Moving the last fetch back by one unit more than fetchInterval makes the next refresh
        // see the interval as passed.
        AppApplication.getInstance().lastDataFetchTime -= AppApplication.getInstance().fetchInterval + 1;
        serve("/data", prices("EURUSD", 95, -5, "GBPUSD", 85, 0, "USDJPY", 100, 0, "XAUUSD", 120, 0));

        shadowOf(main).clickMenuItem(R.id.action_refresh);

        // The fetch completes asynchronously, so the test polls until the new price is shown
        // instead of asserting at once.
        waitFor("new prices", () -> rows(main).get(0).startsWith("EUR/USD 95.0(-5.0%)"));
        assertEquals(2, requests.get());
    }

    @Test
    public void toggleSwitchesBetweenLevelsAndStates() throws Exception {
        // Worked case for the states view. EUR/USD at 135 is above R3 (130), so PP is Bullish and
        // R1–R3 are Broken. GBP/USD at 85 is between S2 (80) and S1 (90), so only S1 is Broken and
        // PP is Bearish. USD/JPY at 100 sits exactly on PP and gets only dashes.
        MainActivity main = startMain(prices("EURUSD", 135, 1, "GBPUSD", 85, -1, "USDJPY", 100, 0, "XAUUSD", 120, 0)).get();

        shadowOf(main).clickMenuItem(R.id.action_toggle);
        assertEquals("EUR/USD 135.0(1.0%) S3: - S2: - S1: - PP: Bullish R1: Broken R2: Broken R3: Broken", rows(main).get(0));
        assertEquals("GBP/USD 85.0(-1.0%) S3: - S2: - S1: Broken PP: Bearish R1: - R2: - R3: -", rows(main).get(1));
        assertEquals("USD/JPY 100.0(0.0%) S3: - S2: - S1: - PP: - R1: - R2: - R3: -", rows(main).get(2));

        // A second toggle returns to the numeric levels, so the toggle flips between two views
        // rather than cycling through more.
        shadowOf(main).clickMenuItem(R.id.action_toggle);
        assertTrue(rows(main).get(0).endsWith("R3: 130.0000"));
    }

    @Test
    public void addedInstrumentIsSavedAndShownAfterANewFetch() throws Exception {
        MainActivity main = startMain(PRICES).get();
        shadowOf(main).clickMenuItem(R.id.action_add);
        // The add action must start AddInstrument for a result, because the chosen id comes back
        // through the result intent.
        ShadowActivity.IntentForResult request = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(AddInstrument.class.getName(), request.intent.getComponent().getClassName());

        AddInstrument add = Robolectric.buildActivity(AddInstrument.class, request.intent).setup().get();
        ListView catalogue = add.findViewById(R.id.instrument_list);
        // The index row at position 5 and the commodity row at position 7 get different background
        // colours.
        assertEquals(Color.rgb(136, 217, 249), background(catalogue, 5));
        assertEquals("Commodities Gold", text(catalogue.getAdapter().getView(7, null, catalogue)).trim());
        assertEquals(Color.rgb(136, 249, 217), background(catalogue, 7));
        // Clicking position 5 must finish AddInstrument with RESULT_OK and selectedID "SPX".
        catalogue.performItemClick(null, 5, 5);
        assertEquals(Activity.RESULT_OK, shadowOf(add).getResultCode());
        Intent result = shadowOf(add).getResultIntent();
        assertEquals("SPX", result.getStringExtra("selectedID"));

        // SPX is spliced in just before the EURUSD entry by text replacement. If PRICES does not
        // contain that exact text, nothing is added and the wait below times out.
        serve("/data", PRICES.replace("{\"EURUSD\"", "{\"SPX\":{\"price\":6062.1,\"pchange_percent\":0.45,"
                + "\"prev_high\":6051.2,\"prev_low\":6003.7,\"prev_close\":6034.9},\"EURUSD\""));
        // Delivering the result triggers a second fetch. The new row appears last even though SPX
        // comes first in the answer, so row order follows the watch list, not the JSON.
        shadowOf(main).receiveResult(request.intent, Activity.RESULT_OK, result);

        waitFor("the new row", () -> rows(main).size() == 5);
        assertTrue(rows(main).get(4).startsWith("Indices S&P 500 6062.1(0.45%)"));
        // The stored watch list is keyed by display name, and each entry holds the instrument's
        // id.
        LinkedHashMap<String, InstrumentAdd> saved = Paper.book().read("watchlist");
        assertEquals("SPX", saved.get("Indices S&P 500").id);
        assertEquals(2, requests.get());
    }

    /**
     * The cast assumes the adapter gives each catalogue row a plain ColorDrawable background; any
     * other drawable throws ClassCastException here.
     */
    private static int background(ListView list, int row) {
        return ((ColorDrawable) list.getAdapter().getView(row, null, list).getBackground()).getColor();
    }

    @Test
    public void comingBackWithoutAChoiceChangesNothing() throws Exception {
        MainActivity main = startMain(PRICES).get();
        shadowOf(main).clickMenuItem(R.id.action_add);
        Intent add = shadowOf(main).getNextStartedActivityForResult().intent;

        // A cancelled result with null data must leave the in-memory list at 4 entries, write
        // nothing to Paper and send no request.
        shadowOf(main).receiveResult(add, Activity.RESULT_CANCELED, null);

        assertEquals(4, AppApplication.getInstance().watchListDB.size());
        assertNull(Paper.book().read("watchlist"));
        assertEquals(1, requests.get());
    }

    @Test
    public void longPressAsksThenRemovesTheInstrumentOnlyOnYes() throws Exception {
        MainActivity main = startMain(PRICES).get();
        ListView list = list(main);

        // The listener is called directly with position 1 (GBP/USD) and a null view, so the
        // handler must rely only on the position.
        list.getOnItemLongClickListener().onItemLongClick(list, null, 1, 1);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(text(dialog.getWindow().getDecorView()).startsWith("Watchlist Alert"));
        // Answering No must keep all four rows and leave the Paper key unwritten.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Idling the main looper runs any work posted by the click before the asserts.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(4, rows(main).size());
        assertNull(Paper.book().read("watchlist"));

        // The tag is set first so its removal on Yes can be observed in the shared tag map.
        OneSignal.sendTag("GBPUSD", "1");
        list.getOnItemLongClickListener().onItemLongClick(list, null, 1, 1);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(3, rows(main).size());
        assertFalse(OneSignal.getTags().containsKey("GBPUSD"));
        assertFalse(rows(main).toString().contains("GBP/USD"));
        LinkedHashMap<String, InstrumentAdd> saved = Paper.book().read("watchlist");
        // After removal the saved keys keep the remaining instruments in their original list
        // order.
        assertEquals(Arrays.asList("EUR/USD", "USD/JPY", "Commodities Gold"), Arrays.asList(saved.keySet().toArray()));
    }

    @Test
    public void failedFetchHidesTheIndicatorAndShowsTheSystemAlert() throws Exception {
        // Serving and then stopping the server gives a URL whose connection fails, which is what
        // drives the failure path.
        String url = serve("/data", PRICES);
        stopServer();
        AppApplication.getInstance().URL_DATA = url;
        AppApplication.getInstance().client.setMaxRetriesAndTimeout(0, 0);   // the library's retries take 7.5 s

        // The activity is built directly rather than through startMain, so no successful load is
        // awaited.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();

        // The failure arrives asynchronously, so the test waits for a dialog to exist before
        // reading its text.
        waitFor("the alert", () -> ShadowDialog.getLatestDialog() != null);
        assertTrue(text(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("System Alert"));
        assertEquals(View.GONE, main.findViewById(R.id.avi).getVisibility());
    }

    @Test
    public void specialOfferOpensOncePerPromptDuration() throws Exception {
        // The event times are in seconds. The window opened a minute ago and closes in an hour, so
        // now falls inside it.
        long now = System.currentTimeMillis() / 1000;
        AppApplication.getInstance().specialEventStart = now - 60;
        AppApplication.getInstance().specialEventEnd = now + 3600;
        ActivityController<MainActivity> main = startMain(PRICES);

        Intent offer = shadowOf(main.get()).getNextStartedActivity();
        assertEquals(SubscriptionSpecial.class.getName(), offer.getComponent().getClassName());
        // The prompt time is stored in seconds and must be no earlier than the test's start.
        long prompted = Paper.book().read("lastEventPromptTime");
        assertTrue(prompted >= now);

        // Restarting runs onStart again. No second offer may start, because the stored prompt time
        // is still within the prompt duration.
        main.stop().start();
        assertNull(shadowOf(main.get()).getNextStartedActivity());
    }

    @Test
    public void unsubscribedUserGetsTheBannerAndPremiumTagZero() throws Exception {
        MainActivity main = startMain(PRICES).get();

        // Without a subscription, the native_ad container is visible and holds exactly one AdView,
        // and the premium tag is "0".
        LinearLayout ad = main.findViewById(R.id.native_ad);
        assertEquals(View.VISIBLE, ad.getVisibility());
        assertEquals(1, ad.getChildCount());
        assertTrue(ad.getChildAt(0) instanceof AdView);
        assertEquals("0", OneSignal.getTags().get("premium"));
    }
}
