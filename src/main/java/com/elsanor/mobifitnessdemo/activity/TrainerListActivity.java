package com.elsanor.mobifitnessdemo.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import com.elsanor.mobifitnessdemo.R;
import com.elsanor.mobifitnessdemo.database.TrainerFilter;
import com.elsanor.mobifitnessdemo.fragment.TrainerListFragment;
import com.elsanor.mobifitnessdemo.mvp.BaseAppPresenter;
import com.elsanor.mobifitnessdemo.utils.Prefs;
import com.elsanor.mobifitnessdemo.utils.SpellingResHelper;
import com.elsanor.mobifitnessdemo.utils.ViewUtils;

/**
 * Trainers of one club, shown by TrainerListFragment. Opened from the drawer ("instructors") it is
 * a drawer screen; opened from a club page it is a plain screen with a back arrow. The filter
 * action opens TrainerFilterActivity for the same club.
 */
public class TrainerListActivity extends BaseMvpActivity<BaseAppPresenter<TrainerListActivity>> {

    private static final String EXTRA_CLUB_ID = "EXTRA_CLUB_ID";
    private static final String EXTRA_FROM_DRAWER = "EXTRA_FROM_DRAWER";

    public static Bundle getIntentExtras(long clubId, boolean fromDrawer) {
        Bundle extras = new Bundle();
        extras.putLong(EXTRA_CLUB_ID, clubId);
        extras.putBoolean(EXTRA_FROM_DRAWER, fromDrawer);
        return extras;
    }

    @Override
    protected BaseAppPresenter<TrainerListActivity> createPresenter() {
        return new BaseAppPresenter<>();
    }

    @SuppressLint("MissingSuperCall")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        boolean fromDrawer = hasExtra(EXTRA_FROM_DRAWER) && getIntentExtras().getBoolean(EXTRA_FROM_DRAWER);
        super.onCreate(savedInstanceState, R.layout.activity_trainer_list, fromDrawer ? "instructors" : "none", fromDrawer);

        // After recreation the fragment manager restores the fragment itself.
        if (savedInstanceState == null) {
            getSupportFragmentManager()
                    .beginTransaction()
                    .replace(R.id.fragmentContainer, TrainerListFragment.getInstance(getClubId()))
                    .commit();
        }
    }

    private long getClubId() {
        return hasExtra(EXTRA_CLUB_ID) ? getIntentExtras().getLong(EXTRA_CLUB_ID)
                : Prefs.getLong(R.string.pref_default_club_id);
    }

    @Override
    public String getActivityTitle() {
        String title = super.getActivityTitle();
        return title != null ? title : SpellingResHelper.getString(R.string.activity_title_trainer_list);
    }

    /**
     * Rebuilt whenever the list reloads, so the icon shows whether a filter is on.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        TrainerFilter filter = Prefs.getTrainerFilter(getClubId());
        boolean filterEnabled = filter != null && filter.isEnabled();
        int color = filterEnabled ? Prefs.getColorSettings().getAccentColor() : Prefs.getColorSettings().getIconColor();
        menu.add(Menu.NONE, R.id.menu_filter, Menu.NONE, SpellingResHelper.getString(R.string.activity_title_trainer_filter))
                .setIcon(ViewUtils.getTintedDrawable(this, R.drawable.ic_filter_white_24dp, color))
                .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_filter) {
            startActivity(new Intent(this, TrainerFilterActivity.class)
                    .putExtras(TrainerFilterActivity.getIntentExtras(getClubId())));
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
