/*
 * Lets the user choose which workout types filter one club's trainer list. The filter is read from
 * Prefs for that club, created empty if missing, and stored straight away. The presenter loads the
 * workout groups, and onGroupListLoaded flattens them into mItems, which the adapter, the row
 * clicks and getAllIds all share. Each row toggles one type id in mFilter, while the header row
 * selects or clears them all. Saving stores the filter and posts TrainerFilterChangedEvent; the up
 * arrow instead resets to all ids before saving.
 */
package com.elsanor.mobifitnessdemo.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;
import android.widget.ListView;

import butterknife.BindView;
import butterknife.OnItemClick;

import com.annimon.stream.Collectors;
import com.annimon.stream.Stream;
import com.elsanor.mobifitnessdemo.R;
import com.elsanor.mobifitnessdemo.database.TrainerFilter;
import com.elsanor.mobifitnessdemo.database.WorkoutType;
import com.elsanor.mobifitnessdemo.database.WorkoutTypesGroup;
import com.elsanor.mobifitnessdemo.event.TrainerFilterChangedEvent;
import com.elsanor.mobifitnessdemo.utils.Prefs;
import com.elsanor.mobifitnessdemo.utils.SpellingResHelper;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

public class TrainerFilterActivity extends BaseMvpActivity<TrainerFilterPresenter> {

    private static final String EXTRA_CLUB_ID = "club_id";

    @BindView(R.id.listView)
    protected ListView mListView;

    private GroupAdapter mAdapter;
    /**
     * List positions are offset by one, because the header view is item 0.
     */
    private final List<WorkoutTypePreview> mItems = new ArrayList<>();

    private TrainerFilter mFilter;
    private long mClubId;
    private CheckedTextView mAllGroupsChoice;

    public static Bundle getIntentExtras(long clubId) {
        Bundle extras = new Bundle();
        extras.putLong(EXTRA_CLUB_ID, clubId);
        return extras;
    }

    @Override
    protected TrainerFilterPresenter createPresenter() {
        return new TrainerFilterPresenter();
    }

    @SuppressLint("MissingSuperCall")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.activity_trainer_filter, "none", false);
        getToolbar().setNavigationIcon(R.drawable.ic_close_white_24dp);
        // A missing intent or extra yields -1, which is then used as the club key in Prefs.
        mClubId = getIntent() != null ? getIntent().getLongExtra(EXTRA_CLUB_ID, -1) : -1;

        mFilter = Prefs.getTrainerFilter(mClubId);
        if (mFilter == null) {
            mFilter = new TrainerFilter();
        }
        Prefs.setTrainerFilter(mClubId, mFilter);

        // mFilter must already be set here, because addHeader reads it through
        // updateAllWorkoutTypesView. The header is added before setAdapter, as older ListView
        // versions require.
        addHeader();
        mAdapter = new GroupAdapter();
        mListView.setAdapter(mAdapter);

        attachToPresenter();
        getPresenter().loadGroups(mClubId);
    }

    @Override
    public String getActivityTitle() {
        String defaultTitle = super.getActivityTitle();
        if (defaultTitle != null) {
            return defaultTitle;
        }
        return SpellingResHelper.getString(R.string.activity_title_trainer_filter);
    }

    @OnItemClick(R.id.listView)
    public void onItemClick(int position, long id) {
        // Subtracting one skips the header, which is added as non-selectable and so never reaches
        // this handler.
        mFilter.toggleGroup(mItems.get(position - 1).id);
        mAdapter.notifyDataSetChanged();
        updateAllWorkoutTypesView();
    }

    public void onGroupListLoaded(List<WorkoutTypesGroup> groups) {
        mItems.clear();
        Stream.of(groups).forEach(group -> {
            // Groups without types are skipped, and types with an empty title are dropped below.
            if (group.getTypes().isEmpty()) {
                return;
            }
            List<WorkoutTypePreview> typesPreview = Stream.of(group.getTypes())
                    .filterNot(workoutType -> TextUtils.isEmpty(workoutType.getTitle()))
                    .map((WorkoutType input) -> {
                        // With a group title the row reads like "Yoga (Mind)"; without one it is
                        // just "Yoga".
                        String title = TextUtils.isEmpty(group.getTitle()) ? input.getTitle()
                                : String.format("%s (%s)", input.getTitle(), group.getTitle());
                        return new WorkoutTypePreview(input.getId(), title);
                    }).collect(Collectors.toList());
            mItems.addAll(typesPreview);
        });
        // When the stored filter's count differs from the loaded type count, it is reset to every
        // id. For example, 3 stored ids against 5 loaded types selects all 5.
        if (mFilter.getGroupCount() != mItems.size()) {
            mFilter = new TrainerFilter(getAllIds());
        }
        mAdapter.notifyDataSetChanged();
        updateAllWorkoutTypesView();
    }

    private void addHeader() {
        ViewGroup trainerFilterHeader = (ViewGroup) LayoutInflater.from(getActivity())
                .inflate(R.layout.item_trainer_filter_header, mListView, false);
        mListView.addHeaderView(trainerFilterHeader, null, false);
        mAllGroupsChoice = (CheckedTextView) trainerFilterHeader.findViewById(R.id.trainer_filter_all_groups);
        mAllGroupsChoice.setText(R.string.trainer_filter_all_groups);
        // The header toggles itself, then either selects every id or none, and turns the
        // unspecified option on or off with it.
        mAllGroupsChoice.setOnClickListener(v -> {
            mAllGroupsChoice.toggle();
            mFilter.onAllWorkoutTypesChosen(mAllGroupsChoice.isChecked() ? getAllIds() : new HashSet<>());
            mFilter.setUnspecifiedEnabled(mAllGroupsChoice.isChecked());
            mAdapter.notifyDataSetChanged();
        });
        updateAllWorkoutTypesView();
    }

    private void updateAllWorkoutTypesView() {
        // The header's tick mirrors the unspecified flag, not whether every type row is checked.
        mAllGroupsChoice.setChecked(mFilter.isUnspecifiedEnabled());
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.trainer_filter_activity, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // The up arrow discards the selection and saves a filter holding every id.
                mFilter = new TrainerFilter(getAllIds());
                saveAndFinish();
                return true;
            case R.id.menu_save:
                saveAndFinish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void saveAndFinish() {
        Prefs.setTrainerFilter(mClubId, mFilter);
        // The event is posted after Prefs is written, so listeners read the new filter.
        EventBus.getDefault().post(new TrainerFilterChangedEvent());
        finish();
    }

    /**
     * Collecting into a HashSet merges any type id that appears in more than one group.
     */
    private HashSet<String> getAllIds() {
        return new HashSet<>(Stream.of(mItems).map(input -> input.id).collect(Collectors.toList()));
    }

    private class GroupAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return mItems.size();
        }

        @Override
        public WorkoutTypePreview getItem(int position) {
            return mItems.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            WorkoutTypePreview item = getItem(position);
            CheckedTextView checkedTextView = (CheckedTextView) convertView;
            // Recycled views are reused as they are; only newly inflated rows have their
            // background cleared.
            if (convertView == null) {
                checkedTextView = (CheckedTextView) LayoutInflater.from(parent.getContext()).inflate(R.layout.item_filter, parent, false);
                checkedTextView.setBackgroundResource(0);
            }
            checkedTextView.setText(item.title);
            // The checked state is read from mFilter on every bind, so notifyDataSetChanged shows
            // each toggle.
            checkedTextView.setChecked(mFilter.containsGroup(item.id));
            return checkedTextView;
        }
    }

    private class WorkoutTypePreview {
        public String id;
        public String title;

        WorkoutTypePreview(String id, String title) {
            this.id = id;
            this.title = title;
        }
    }
}
