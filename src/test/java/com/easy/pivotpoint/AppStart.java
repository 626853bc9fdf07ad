/*
 * Walks through the app the way a user first meets it, against an HTTP server named by a system
 * property: splash, watch list, the first instrument's headlines and the subscription screen. Each
 * step waits on the main looper until its data has arrived; show then prints the screen's visible
 * text and saves a snapshot image.
 */
package com.easy.pivotpoint;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.ListView;

import java.io.FileOutputStream;
import java.io.IOException;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

/**
 * The README's start, left out of the default test run: the app from its launcher against the stub
 * server (python3 stubs/server.py), printing each screen's text and writing it as a PNG to target/.
 * mvn test -Dtest=AppStart [-Dstub.server=http://127.0.0.1:8080]
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart extends AppTest {

    @Test
    public void start() throws Exception {
        String server = System.getProperty("stub.server", "http://127.0.0.1:8080");
        AppApplication.getInstance().URL_DATA = server + "/data";
        AppApplication.getInstance().URL_NEWS = server + "/news?s=";
        // Billing is bound before any screen opens, so the subscription screen can show the plan
        // prices.
        bindBilling();

        Activity splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
        show("splash", splash);
        waitFor("the splash to pass", () -> shadowOf(splash).peekNextStartedActivity() != null);

        // Built from the intent the splash started, as the launcher flow would deliver it.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, shadowOf(splash).getNextStartedActivity()).setup().get();
        waitFor("the watch list", () -> text(main.findViewById(R.id.last_updated)).startsWith("Last Updated"));
        show("watchlist", main);

        ListView rows = main.findViewById(R.id.instrument_list);
        rows.performItemClick(rows.getChildAt(0), 0, 0);
        // Runs the click's queued work so the headlines intent has been started before it is read.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        Headlines headlines = Robolectric.buildActivity(Headlines.class, shadowOf(main).getNextStartedActivity()).setup().get();
        // The loading indicator leaves view once the feed has been handled.
        waitFor("the headlines", () -> headlines.findViewById(R.id.avi).getVisibility() != View.VISIBLE);
        show("headlines", headlines);

        shadowOf(main).clickMenuItem(R.id.action_upgrade);
        Intent upgrade = shadowOf(main).getNextStartedActivity();
        show("subscription", Robolectric.buildActivity(Subscription.class, upgrade).setup().get());
    }

    private static void show(String name, Activity activity) throws IOException {
        // lets the next frames draw
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
        View screen = activity.getWindow().getDecorView();
        System.out.println("---- " + name + " ----\n" + text(screen));
        // The bitmap takes the window's laid-out size, so the screen must have been measured
        // first; the target directory must already exist for the file to open.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/" + name + ".png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
