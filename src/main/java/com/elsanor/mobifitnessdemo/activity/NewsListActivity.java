/*
 * Builds the news screen as a view pager with a tab strip. Page 0 is always the news list. A
 * videos page exists only when the franchise features enable video, because the adapter's count is
 * then 2 instead of 1, and the tab strip is hidden when there is a single page. Back presses go to
 * any videos fragment first and reach the normal back handling only when none of them consumes the
 * press.
 */
package com.elsanor.mobifitnessdemo.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.elsanor.mobifitnessdemo.R;
import com.elsanor.mobifitnessdemo.fragment.NewsListFragment;
import com.elsanor.mobifitnessdemo.fragment.VideosFragment;

/**
 * The "news" screen of the drawer: the club's news and, when the franchise has videos switched
 * on, a second tab with its videos.
 */
public class NewsListActivity extends BaseMvpActivity<NewsActivityPresenter> {

    private ViewPager mPager;

    @Override
    protected NewsActivityPresenter createPresenter() {
        return new NewsActivityPresenter();
    }

    @SuppressLint("MissingSuperCall")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.activity_news, "news", true);

        // Read after super.onCreate and handed once to the adapter, so the page count is fixed for
        // this activity instance.
        boolean withVideos = mFranchiseSettings.getFeatures().isVideoEnabled();
        mPager = findViewById(R.id.pager);
        mPager.setAdapter(new NewsPagerAdapter(getSupportFragmentManager(), withVideos));
        TabLayout tabLayout = findViewById(R.id.tabLayout);
        // Follows setAdapter because the tabs are made from the adapter's pages and their
        // getPageTitle texts.
        tabLayout.setupWithViewPager(mPager);
        // With news alone there is nothing to switch between.
        tabLayout.setVisibility(withVideos ? View.VISIBLE : View.GONE);
        attachToPresenter();
    }

    @Override
    public void onBackPressed() {
        // A playing video is closed first.
        for (Fragment fragment : getSupportFragmentManager().getFragments()) {
            // A true result means the fragment handled the press, so returning here keeps the
            // activity from also going back.
            if (fragment instanceof VideosFragment && ((VideosFragment) fragment).onBackPressed()) {
                return;
            }
        }
        super.onBackPressed();
    }

    private class NewsPagerAdapter extends FragmentPagerAdapter {
        private final boolean mWithVideos;

        private NewsPagerAdapter(FragmentManager fm, boolean withVideos) {
            super(fm);
            mWithVideos = withVideos;
        }

        @Override
        public Fragment getItem(int position) {
            // Every position except 0 is the videos page; with videos off, getCount is 1, so
            // position 1 is never requested.
            return position == 0 ? new NewsListFragment() : new VideosFragment();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return getString(position == 0 ? R.string.news_tab_news : R.string.news_tab_videos);
        }

        @Override
        public int getCount() {
            return mWithVideos ? 2 : 1;
        }
    }
}
