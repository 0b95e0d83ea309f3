/*
 * Shows two tabs, a BMI calculator page and a target pulse page, in a ViewPager linked to a
 * TabLayout. The adapter is built and attached in onCreate before attachToPresenter. The toolbar
 * overrides report no elevation and name tabLayout for the toolbar shadow.
 */
package com.elsanor.mobifitnessdemo.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;

import butterknife.BindView;

import com.elsanor.mobifitnessdemo.R;
import com.elsanor.mobifitnessdemo.fragment.AchievementCalculatorFragment;
import com.elsanor.mobifitnessdemo.fragment.AchievementPulseFragment;

public class AchievementActivity extends BaseMvpActivity<AchievementPresenter> {
    @BindView(R.id.tabLayout)
    TabLayout tabLayout;
    @BindView(R.id.pager)
    ViewPager pager;


    @SuppressLint("MissingSuperCall")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.activity_achievement, "achievements", true);

        AchievementPagerAdapter pagerAdapter = new AchievementPagerAdapter(getSupportFragmentManager());
        pager.setAdapter(pagerAdapter);
        // setupWithViewPager takes the tab titles from the adapter's getPageTitle, so the adapter
        // must be set on the pager before this call.
        tabLayout.setupWithViewPager(pager);

        attachToPresenter();
    }

    @Override
    protected int getViewAboveToolbarShadow() {
        return R.id.tabLayout;
    }

    @Override
    protected boolean toolbarHasElevation() {
        return false;
    }

    @Override
    protected AchievementPresenter createPresenter() {
        return new AchievementPresenter();
    }

    /**
     * Position 0 is the calculator and every other position is the pulse page. getItem,
     * getPageTitle and getCount must stay in step when a tab is added.
     */
    private class AchievementPagerAdapter extends FragmentPagerAdapter {
        private AchievementPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // FragmentPagerAdapter calls getItem only when it holds no fragment for that position
            // yet, so a new instance is created each time it asks.
            return position == 0 ? new AchievementCalculatorFragment() : new AchievementPulseFragment();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return position == 0 ? getString(R.string.bmi_calculator) : getString(R.string.target_pulse);
        }

        @Override
        public int getCount() {
            return 2;
        }
    }
}
