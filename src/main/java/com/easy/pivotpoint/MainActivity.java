/*
 * Sets up the main screen as a two-page swiper, with the watch list first and the settings second.
 */
package com.easy.pivotpoint;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

/**
 * Two pages: the watch list and the settings.
 */
public class MainActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        ViewPager pager = findViewById(R.id.pager);
        // This adapter resumes both pages and tells them which one shows through setMenuVisibility.
        pager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                // Position 0 gets the watch list and any other position the settings page;
                // getCount limits positions to 0 and 1.
                return position == 0 ? new WatchList() : new Settings();
            }

            @Override
            public int getCount() {
                return 2;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return position == 0 ? "Watch List" : "Settings";
            }
        });
    }
}
