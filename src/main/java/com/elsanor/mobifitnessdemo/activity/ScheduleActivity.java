/*
 * Shows either the general schedule or the user's own schedule in one fragment, chosen by an
 * intent extra. The club id comes from saved state first, then the intent extra, then the
 * default-club preference. The presenter loads either every club (when ScheduleUILogic enables the
 * club spinner) or only the default club, and onClubsLoaded then shows a spinner or sets a title
 * before asking the fragment for that club's schedule. Each resume reloads the schedule and shows
 * a tutorial for the schedule type while its preference flag is unset. Choosing another club in
 * the spinner updates mClubId and forces a pull.
 */
package com.elsanor.mobifitnessdemo.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import butterknife.BindView;

import com.elsanor.mobifitnessdemo.R;
import com.elsanor.mobifitnessdemo.api.models.NavigationItem;
import com.elsanor.mobifitnessdemo.database.Club;
import com.elsanor.mobifitnessdemo.fragment.ScheduleFragment;
import com.elsanor.mobifitnessdemo.fragment.ScheduleTutorialController;
import com.elsanor.mobifitnessdemo.fragment.ScheduleView;
import com.elsanor.mobifitnessdemo.fragment.UserScheduleFragment;
import com.elsanor.mobifitnessdemo.fragment.UserScheduleTutorialController;
import com.elsanor.mobifitnessdemo.logic.ScheduleUILogic;
import com.elsanor.mobifitnessdemo.utils.Prefs;
import com.elsanor.mobifitnessdemo.utils.SpellingResHelper;

import java.util.List;

public class ScheduleActivity extends BaseMvpActivity<ScheduleActivityPresenter> {


    @BindView(R.id.clubSpinner)
    Spinner mClubSpinner;
    /**
     * Club whose schedule is shown; kept across recreation under STATE_CLUB_ID.
     */
    private long mClubId;

    /**
     * The tag lets setupFragment find the restored fragment after recreation instead of adding a
     * second one.
     */
    private static final String TAG_FRAGMENT = "AnyScheduleFragment";

    private static final String EXTRA_CLUB_ID = "club_id";
    private static final String EXTRA_IS_USER_SCHEDULE = "EXTRA_IS_USER_SCHEDULE";
    /**
     * The hosted fragment seen as a ScheduleView; showScheduleForClub null-checks it.
     */
    private ScheduleView mScheduleView;
    private static final String STATE_CLUB_ID = "STATE_CLUB_ID";

    /**
     * @param clubId         club id, if null - default will be used
     * @param isUserSchedule if the fragment should display user schedule or default schedule
     */
    public static Intent getScheduleIntent(Context context, Long clubId, boolean isUserSchedule) {
        Intent intent = new Intent(context, ScheduleActivity.class);
        // When no club id is given, the extra is left out and onCreate falls back to the
        // default-club preference.
        if (clubId != null) {
            intent.putExtra(EXTRA_CLUB_ID, clubId);
        }
        intent.putExtra(EXTRA_IS_USER_SCHEDULE, isUserSchedule);
        return intent;
    }

    @SuppressLint("MissingSuperCall")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.activity_schedule,
                isUserSchedule() ? "myschedule" : "timetable", true);
        if (savedInstanceState != null) {
            // Saved state takes priority over the intent, so a club picked in the spinner survives
            // recreation; the default club is used when the key is absent.
            mClubId = savedInstanceState.getLong(STATE_CLUB_ID, Prefs.getLong(R.string.pref_default_club_id));
        } else if (getIntent() != null) {
            mClubId = getIntent().getLongExtra(EXTRA_CLUB_ID, Prefs.getLong(R.string.pref_default_club_id));
        } else {
            mClubId = Prefs.getLong(R.string.pref_default_club_id);
        }
        // The fragment is set up and the view attached before loading, because the presenter drops
        // results when no view is attached and onClubsLoaded needs mScheduleView.
        setupFragment();
        attachToPresenter();

        if (ScheduleUILogic.isScheduleWithClubSpinner()) {
            getPresenter().loadClubs();
        } else {
            getPresenter().loadClub();
        }
        mNavigationFragment.setCurrentNavigationAction(isUserSchedule() ? "myschedule" : "timetable");
    }

    private boolean isUserSchedule() {
        // Returns false when there are no extras, so an intent without the flag shows the general
        // schedule.
        return hasExtras() && getIntentExtras().getBoolean(EXTRA_IS_USER_SCHEDULE);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putLong(STATE_CLUB_ID, mClubId);
    }

    private void setupFragment() {
        Fragment fragment = getSupportFragmentManager().findFragmentByTag(TAG_FRAGMENT);
        // The fragment is added only when the tag lookup finds nothing; after recreation the
        // fragment manager already holds the restored one.
        if (fragment == null) {
            if (isUserSchedule()) {
                fragment = UserScheduleFragment.getInstance();
            } else {
                fragment = ScheduleFragment.getInstance();
            }
            // commit() is asynchronous, so the new fragment's view may not exist right after this
            // line.
            getSupportFragmentManager().beginTransaction().add(R.id.fragmentsContainer, fragment, TAG_FRAGMENT).commit();
        }
        // The cast requires both fragment classes to implement ScheduleView.
        mScheduleView = (ScheduleView) fragment;
    }


    @Override
    protected void loadDataOnResume() {
        super.loadDataOnResume();
        showTutorialIfNeeded();
        // Each resume reloads the schedule for the current club without forcing a pull.
        showScheduleForClub(mClubId, false);
    }

    public void showScheduleForClub(long clubId, boolean forcePull) {
        if (mScheduleView != null) {
            mScheduleView.loadScheduleForClub(clubId, forcePull);
        }
    }

    private void showTutorialIfNeeded() {
        boolean isUserSchedule = isUserSchedule();
        Fragment fragment = getSupportFragmentManager().findFragmentByTag(TAG_FRAGMENT);
        if (fragment == null) {
            return;
        }
        // Each schedule type checks its own tutorial flag. For example, the general schedule with
        // pref_schedule_tutorial_shown false starts ScheduleTutorialController.
        if (!isUserSchedule && !Prefs.getBoolean(R.string.pref_schedule_tutorial_shown)) {
            ScheduleTutorialController.init(((ViewGroup) findViewById(android.R.id.content)), fragment.getView());
        } else if (isUserSchedule && !Prefs.getBoolean(R.string.pref_user_schedule_tutorial_shown)) {
            UserScheduleTutorialController.init(((ViewGroup) findViewById(android.R.id.content)), fragment.getView());
        }
    }

    @Override
    protected ScheduleActivityPresenter createPresenter() {
        return new ScheduleActivityPresenter();
    }

    /**
     * Receives either every club or a one-element list holding the default club. The spinner
     * appears only for the general schedule in spinner mode; the user schedule gets a title even
     * when every club was loaded.
     */
    void onClubsLoaded(List<Club> clubs) {
        if (ScheduleUILogic.isScheduleWithClubSpinner() && !isUserSchedule()) {
            //Show spinner for schedule
            if (getSupportActionBar() != null) {
                getSupportActionBar().setDisplayShowTitleEnabled(false);
            }
            configureSpinner(clubs);
            mClubSpinner.setVisibility(View.VISIBLE);
            showScheduleForClub(mClubId, false);
        } else {
            // no spinner: show a title instead
            mClubSpinner.setVisibility(View.GONE);
            String title;
            if (isUserSchedule()) {
                title = getUserScheduleTitle();
            } else {
                // Requires a non-empty list. Outside spinner mode this is the single default club
                // from loadClub.
                title = clubs.get(0).getTitle();
            }
            setTitle(title);
            showScheduleForClub(mClubId, false);
        }
    }

    private String getUserScheduleTitle() {
        NavigationItem item = mFranchiseSettings.getFranchise().findNavigationItemByAction("myschedule");
        String title;
        // The navigation item's title is used only if the item found has the "myschedule" action;
        // otherwise the my_classes string is used.
        if ("myschedule".equals(item.getAction())) {
            title = item.getTitle();
        } else {
            title = SpellingResHelper.getString(R.string.my_classes);
        }
        return title;
    }

    private void configureSpinner(List<Club> clubs) {
        // ArrayAdapter shows each Club through its toString().
        ArrayAdapter<Club> adapter = new ArrayAdapter<>(this, R.layout.item_toolbar_club_spinner_item, clubs);
        adapter.setDropDownViewResource(R.layout.item_toolbar_club_spinner_dropdown_item);
        mClubSpinner.setAdapter(adapter);
        // Preselects the club matching mClubId. For ids [5, 9] and mClubId 9, position 1 is
        // selected; if nothing matches, the spinner keeps its default position.
        for (int i = 0; i < clubs.size(); i++) {
            if (clubs.get(i).getId() == mClubId) {
                mClubSpinner.setSelection(i);
                break;
            }
        }
        mClubSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                Club newClub = ((Club) parent.getAdapter().getItem(position));
                // Spinner reports the initial selection as well, so this id check keeps a
                // re-report of the current club from forcing another pull; only a real change
                // reloads.
                if (newClub != null && newClub.getId() != mClubId) {
                    mClubId = newClub.getId();
                    showScheduleForClub(mClubId, true);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    @Override
    protected int getViewAboveToolbarShadow() {
        return R.id.toolbar;
    }

    @Override
    protected boolean toolbarHasElevation() {
        return false;
    }
}
