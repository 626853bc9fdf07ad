/*
 * Holds the process-wide state every screen reads through getInstance: the fixed instrument
 * catalogue, the saved watch list and alert thresholds, server addresses, ad unit ids and
 * subscription product ids. onCreate fills all of it in one pass, so getInstance returns null
 * until the Application has been created. Paper must be initialised before the saved values are
 * read, and the billing processor is built last with this object as its handler.
 */
package com.easy.pivotpoint;

import android.app.Application;
import android.content.SharedPreferences;
import android.util.Log;

import com.anjlab.android.iab.v3.BillingProcessor;
import com.anjlab.android.iab.v3.TransactionDetails;
import com.loopj.android.http.AsyncHttpClient;

import io.paperdb.Paper;

import java.util.ArrayList;
import java.util.LinkedHashMap;

import org.json.JSONObject;

/**
 * State shared by the screens: the instrument catalogue and watch list, the last server response,
 * the alert thresholds, the settings and the billing processor.
 */
public class AppApplication extends Application implements BillingProcessor.IBillingHandler {

    private static final String TAG = AppApplication.class.getSimpleName();

    private static AppApplication instance;

    public AsyncHttpClient client;
    public SharedPreferences pref;
    public SharedPreferences.Editor editor;
    public BillingProcessor bp;

    // Instrument id -> the instruments that can be added; the ids are the price server's keys and
    // the headlines the news feed's symbols.
    public LinkedHashMap<String, CurrencyPair> currencyDB = new LinkedHashMap<>();
    // Instrument name -> the watched instruments, saved under Paper "watchlist".
    public LinkedHashMap<String, InstrumentAdd> watchListDB;
    public ArrayList<Instrument> watchListDataArray = new ArrayList<>();
    public JSONObject serverJSONObject;

    // Seconds
    public long lastDataFetchTime = 0;
    public long fetchInterval = 60;
    /**
     * One day: 24 × 60 × 60 = 86400 seconds between special-event prompts.
     */
    public long promptDuration = 24 * 60 * 60;
    public long specialEventStart, specialEventEnd;

    public int adDisplayCounter = 0;
    public String currentMode = "Detail";
    /**
     * Alert thresholds, loaded from Paper keys "ob" and "os" with defaults 100 and -100.
     */
    public int overbought, oversold;

    /**
     * Read from string resources in onCreate; the tests overwrite them to point at their own
     * server.
     */
    public String URL_DATA, URL_NEWS;

    // Google's sample ad units
    public String ADMOB_ID_BANNER = "ca-app-pub-3940256099942544/6300978111";
    public String ADMOB_ID_NATIVE_BIG = "ca-app-pub-3940256099942544/2247696110";
    public String ADMOB_ID_INTERSTITIAL = "ca-app-pub-3940256099942544/1033173712";

    public String productID = "premium";
    public String productID_basic_monthly = "premium_basic_monthly";
    public String productID_basic_yearly = "premium_basic_yearly";

    public static AppApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;

        // Must run before any Paper.book() call below, or the watch list and thresholds cannot be
        // read.
        Paper.init(this);
        pref = getSharedPreferences("pivotpoint", MODE_PRIVATE);
        editor = pref.edit();
        client = new AsyncHttpClient();

        URL_DATA = getString(R.string.url_data);
        URL_NEWS = getString(R.string.url_news);
        specialEventStart = seconds(getString(R.string.special_event_start));
        specialEventEnd = seconds(getString(R.string.special_event_end));

        // The LinkedHashMap keeps insertion order, and the add screen lists the instruments in
        // this order.
        currencyDB.put("EURUSD", new CurrencyPair("EUR/USD", "EURUSD=X"));
        currencyDB.put("GBPUSD", new CurrencyPair("GBP/USD", "GBPUSD=X"));
        currencyDB.put("USDJPY", new CurrencyPair("USD/JPY", "JPY=X"));
        currencyDB.put("AUDUSD", new CurrencyPair("AUD/USD", "AUDUSD=X"));
        currencyDB.put("USDCHF", new CurrencyPair("USD/CHF", "CHF=X"));
        currencyDB.put("SPX", new CurrencyPair("Indices S&P 500", "^GSPC"));
        currencyDB.put("DJI", new CurrencyPair("Indices Dow Jones", "^DJI"));
        currencyDB.put("XAUUSD", new CurrencyPair("Commodities Gold", "GC=F"));
        currencyDB.put("WTI", new CurrencyPair("Commodities Crude Oil", "CL=F"));

        LinkedHashMap<String, InstrumentAdd> defaultWatchList = new LinkedHashMap<>();
        for (String id : new String[]{"EURUSD", "GBPUSD", "USDJPY", "XAUUSD"}) {
            CurrencyPair pair = currencyDB.get(id);
            // Keyed by display name, unlike currencyDB: "EUR/USD" maps to an entry holding id
            // "EURUSD" and symbol "EURUSD=X".
            defaultWatchList.put(pair.name, new InstrumentAdd(id, pair.name, pair.headline));
        }
        // The four defaults apply only when nothing has been saved under "watchlist" yet.
        watchListDB = Paper.book().read("watchlist", defaultWatchList);

        overbought = Paper.book().read("ob", 100);
        oversold = Paper.book().read("os", -100);

        bp = new BillingProcessor(this, getString(R.string.billing_license_key), this);
    }

    /**
     * An empty resource gives 0; with start and end both 0, no time satisfies now >= 0 and now <
     * 0, so isSpecialEvent stays false.
     */
    private static long seconds(String setting) {
        return setting.isEmpty() ? 0 : Long.parseLong(setting);
    }

    public boolean hasValidSubscription(String id) {
        return bp.isSubscribed(id);
    }

    /**
     * True if any one of the three product ids counts as subscribed.
     */
    public boolean isUserSubscribed() {
        return hasValidSubscription(productID) || hasValidSubscription(productID_basic_monthly)
                || hasValidSubscription(productID_basic_yearly);
    }

    /**
     * Current time in epoch seconds, checked against the half-open window [start, end).
     */
    public boolean isSpecialEvent() {
        long now = System.currentTimeMillis() / 1000;
        return now >= specialEventStart && now < specialEventEnd;
    }

    /**
     * With nothing saved, the last prompt counts as 0, so the first call is true; if a prompt time
     * t is saved, the result turns true again once now exceeds t + 86400.
     */
    public boolean readyToPromptSpecialEvent() {
        long lastPrompt = Paper.book().read("lastEventPromptTime", 0L);
        return (System.currentTimeMillis() / 1000 - lastPrompt) > promptDuration;
    }

    /**
     * The billing callbacks only log; subscription state is read back through bp when it is
     * needed.
     */
    @Override
    public void onProductPurchased(String productId, TransactionDetails details) {
        Log.d(TAG, "Purchased " + productId);
    }

    @Override
    public void onPurchaseHistoryRestored() {
        Log.d(TAG, "Purchase history restored");
    }

    @Override
    public void onBillingError(int errorCode, Throwable error) {
        Log.d(TAG, "Billing error " + errorCode);
    }

    @Override
    public void onBillingInitialized() {
        Log.d(TAG, "Billing initialized");
    }
}
