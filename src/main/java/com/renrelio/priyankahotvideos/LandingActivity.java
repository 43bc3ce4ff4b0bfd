package com.renrelio.priyankahotvideos;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;

import com.renrelio.priyankahotvideos.Fragments.Latest;
import com.renrelio.priyankahotvideos.Fragments.NewVideos;
import com.renrelio.priyankahotvideos.Fragments.Popular;

/**
 * The start screen: the Latest, Popular and New lists as tabs of a ViewPager.
 */
public class LandingActivity extends FragmentActivity {
    private static final int[] TITLES = {R.string.tab_latest, R.string.tab_popular, R.string.tab_new};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_landing);
        ViewPager pager = (ViewPager) findViewById(R.id.pager);
        // Every page keeps its view, so each list is fetched once and not again on every swipe.
        pager.setOffscreenPageLimit(2);
        pager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                switch (position) {
                    case 0: return new Latest();
                    case 1: return new Popular();
                    default: return new NewVideos();
                }
            }

            @Override
            public int getCount() {
                return TITLES.length;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return getString(TITLES[position]);
            }
        });
    }

    /**
     * Leaving the app stores the time under "LastTime", so that the next start's New tab lists only
     * what was published since. A rotation, which does not finish the activity, keeps it.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (isFinishing())
            getSharedPreferences("videoshp", MODE_PRIVATE).edit()
                    .putString("LastTime", String.valueOf(System.currentTimeMillis())).apply();
    }
}
