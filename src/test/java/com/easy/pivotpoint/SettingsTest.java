/*
 * Checks the settings page's alert switches and its overbought and oversold fields. Each change
 * must reach Paper storage, a OneSignal tag and the shared AppApplication values, and must survive
 * opening the app again. Thresholds inside the default bounds are refused with a dialog and reset,
 * and text that is not a number changes nothing. Paper data lasts across openings within one test
 * because only tearDown destroys it.
 */
package com.easy.pivotpoint;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;
import android.widget.Switch;

import androidx.viewpager.widget.ViewPager;

import com.google.android.gms.ads.InterstitialAd;
import com.onesignal.OneSignal;

import io.paperdb.Paper;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class SettingsTest extends AppTest {

    /**
     * Parallel arrays: the switch at index i saves under the key at the same index.
     */
    static final int[] SWITCHES = {R.id.switch_m15, R.id.switch_m30, R.id.switch_h1, R.id.switch_h4, R.id.switch_d1};
    static final String[] KEYS = {"m15", "m30", "h1", "h4", "d1"};

    /** The app started again from the launcher, on its Settings page. */
    MainActivity openSettings() throws Exception {
        // Builds a new MainActivity on each call, which is how the tests reopen the app.
        MainActivity main = startMain(PRICES).get();
        ((ViewPager) main.findViewById(R.id.pager)).setCurrentItem(1);
        return main;
    }

    @Test
    public void alertSwitchesAreSavedSentAndShownAgainAfterARestart() throws Exception {
        MainActivity main = openSettings();
        for (int i = 0; i < KEYS.length; i++) {
            Switch alert = main.findViewById(SWITCHES[i]);
            assertFalse(alert.isChecked());
            alert.performClick();
            // Stored and tagged as the strings "1" and "0", not as booleans.
            assertEquals("1", Paper.book().read(KEYS[i]));
            assertEquals("1", OneSignal.getTags().get(KEYS[i]));
        }
        ((Switch) main.findViewById(R.id.switch_h1)).performClick();
        assertEquals("0", Paper.book().read("h1"));
        assertEquals("0", OneSignal.getTags().get("h1"));

        // Reopening shows the saved states: every switch is on except h1, which was turned off
        // again.
        main = openSettings();
        for (int i = 0; i < KEYS.length; i++) {
            assertEquals(KEYS[i], !KEYS[i].equals("h1"), ((Switch) main.findViewById(SWITCHES[i])).isChecked());
        }
    }

    /** Types text into a threshold field and moves the focus away. */
    static void enter(MainActivity main, int field, String text) {
        EditText edit = main.findViewById(field);
        // Overbought hands focus to oversold and the reverse, so either field can be entered
        // without a third view to focus.
        edit.requestFocus();
        edit.setText(text);
        main.findViewById(field == R.id.edittext_overbought ? R.id.edittext_oversold : R.id.edittext_overbought).requestFocus();
    }

    @Test
    public void thresholdsBeyondTheLimitsAreKeptAndLoadedAtTheNextStart() throws Exception {
        MainActivity main = openSettings();
        assertEquals("100", ((EditText) main.findViewById(R.id.edittext_overbought)).getText().toString());
        assertEquals("-100", ((EditText) main.findViewById(R.id.edittext_oversold)).getText().toString());

        enter(main, R.id.edittext_overbought, "120");
        enter(main, R.id.edittext_oversold, "-120");

        assertEquals(120, AppApplication.getInstance().overbought);
        assertEquals(-120, AppApplication.getInstance().oversold);
        // Paper keeps the thresholds as ints, while the tags hold their text.
        assertEquals(120, (int) Paper.book().read("ob"));
        assertEquals(-120, (int) Paper.book().read("os"));
        assertEquals("120", OneSignal.getTags().get("ob"));
        assertEquals("-120", OneSignal.getTags().get("os"));
        assertNull(ShadowDialog.getLatestDialog());

        // Running onCreate again reloads the thresholds from Paper, as a fresh process would.
        AppApplication.getInstance().onCreate();
        main = openSettings();
        assertEquals("120", ((EditText) main.findViewById(R.id.edittext_overbought)).getText().toString());
        assertEquals("-120", ((EditText) main.findViewById(R.id.edittext_oversold)).getText().toString());
    }

    @Test
    public void thresholdsWithinTheLimitsAreResetWithTheirDialog() throws Exception {
        MainActivity main = openSettings();

        enter(main, R.id.edittext_overbought, "80");
        // 80 is below the overbought bound of 100, so the field is reset, and 100 is still saved
        // and tagged.
        assertEquals("100", ((EditText) main.findViewById(R.id.edittext_overbought)).getText().toString());
        assertEquals(100, (int) Paper.book().read("ob"));
        assertEquals("100", OneSignal.getTags().get("ob"));
        assertTrue(text(ShadowDialog.getLatestDialog().getWindow().getDecorView()).startsWith("Overbought Setting"));

        // -50 lies above the oversold bound of -100 and is refused the same way.
        enter(main, R.id.edittext_oversold, "-50");
        assertEquals("-100", ((EditText) main.findViewById(R.id.edittext_oversold)).getText().toString());
        assertEquals(-100, (int) Paper.book().read("os"));
        assertEquals("-100", OneSignal.getTags().get("os"));
        assertTrue(text(ShadowDialog.getLatestDialog().getWindow().getDecorView()).startsWith("Oversold Setting"));
    }

    @Test
    public void textThatIsNoNumberChangesNothing() throws Exception {
        MainActivity main = openSettings();

        enter(main, R.id.edittext_overbought, "-");
        enter(main, R.id.edittext_oversold, "");

        // The typed text stays in the field, but the value in memory keeps its default.
        assertEquals("-", ((EditText) main.findViewById(R.id.edittext_overbought)).getText().toString());
        assertEquals(100, AppApplication.getInstance().overbought);
        assertNull(Paper.book().read("ob"));
        assertNull(Paper.book().read("os"));
        assertFalse(OneSignal.getTags().containsKey("ob"));
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void unsubscribedUserGetsAnInterstitialWhenThePageShows() throws Exception {
        MainActivity main = startMain(PRICES).get();
        // Created before the count is read so its constructor's first load is not counted; the
        // page change must then ask for exactly one more ad.
        InterstitialUtils.getSharedInstance();
        int asked = InterstitialAd.requests;

        ((ViewPager) main.findViewById(R.id.pager)).setCurrentItem(1);

        assertEquals(asked + 1, InterstitialAd.requests);
    }
}
