/*
 * Gives every test a local HTTP server whose answers are set per path, a way to wait until
 * asynchronous work such as network callbacks has landed on the main looper, and readers for the
 * text on screen. Call serve to point the app's URLs at the server before a screen fetches.
 * tearDown stops the server and wipes the saved data, so each test starts from the defaults.
 */
package com.easy.pivotpoint;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.android.vending.billing.BillingServiceStandIn;
import com.onesignal.OneSignal;
import com.sun.net.httpserver.HttpServer;

import io.paperdb.Paper;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * What the tests share: an HTTP server on 127.0.0.1 that answers what a test gives it, waiting for
 * late results on the main looper, and the text a view shows.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    /** Path -> body; a path with no body answers 404. */
    final Map<String, String> bodies = new ConcurrentHashMap<>();
    /**
     * Counts every request and keeps the last full URI, query included, for tests to assert on.
     */
    final AtomicInteger requests = new AtomicInteger();
    volatile String lastRequest;
    private HttpServer server;

    /**
     * The server starts on first use on a port the system picks, so callers must use the returned
     * URL. Bodies are matched by path alone, so a query the app appends does not change the
     * answer. A null body removes the path and makes it answer 404; an empty body answers 200 with
     * no content, since length -1 means none.
     */
    String serve(String path, String body) throws IOException {
        if (server == null) {
            server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            server.createContext("/", exchange -> {
                requests.incrementAndGet();
                lastRequest = exchange.getRequestURI().toString();
                String answer = bodies.get(exchange.getRequestURI().getPath());
                byte[] data = answer == null ? new byte[0] : answer.getBytes(StandardCharsets.UTF_8);
                exchange.sendResponseHeaders(answer == null ? 404 : 200, data.length == 0 ? -1 : data.length);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(data);
                }
            });
            server.start();
        }
        if (body == null) {
            bodies.remove(path);
        } else {
            bodies.put(path, body);
        }
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    /** A price server answer for the default watch list, each bar with prev_high 110, prev_low 90, prev_close 100. */
    static final String PRICES = prices("EURUSD", 105, 0.5, "GBPUSD", 85, -0.3, "USDJPY", 100, 0, "XAUUSD", 120, 1);

    /** id, price, pchange_percent, ... -> the price server's JSON */
    static String prices(Object... bars) {
        // Arguments come in triples of id, price and percent change, so their count must be a
        // multiple of three. Every entry ends with a comma and TIME is appended last, which keeps
        // the JSON valid.
        StringBuilder json = new StringBuilder("{");
        for (int i = 0; i < bars.length; i += 3) {
            json.append('"').append(bars[i]).append("\":{\"price\":").append(bars[i + 1])
                    .append(",\"pchange_percent\":").append(bars[i + 2])
                    .append(",\"prev_high\":110,\"prev_low\":90,\"prev_close\":100},");
        }
        return json.append("\"TIME\":1797292800}").toString();
    }

    /** MainActivity as the launcher opens it, once the watch list has loaded from the prices given. */
    ActivityController<MainActivity> startMain(String prices) throws IOException {
        // URL_DATA is set before the activity is built so the watch list's fetch reaches this
        // server; the wait ends once the list has an adapter.
        AppApplication.getInstance().URL_DATA = serve("/data", prices);
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        waitFor("the watch list", () -> list(main.get()).getAdapter() != null);
        return main;
    }

    /** Headlines as a tap on a row opens it, with the news feed at this machine. */
    Headlines openHeadlines(Intent intent, String feed) throws Exception {
        // The "?s=" after the path lets the app append the symbol as a query, which the server's
        // path lookup ignores.
        AppApplication.getInstance().URL_NEWS = serve("/news", feed) + "?s=";
        Headlines headlines = Robolectric.buildActivity(Headlines.class, intent).setup().get();
        waitFor("the feed", () -> headlines.findViewById(R.id.avi).getVisibility() == View.GONE);
        return headlines;
    }

    static ListView list(MainActivity main) {
        return main.findViewById(R.id.instrument_list);
    }

    /** The text of each watch-list row, as the list shows it. */
    static List<String> rows(MainActivity main) {
        return rows(list(main));
    }

    static List<String> rows(ListView list) {
        List<String> rows = new ArrayList<>();
        // getView with no recycled view builds each row afresh, so rows scrolled off screen are
        // read too; line breaks inside a row become spaces.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            rows.add(text(list.getAdapter().getView(i, null, list)).replace('\n', ' ').trim());
        }
        return rows;
    }

    void stopServer() {
        // Stops at once and forgets the server, so the next serve starts a new one on a new port.
        server.stop(0);
        server = null;
    }

    @After
    public void tearDown() {
        if (server != null) {
            stopServer();
        }
        // Paper keeps its books across tests and OneSignal's stand-in its tags
        Paper.book().destroy();
        OneSignal.getTags().clear();
    }

    /**
     * The host's part: Google Play's billing service, here its stand-in, answers the intent that
     * BillingProcessor binds; billing then connects again.
     */
    static BillingServiceStandIn bindBilling() {
        // The service must be registered before initialize, because the bind is answered at that
        // point; the wait returns once the processor reports it is initialised.
        BillingServiceStandIn billing = new BillingServiceStandIn();
        Intent bind = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
                bind, new ComponentName("com.android.vending", "BillingService"), billing);
        AppApplication.getInstance().bp.initialize();
        waitFor("billing", () -> AppApplication.getInstance().bp.isInitialized());
        return billing;
    }

    static void waitFor(String what, BooleanSupplier condition) {
        // Gives up after ten seconds. The looper is idled before the first check so work already
        // posted runs; each 20 ms sleep lets background threads finish, and the idle after it runs
        // the callbacks they posted.
        long end = System.currentTimeMillis() + 10000;
        shadowOf(Looper.getMainLooper()).idle();
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** The text of every shown TextView under view, one line each. */
    static String text(View view) {
        StringBuilder out = new StringBuilder();
        collect(view, out);
        return out.toString();
    }

    private static void collect(View view, StringBuilder out) {
        // Returning here skips the whole subtree, so the children of a hidden or gone group never
        // count, even when they are visible themselves.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Empty text views add no blank line; buttons and edit fields, being text views, are
        // included.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }
}
