/*
 * Splash activity that shows the splash layout while a background thread sleeps for three seconds,
 * then starts MainActivity. The start is in a finally block, so it also happens if the sleep is
 * interrupted.
 */
package com.easy.pivotpoint;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class SplashScreen extends Activity {

    protected void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        setContentView(R.layout.splash);
        Thread splashTread = new Thread() {
            @Override
            public void run() {
                try {
                    try {
                        sleep(3000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                } finally {
                    Intent i = new Intent(SplashScreen.this, MainActivity.class);
                    startActivity(i);
                }
            }
        };
        splashTread.start();
    }

    /**
     * Finishing on pause removes the splash from the back stack once MainActivity covers it.
     */
    protected void onPause() {
        super.onPause();
        finish();
    }
}
