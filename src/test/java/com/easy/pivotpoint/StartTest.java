/*
 * Follows the launcher path: the splash shows the app name, starts MainActivity after at least
 * three seconds and finishes on pause. The main screen then holds the watch list and settings
 * pages.
 */
package com.easy.pivotpoint;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import androidx.fragment.app.Fragment;

import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class StartTest extends AppTest {

    @Test
    public void launcherShowsSplashThenOpensMainActivityWithTwoPages() throws Exception {
        // An empty JSON object gives the watch list's fetch an answer without prices.
        AppApplication.getInstance().URL_DATA = serve("/data", "{}");
        // Taken before setup so the three-second check covers the whole splash.
        long started = System.currentTimeMillis();
        ActivityController<SplashScreen> splash = Robolectric.buildActivity(SplashScreen.class).setup();
        assertTrue(text(splash.get().getWindow().getDecorView()).contains("Pivot Point"));

        waitFor("MainActivity", () -> shadowOf(splash.get()).peekNextStartedActivity() != null);
        assertTrue(System.currentTimeMillis() - started >= 3000);
        Intent next = shadowOf(splash.get()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        splash.pause();
        assertTrue(splash.get().isFinishing());

        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        // The pager creates its fragments after setup, so the test waits until both exist.
        waitFor("pages", () -> main.getSupportFragmentManager().getFragments().size() == 2);
        List<Fragment> pages = main.getSupportFragmentManager().getFragments();
        assertTrue(pages.get(0) instanceof WatchList);
        assertTrue(pages.get(1) instanceof Settings);
    }
}
