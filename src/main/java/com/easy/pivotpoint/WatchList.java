/*
 * Shows the user's watch list of instruments with pivot-point support and resistance levels,
 * computed from each instrument's previous-session high, low and close, and manages the banner ad
 * above the list. getDataFromServer either sends a throttled JSON request or reuses the last
 * cached response when the throttle window has not passed. Either way it rebuilds the shared
 * watchListDataArray from the persisted watchListDB and hands it to the InstrumentAdapter and the
 * list's click handlers. Lifecycle methods decide when to fetch: the first onStart, each onResume
 * after a pause, becoming visible through setMenuVisibility, the refresh menu item, and adding an
 * instrument through onActivityResult. State is shared through the AppApplication singleton:
 * display mode, ad counter, fetch time, cached response and both watch list collections.
 */
package com.easy.pivotpoint;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.NativeExpressAdView;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.onesignal.OneSignal;
import com.wang.avi.AVLoadingIndicatorView;
import com.yarolegovich.lovelydialog.LovelyInfoDialog;

import cz.msebera.android.httpclient.Header;

import io.paperdb.Paper;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class WatchList extends Fragment {

    private static final String TAG = WatchList.class.getSimpleName();

    /**
     * Set in onAttach, which runs before onCreateView, so the adapter and ad views built later
     * receive a non-null context.
     */
    private Context mContext;
    /**
     * Cached root view; onCreateView inflates only while this is null and otherwise returns the
     * same view, keeping the adapter and found views across view recreation.
     */
    private View fragView;
    private AdView admobBannerView;
    private NativeExpressAdView mNativeExpressAdView;
    private AVLoadingIndicatorView indicatorView;
    private InstrumentAdapter adapter;
    private LinearLayout adLayout;
    private ListView instrumentList;
    /**
     * Guards the one-time fetch and push tag in onStart; set true after the first fetch there or
     * in setMenuVisibility.
     */
    private Boolean hasFetchedFromServer = false;
    private TextView text_lastUpdated;
    /**
     * Set in onPause so the next onResume refetches; it stays false on the first resume, leaving
     * the initial fetch to onStart.
     */
    private Boolean isFragmentPaused = false;

    /**
     * Ad types rotated by adDisplayCounter in onStart; with one entry the index adDisplayCounter %
     * supportAdsCount is always 0.
     */
    private String[] supportedAds = new String[]{ "Admob Banner" };
    private int supportAdsCount = supportedAds.length;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        if (fragView==null) {

            fragView = inflater.inflate(R.layout.fragment_watch_list, container, false);

            adLayout = fragView.findViewById(R.id.native_ad);
            instrumentList = fragView.findViewById(R.id.instrument_list);
            indicatorView = fragView.findViewById(R.id.avi);
            text_lastUpdated = fragView.findViewById(R.id.last_updated);

            // Built once with mContext; its data is supplied later by setDataSource after each
            // fetch or cache rebuild.
            adapter = new InstrumentAdapter(mContext);

        }

        return fragView;
    }


    @Override
    public void onPause() {
        super.onPause();
        isFragmentPaused = true;

    }

    @Override
    public void onResume() {
        super.onResume();

        // Fetches only when coming back from a pause; the first resume after creation follows
        // onStart, which has already fetched.
        if(isFragmentPaused) {
            isFragmentPaused = false;
            getDataFromServer();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needed for onCreateOptionsMenu and onOptionsItemSelected to be called for this fragment.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.topmenu, menu);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.action_add) {

            // Request code 2 is the one onActivityResult checks before adding the chosen
            // instrument.
            startActivityForResult(new Intent(mContext, AddInstrument.class), 2);
        }
        else if (id == R.id.action_upgrade) {

            Answers.getInstance().logCustom(new CustomEvent("View Upgrade Dialog"));
            startActivity( new Intent(getContext(), Subscription.class));
        }
        else if (id == R.id.action_toggle) {

            toggle();
        }
        else if(id == R.id.action_refresh){

            getDataFromServer();
        }


        // The superclass result is returned for every item, including the ones handled above.
        return super.onOptionsItemSelected(item);
    }

    private void toggle() {

        // Flips the shared mode between Detail and Simple; any value other than Detail becomes
        // Detail.
        if (AppApplication.getInstance().currentMode.equals("Detail")) {
            AppApplication.getInstance().currentMode = "Simple";
        }
        else {
            AppApplication.getInstance().currentMode = "Detail";
        }

        if (adapter != null) {
            // Asks the list to redraw its rows after the shared mode changes; skipped while no
            // adapter exists yet.
            adapter.notifyDataSetChanged();
        }
    }


    /**
     * Shows the ad container for unsubscribed users; for subscribers it also drops any ad views
     * already added before hiding it.
     */
    public void refreshAdLayout() {

        if (!AppApplication.getInstance().isUserSubscribed()) {
            adLayout.setVisibility(View.VISIBLE);
        }
        else {
            adLayout.removeAllViews();
            adLayout.setVisibility(View.GONE);
        }
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
    }


    private AdSize getAdSize() {
        // Determine the screen width to use for the ad width,
        // then get the adaptive ad size for that width.

        Display display = getActivity().getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);
        float widthPixels = outMetrics.widthPixels;
        float density = outMetrics.density;
        // Converts pixels to density-independent units, e.g. 1080 px at density 3.0 gives a banner
        // 360 wide.
        int adWidth = (int) (widthPixels / density);

        return AdSize.getCurrentOrientationBannerAdSizeWithWidth(mContext, adWidth);

    }


    @Override
    public void onStart() {
        super.onStart();

        // Visibility is set before the special-event and prompt checks, so subscribers get a
        // hidden container while removeAllViews below still runs for everyone.
        if (!AppApplication.getInstance().isUserSubscribed()) {
            adLayout.setVisibility(View.VISIBLE);
        }
        else {
            adLayout.setVisibility(View.GONE);
        }

        Answers.getInstance().logCustom(new CustomEvent("View Watchlist"));

        // Clears the banner added by the previous onStart so returning to the fragment does not
        // stack a second ad.
        adLayout.removeAllViews();

        if (AppApplication.getInstance().isSpecialEvent() && AppApplication.getInstance().readyToPromptSpecialEvent()) {

            // Stores the prompt time in epoch seconds under lastEventPromptTime before opening the
            // special subscription screen.
            long promptTime = System.currentTimeMillis() / 1000;
            Paper.book().write("lastEventPromptTime", promptTime);

            Intent intent = new Intent(getContext(), SubscriptionSpecial.class);
            startActivity(intent);
        }


        if (!AppApplication.getInstance().isUserSubscribed()) {

            // Seconds since epoch; a missing key reads as 0, so the first check for a new user
            // passes and records the current time.
            long promptTime = AppApplication.getInstance().pref.getLong("lastPromptTime", 0);
            long promptNow = System.currentTimeMillis() / 1000;

            // Example: with promptDuration 86400 and a stored time of 1000, the time is rewritten
            // only once promptNow exceeds 87400.
            if ((promptNow - promptTime) > AppApplication.getInstance().promptDuration) {

                AppApplication.getInstance().editor.putLong("lastPromptTime", promptNow);
                AppApplication.getInstance().editor.apply();
            }


            if (supportedAds[AppApplication.getInstance().adDisplayCounter % supportAdsCount] == "Admob Banner") {
                // A new AdView is created on every onStart; its size comes from getAdSize, which
                // reads the activity's display.
                admobBannerView = new AdView(mContext);
                admobBannerView.setAdUnitId(AppApplication.getInstance().ADMOB_ID_BANNER);
                admobBannerView.setAdSize(getAdSize());

                adLayout.addView(admobBannerView);

                // Keywords are attached to the request, which is built and loaded only after the
                // view has been added to adLayout.
                AdRequest.Builder adBuilder = new AdRequest.Builder();
                adBuilder.addKeyword("forex");
                adBuilder.addKeyword("trading");
                adBuilder.addKeyword("currency");
                adBuilder.addKeyword("money");
                adBuilder.addKeyword("investment");
                adBuilder.addKeyword("stock");
                adBuilder.addTestDevice("YOUR_TEST_DEVICE_ID");

                AdRequest request = adBuilder.build();
                admobBannerView.loadAd(request);

            }


        // This brace closes the unsubscribed branch, so the rotation counter advances only for
        // users who are shown ads.
        AppApplication.getInstance().adDisplayCounter += 1; }


        // Runs on the first start only; later starts rely on onResume, setMenuVisibility or the
        // refresh item for fresh data.
        if (!hasFetchedFromServer) {
            getDataFromServer();
            hasFetchedFromServer = true;

            // Records subscription state as the push tag premium, 1 for subscribers and 0
            // otherwise.
            if (AppApplication.getInstance().isUserSubscribed()) {
                OneSignal.sendTag("premium", "1");
            } else {
                OneSignal.sendTag("premium", "0");
            }

        }
    }

    @Override
    public void setMenuVisibility(boolean menuVisible) {
        super.setMenuVisibility(menuVisible);

        // Runs when the host marks this fragment's menu visible; isResumed keeps it from fetching
        // before the view and adapter exist, and setting hasFetchedFromServer stops a later
        // onStart from fetching again.
        if (menuVisible && isResumed()) {

            getDataFromServer();
            hasFetchedFromServer = true;

            if (AppApplication.getInstance().isUserSubscribed()) {
                OneSignal.sendTag("premium", "1");
            } else {
                OneSignal.sendTag("premium", "0");
            }
        }
    }


    private void getDataFromServer() {

        Log.d(TAG, "Getting data from server");

        // The indicator is hidden again on success, on failure and on the cached path.
        if (indicatorView != null) {
            indicatorView.show();
        }


        RequestParams params = new RequestParams();

        final String url = AppApplication.getInstance().URL_DATA;

        // Seconds since epoch, captured once so the success handler stores the time the request
        // started, not when it ended.
        final long currentTime = System.currentTimeMillis() / 1000;


        // Throttle example: with fetchInterval 60 and lastDataFetchTime 1000, a call at 1050
        // reuses the cached response and one at 1061 sends a request.
        if ((currentTime - AppApplication.getInstance().lastDataFetchTime) >
                AppApplication.getInstance().fetchInterval) {

            // Asynchronous; the handler methods run later, after this method has returned.
            AppApplication.getInstance().client.get(url, params, new JsonHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {

                    Log.d(TAG, "onStart() Fetch Data Success");

                    // The cached response and fetch time change only on success, so a failed
                    // request keeps the old cache and the next call tries again.
                    AppApplication.getInstance().serverJSONObject = response;
                    AppApplication.getInstance().lastDataFetchTime = currentTime;

                    // Rebuilt from scratch each time in watchListDB iteration order, so
                    // instruments removed from the map do not linger in the list.
                    AppApplication.getInstance().watchListDataArray.clear();

                    try {

                        for (Map.Entry<String, InstrumentAdd> entry : AppApplication.getInstance().watchListDB.entrySet()) {


                            InstrumentAdd instAdd = entry.getValue();
                            // The response is keyed by instrument id, while watchListDB is keyed
                            // by name. An id missing from the response skips only that entry.
                            JSONObject rowObject = response.optJSONObject(instAdd.id);
                            if (rowObject == null) continue;

                            String instrumentName = instAdd.name;
                            String headline = instAdd.headline;

                            // getDouble throws JSONException for a missing or non-numeric field,
                            // which ends the whole loop; rows added before that stay in the list.
                            Double currentPrice = rowObject.getDouble("price");
                            Double pchangePercent = rowObject.getDouble("pchange_percent");

                            Double high = rowObject.getDouble("prev_high");
                            Double low = rowObject.getDouble("prev_low");
                            Double close = rowObject.getDouble("prev_close");

                            // Pivot point with support and resistance levels from the previous session
                            Double pivot = (high + low + close) / 3;
                            // Example: high 110, low 90, close 100 give pivot 100, R1 110, S1 90,
                            // R2 120, S2 80, R3 130 and S3 70.
                            Double R1 = (2 * pivot - low);
                            Double S1 = (2 * pivot - high);
                            Double R2 = (pivot + (high - low));
                            Double S2 = (pivot - (high - low));
                            Double R3 = (high + 2 * (pivot - low));
                            Double S3 = (low - 2 * (high - pivot));

                            Instrument currentInstrument;

                            currentInstrument = new Instrument(instrumentName, instAdd.id, headline, currentPrice, pchangePercent, S3, S2, S1, pivot, R3, R2, R1);


                            AppApplication.getInstance().watchListDataArray.add(currentInstrument);

                        }


                    } catch (JSONException e) {
                        e.printStackTrace();
                    }


                    try {

                        // TIME is in seconds and is multiplied by 1000L to get the milliseconds
                        // Date expects, e.g. 1000 becomes 1000000.
                        Long timestampFromServer = response.getLong("TIME");

                        Date date = new Date(timestampFromServer * 1000L);
                        // Formats with the device's default locale and time zone: two-digit day,
                        // short month name, four-digit year and a 12-hour clock with an AM/PM
                        // marker.
                        SimpleDateFormat jdf = new SimpleDateFormat("dd MMM yyyy h:mm a");
                        String java_date = jdf.format(date);
                        String updatedText = "Last Updated: " + java_date;
                        text_lastUpdated.setText(updatedText);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }


                    // The adapter and listeners are reset on every successful fetch; the listeners
                    // read watchListDataArray by position, so it must stay in step with what the
                    // adapter shows.
                    adapter.setDataSource(AppApplication.getInstance().watchListDataArray);

                    instrumentList.setAdapter(adapter);
                    instrumentList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {

                            // Subscribers open headlines at once; others see an interstitial first
                            // and go on only when it closes.
                            if (AppApplication.getInstance().isUserSubscribed()) {

                                Intent headlinesIntent = new Intent(mContext, Headlines.class);
                                // Passes the instrument's headline value, not its name or id, as
                                // the instrument extra.
                                headlinesIntent.putExtra("instrument", AppApplication.getInstance().watchListDataArray.get(position).headline);
                                startActivity(headlinesIntent);

                            } else {

                                InterstitialUtils.getSharedInstance().showInterstitialAd(new AdCloseListener() {
                                    @Override
                                    public void onAdClosed() {

                                        Intent headlinesIntent = new Intent(mContext, Headlines.class);
                                        headlinesIntent.putExtra("instrument", AppApplication.getInstance().watchListDataArray.get(position).headline);
                                        startActivity(headlinesIntent);
                                    }
                                });
                            }
                        }
                    });


                    instrumentList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                        @Override
                        public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
                            // Returning true below consumes the long press so the regular item
                            // click does not also fire.
                            AlertDialog alertDialog = new AlertDialog.Builder(getActivity()).create();
                            alertDialog.setTitle("Watchlist Alert");
                            alertDialog.setMessage("Are you sure you want to remove this instrument from the watch list");
                            alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "Yes",
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {

                                            // Removal order: drop the push tag and the entry from
                                            // watchListDB by name, persist it, then remove the row
                                            // and refresh the adapter so the list and storage agree.
                                            Instrument inst = AppApplication.getInstance().watchListDataArray.get(position);
                                            OneSignal.deleteTag(inst.id);
                                            AppApplication.getInstance().watchListDB.remove(inst.name);
                                            // Writes the whole map back under the watchlist key,
                                            // the same key onActivityResult writes.
                                            Paper.book().write("watchlist", AppApplication.getInstance().watchListDB);

                                            AppApplication.getInstance().watchListDataArray.remove(position);
                                            adapter.notifyDataSetChanged();
                                        }
                                    });

                            alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, "No", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            });

                            alertDialog.show();

                            return true;
                        }

                    });



                    if (indicatorView != null) {
                        indicatorView.hide();
                    }

                }

                @Override
                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                    // responseString is the text null when reached from the JSON overload below
                    // with no body.
                    Log.d(TAG, "Failed to get response: " + responseString + " - " + statusCode);

                    if (indicatorView != null) {
                        indicatorView.hide();
                    }

                    // The dialog is shown for every failure, including ones reached through the
                    // JSON overload.
                    showServerErrorResponse();
                }

                // A request that gets no answer, or an error answer that is JSON or no text at all,
                // ends here.
                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                    // Delegates so both failure shapes share one logging, indicator and dialog
                    // path.
                    onFailure(statusCode, headers, String.valueOf(errorResponse), throwable);
                }

            });         //  client.get()

            }

        else { // currentTime <= lastDataFetchTime + fetchInterval


            Log.d(TAG, "Not required to get data from server");

            // No request is sent, so the indicator shown at the top is hidden right away.
            if (indicatorView != null) {
                indicatorView.hide();
            }

            // Reuse the last server response kept in serverJSONObject

            if (AppApplication.getInstance().serverJSONObject != null) {


                try {

                    // Same rebuild as the success path but from the cached response, so changes to
                    // watchListDB since the last fetch appear without a request.
                    AppApplication.getInstance().watchListDataArray.clear();

                    for (Map.Entry<String, InstrumentAdd> entry : AppApplication.getInstance().watchListDB.entrySet()) {

                        InstrumentAdd instAdd = entry.getValue();
                        JSONObject rowObject = AppApplication.getInstance().serverJSONObject.optJSONObject(instAdd.id);
                        if (rowObject == null) continue;

                        String instrumentName = instAdd.name;
                        String headline = instAdd.headline;

                        Double currentPrice = rowObject.getDouble("price");
                        Double pchangePercent = rowObject.getDouble("pchange_percent");

                        Double high = rowObject.getDouble("prev_high");
                        Double low = rowObject.getDouble("prev_low");
                        Double close = rowObject.getDouble("prev_close");

                        // Same formulas as the success path; a change to one copy must also go
                        // into the other, or cached and fresh rows will differ.
                        Double pivot = (high + low + close) / 3;
                        Double R1 = (2 * pivot - low);
                        Double S1 = (2 * pivot - high);
                        Double R2 = (pivot + (high - low));
                        Double S2 = (pivot - (high - low));
                        Double R3 = (high + 2 * (pivot - low));
                        Double S3 = (low - 2 * (high - pivot));

                        Instrument currentInstrument = new Instrument(instrumentName, instAdd.id, headline, currentPrice, pchangePercent, S3, S2, S1, pivot, R3, R2, R1);
                        AppApplication.getInstance().watchListDataArray.add(currentInstrument);
                    }


                } catch (JSONException e) {
                    e.printStackTrace();
                }



                try {

                    // Shows the time stored in the cached response, not the time this rebuild ran.
                    Long timestampFromServer = AppApplication.getInstance().serverJSONObject.getLong("TIME");

                    Date date = new Date(timestampFromServer * 1000L);
                    SimpleDateFormat jdf = new SimpleDateFormat("dd MMM yyyy h:mm a");
                    String java_date = jdf.format(date);
                    String updatedText = "Last Updated: " + java_date;
                    text_lastUpdated.setText(updatedText);
                } catch (JSONException e) {
                    e.printStackTrace();
                }


                adapter.setDataSource(AppApplication.getInstance().watchListDataArray);
                instrumentList.setAdapter(adapter);
                // Same click and long-press behavior as the success path, attached again after the
                // adapter is reset.
                instrumentList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {

                        if (AppApplication.getInstance().isUserSubscribed()) {
                            Intent headlinesIntent = new Intent(mContext, Headlines.class);
                            headlinesIntent.putExtra("instrument", AppApplication.getInstance().watchListDataArray.get(position).headline);
                            startActivity(headlinesIntent);

                        } else {
                            InterstitialUtils.getSharedInstance().showInterstitialAd(new AdCloseListener() {
                                @Override
                                public void onAdClosed() {

                                    Intent headlinesIntent = new Intent(mContext, Headlines.class);
                                    headlinesIntent.putExtra("instrument", AppApplication.getInstance().watchListDataArray.get(position).headline);
                                    startActivity(headlinesIntent);
                                }
                            });
                        }
                    }
                });


                instrumentList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                    @Override
                    public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
                        AlertDialog alertDialog = new AlertDialog.Builder(getActivity()).create();
                        alertDialog.setTitle("Watchlist Alert");
                        alertDialog.setMessage("Are you sure you want to remove this instrument from the watch list");
                        alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "Yes",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {

                                        // Reads the row before any removal so its id and name are
                                        // still valid for the tag and map removal below.
                                        Instrument inst = AppApplication.getInstance().watchListDataArray.get(position);

                                        OneSignal.deleteTag(inst.id);

                                        AppApplication.getInstance().watchListDB.remove(inst.name);
                                        Paper.book().write("watchlist", AppApplication.getInstance().watchListDB);

                                        AppApplication.getInstance().watchListDataArray.remove(position);
                                        adapter.notifyDataSetChanged();
                                    }
                                });

                        alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, "No", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });

                        alertDialog.show();

                        return true;
                    }
                });

            }

        }
    }


    /**
     * Informational dialog only; no retry is scheduled, so fresh data waits for the next trigger
     * such as refresh or resume.
     */
    private void showServerErrorResponse() {

        new LovelyInfoDialog(mContext)
                .setTopColorRes(R.color.colorPrimary)
                .setIcon(R.drawable.ic_info)
                .setTitle("System Alert")
                .setMessage("We are unable to get a response at the moment. Please check your internet connection and try again later.")
                .show();

    }



    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        Log.d(TAG, "Request code: " + requestCode + "    Result code: " + resultCode);

        // Only the request code and a non-null intent are checked; request code 2 comes from the
        // add menu item.
        if ( requestCode == 2 && data != null) {

            String selectedID = data.getStringExtra("selectedID");
            Log.d(TAG, "Selected ID: " + selectedID);

            // selectedID must be a key in currencyDB; that entry supplies the name used as the
            // watchListDB key and the headline.
            CurrencyPair currPair = AppApplication.getInstance().currencyDB.get(selectedID);


            InstrumentAdd newInst = new InstrumentAdd(selectedID, currPair.name, currPair.headline);
            // Keyed by name, so adding an instrument whose name already exists replaces the
            // earlier entry instead of duplicating it.
            AppApplication.getInstance().watchListDB.put(currPair.name, newInst);

            Paper.book().write("watchlist", AppApplication.getInstance().watchListDB);

            // Zeroing the last fetch time makes the elapsed time the full epoch seconds, so the
            // throttle check passes and the new instrument's data is requested right away.
            AppApplication.getInstance().lastDataFetchTime = 0;
            getDataFromServer();


        }


    }




}
