/*
 * Edits the schedule filter through two tabs, one for workouts and one for trainers. Each tab is
 * backed by a fragment from the layout, and both fragments share the same ScheduleFilter loaded
 * from Prefs. Selecting a tab shows its fragment's view, hides the other and records the tab
 * index. The save menu item derives the active filter type from that index, stores the filter in
 * Prefs, posts ScheduleFilterChangedEvent on the EventBus and closes the screen; leaving any other
 * way stores nothing.
 */
package com.elsanor.mobifitnessdemo.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import butterknife.BindView;

import com.elsanor.mobifitnessdemo.R;
import com.elsanor.mobifitnessdemo.api.models.ScheduleFilter;
import com.elsanor.mobifitnessdemo.event.ScheduleFilterChangedEvent;
import com.elsanor.mobifitnessdemo.fragment.ScheduleFilterByTrainerFragment;
import com.elsanor.mobifitnessdemo.fragment.ScheduleFilterByWorkoutFragment;
import com.elsanor.mobifitnessdemo.utils.Prefs;
import com.elsanor.mobifitnessdemo.utils.SpellingResHelper;

import de.greenrobot.event.EventBus;

public class ScheduleFilterActivity extends BaseMvpActivity<ScheduleFilterPresenter> {

    private static final String EXTRA_CLUB_ID = "EXTRA_CLUB_ID";
    private ScheduleFilterByTrainerFragment mTrainersFragment;
    private ScheduleFilterByWorkoutFragment mWorkoutsFragment;
    /**
     * One instance is shared by both fragments, so edits made in either one are present at save
     * time.
     */
    private ScheduleFilter mFilter;
    /**
     * 0 is the workouts tab and 1 the trainers tab, matching the order in which the tabs are
     * added.
     */
    private int mCurrentTabIndex;
    @BindView(R.id.tabLayout)
    TabLayout mTabLayout;

    /**
     * Returns a Bundle rather than an Intent; callers attach it so onCreate can read the club id.
     */
    public static Bundle getIntentExtras(long mClubId) {
        Bundle intent = new Bundle();
        intent.putLong(EXTRA_CLUB_ID, mClubId);
        return intent;
    }

    @Override
    protected ScheduleFilterPresenter createPresenter() {
        return new ScheduleFilterPresenter();
    }

    @Override
    public String getActivityTitle() {
        String activityTitle = super.getActivityTitle();
        // Falls back to the filter screen's string when the base class supplies no title.
        if (activityTitle == null) {
            activityTitle = SpellingResHelper.getString(R.string.activity_title_schedule_filter);
        }
        return activityTitle;
    }

    @SuppressLint("MissingSuperCall")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.activity_schedule_filter, "none", false);
        getToolbar().setNavigationIcon(R.drawable.ic_close_white_24dp);
        mFilter = Prefs.getScheduleFilter();
        // When no filter type is active, all three day periods start out selected.
        if (mFilter.getCurrentType() == ScheduleFilter.Type.NONE) {
            mFilter.setPeriodSelected(ScheduleFilter.DayPeriod.MORNING, true);
            mFilter.setPeriodSelected(ScheduleFilter.DayPeriod.AFTERNOON, true);
            mFilter.setPeriodSelected(ScheduleFilter.DayPeriod.EVENING, true);
        }

        // Both fragments are looked up by id from the inflated layout; the casts fail if the
        // layout holds other classes there.
        mTrainersFragment = ((ScheduleFilterByTrainerFragment) getSupportFragmentManager().findFragmentById(R.id.trainersFragment));
        mWorkoutsFragment = ((ScheduleFilterByWorkoutFragment) getSupportFragmentManager().findFragmentById(R.id.workoutsFragment));

        mTrainersFragment.setFilter(mFilter);
        mWorkoutsFragment.setFilter(mFilter);

        // Without an intent, the fragments' club ids are never set here.
        if (getIntent() != null) {
            mTrainersFragment.setClubId(getIntent().getLongExtra(EXTRA_CLUB_ID, Prefs.getLong(R.string.pref_default_club_id)));
            mWorkoutsFragment.setClubId(getIntent().getLongExtra(EXTRA_CLUB_ID, Prefs.getLong(R.string.pref_default_club_id)));
        }

        // The trainers view starts hidden because the workouts tab, added first, is the one
        // selected at start.
        if (mTrainersFragment.getView() != null) {
            mTrainersFragment.getView().setVisibility(View.GONE);
        }
        initTabs();
        attachToPresenter();
    }

    private void initTabs() {
        TabLayout.Tab workoutsTab = mTabLayout.newTab().setText(SpellingResHelper.getString(R.string.schedule_filter_by_classes)).setTag(mWorkoutsFragment);
        TabLayout.Tab trainersTab = mTabLayout.newTab().setText(SpellingResHelper.getString(R.string.schedule_filter_by_trainers)).setTag(mTrainersFragment);
        // TabLayout selects the first tab added, which is the workouts tab.
        mTabLayout.addTab(workoutsTab);
        mTabLayout.addTab(trainersTab);

        // The listener is set after the tabs are added, so the automatic first selection fires no
        // callback and mCurrentTabIndex keeps its default of 0.
        mTabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                mCurrentTabIndex = tab.getPosition();
                Fragment fragment = (Fragment) tab.getTag();
                if (fragment != null && fragment.getView() != null) {
                    fragment.getView().setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                Fragment fragment = (Fragment) tab.getTag();
                if (fragment != null && fragment.getView() != null) {
                    fragment.getView().setVisibility(View.GONE);
                }
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });

        if (mFilter.getCurrentType() == ScheduleFilter.Type.TRAINER) {
            // Selecting trainers calls onTabUnselected for workouts, hiding it, and onTabSelected
            // for trainers, showing it and setting the index to 1.
            trainersTab.select();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.schedule_filter_activity_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.menu_save) {
            ScheduleFilter.Type filterType;
            // The type follows the visible tab. For example, saving on the trainers tab with
            // isTrainerEnabled false gives NONE, even if a workout filter is enabled.
            if (mCurrentTabIndex == 0) {
                filterType = mFilter.isWorkoutEnabled() ? ScheduleFilter.Type.WORKOUT : ScheduleFilter.Type.NONE;
            } else {
                filterType = mFilter.isTrainerEnabled() ? ScheduleFilter.Type.TRAINER : ScheduleFilter.Type.NONE;
            }
            mFilter.setCurrentType(filterType);
            // The filter is stored before the event is posted, so subscribers that read Prefs see
            // the new filter.
            Prefs.setScheduleFilter(mFilter);
            EventBus.getDefault().post(new ScheduleFilterChangedEvent());
            finish();
            return true;
        }

        // Other items, including the close icon, are left to the base class.
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected int getViewAboveToolbarShadow() {
        return R.id.tabLayout;
    }

    @Override
    protected boolean toolbarHasElevation() {
        return false;
    }
}
