/*
 * Shows a club's workouts as an expandable list grouped by each workout's group title, and lets
 * the user choose which workout ids a shared ScheduleFilter keeps. A header holds a day-interval
 * controller and an "all classes" toggle, and each group starts with a row that selects or clears
 * the whole group, followed by one checkable row per workout. setFilter and setClubId must be
 * called before onActivityCreated, because building the header reads the filter and the load uses
 * the club id. The presenter then reads workouts and calls back onItemsLoaded, which rebuilds the
 * groups, and every click edits the filter and redraws the rows from it.
 */
package com.elsanor.mobifitnessdemo.fragment;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckedTextView;
import android.widget.ExpandableListView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.elsanor.mobifitnessdemo.R;
import com.elsanor.mobifitnessdemo.activity.BaseMvpFragment;
import com.elsanor.mobifitnessdemo.api.models.ScheduleFilter;
import com.elsanor.mobifitnessdemo.database.Workout;
import com.elsanor.mobifitnessdemo.utils.SpellingResHelper;
import com.elsanor.mobifitnessdemo.utils.ThemeUtils;
import com.elsanor.mobifitnessdemo.utils.ViewUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ScheduleFilterByWorkoutFragment extends BaseMvpFragment<ScheduleFilterByWorkoutPresenter> {

    @BindView(R.id.listView)
    ExpandableListView mListView;

    /**
     * Groups in display order; the adapter reads positions straight from this list, so it is
     * replaced only in onItemsLoaded, which then notifies the adapter.
     */
    private final List<WorkoutGroup> mGroups = new ArrayList<>();
    private WorkoutAdapter mAdapter;
    private ScheduleFilter mFilter;
    private CheckedTextView mAllWorkouts;
    private DayIntervalFilterController mDayIntervalController;
    private long mClubId;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_schedule_filter_by_workout, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        addHeader();
        mAdapter = new WorkoutAdapter();
        mListView.setAdapter(mAdapter);
        // Removing the default indicator leaves room for the tinted arrow that getGroupView draws
        // itself.
        mListView.setGroupIndicator(null);

        mListView.setOnChildClickListener((parent, v, groupPosition, childPosition, id) -> {
            // The first child of each group is the "select all in group" row
            if (childPosition > 0) {
                Workout workout = (Workout) mListView.getExpandableListAdapter().getChild(groupPosition, childPosition);
                mFilter.toggleWorkout(workout.getId());
            } else {
                WorkoutGroup group = (WorkoutGroup) mListView.getExpandableListAdapter().getGroup(groupPosition);
                // Example: group ids {a,b,c} while the filter holds only a, so allSelected is
                // false and addAll gives {a,b,c}; a second click finds all selected and removes
                // those three, leaving ids from other groups untouched.
                if (group.allSelected()) {
                    mFilter.removeAllWorkouts(group.ids);
                } else {
                    mFilter.addAllWorkouts(group.ids);
                }
            }

            // The group "all" rows and the header toggle are all derived from the filter, so after
            // any change every row and the header check are refreshed.
            mAdapter.notifyDataSetChanged();
            updateAllWorkoutsView();

            return true;
        });

        // Loading starts only after the adapter exists, since onItemsLoaded notifies it.
        attachToPresenter();
        getPresenter().loadWorkouts(mClubId);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the day-interval controller that addHeader created.
        mDayIntervalController.destroy();
    }

    private void addHeader() {
        ViewGroup root = (ViewGroup) LayoutInflater.from(getActivity()).inflate(R.layout.filter_header, mListView, false);
        // The controller gets the same filter object, so day-interval and workout choices end up
        // in one ScheduleFilter; mFilter must already be set here.
        mDayIntervalController = new DayIntervalFilterController(root, mFilter);

        // Passing false marks the header as not selectable as a list item, so taps are left to the
        // toggle's own click listener.
        mListView.addHeaderView(root, null, false);

        mAllWorkouts = (CheckedTextView) LayoutInflater.from(getActivity()).inflate(R.layout.item_filter, root, false);
        ViewUtils.setLeftPadding(mAllWorkouts, getResources().getDimensionPixelSize(R.dimen.list_icon_left_margin));
        ViewUtils.setRightPadding(mAllWorkouts, getResources().getDimensionPixelSize(R.dimen.list_content_right_margin));
        mAllWorkouts.setText(SpellingResHelper.getString(R.string.schedule_filter_all_classes));
        root.addView(mAllWorkouts);

        // The view flips its own checked state first, and the new state decides the action:
        // unchecked clears every workout id, while checked stores the ids of all currently loaded
        // groups, which is an empty set before any load.
        mAllWorkouts.setOnClickListener(view -> {
            mAllWorkouts.toggle();

            if (!mAllWorkouts.isChecked()) {
                mFilter.clearWorkouts();
            } else {
                mFilter.setWorkouts(getAllIds());
            }

            mAdapter.notifyDataSetChanged();
        });

        // Sets the initial check from the filter before any workouts have loaded.
        updateAllWorkoutsView();
    }

    @Override
    protected ScheduleFilterByWorkoutPresenter createPresenter() {
        return new ScheduleFilterByWorkoutPresenter();
    }

    private void updateAllWorkoutsView() {
        // The check comes only from the filter, so it follows changes made row by row as well as
        // through the toggle.
        mAllWorkouts.setChecked(mFilter.containsAllWorkouts());
    }

    /**
     * Union of every group's ids; the HashSet drops duplicates, and with no groups loaded the
     * result is empty.
     */
    private HashSet<String> getAllIds() {
        HashSet<String> ids = new HashSet<>();

        for (WorkoutGroup group : mGroups) {
            ids.addAll(group.ids);
        }

        return ids;
    }

    private boolean allItemsSelected() {
        return mFilter.containsAllWorkouts();
    }

    public void setFilter(ScheduleFilter filter) {
        mFilter = filter;
    }

    void onItemsLoaded(List<Workout> items) {
        // The count is the size of the full list, including workouts skipped below for lacking a
        // group title.
        mFilter.setWorkoutCount(items.size());

        Map<String, WorkoutGroup> groupMap = new HashMap<>();

        for (Workout workout : items) {

            // Workouts with no group or an empty title join no group, so they get no row and no id
            // in getAllIds.
            String groupTitle = null;
            if (workout.getGroup() != null) {
                groupTitle = workout.getGroup().getTitle();
            }

            if (TextUtils.isEmpty(groupTitle)) {
                continue;
            }

            // Groups are keyed by title alone; the sort order kept is the one from the first
            // workout seen with that title.
            WorkoutGroup group = groupMap.get(groupTitle);

            if (group == null) {
                group = new WorkoutGroup(groupTitle, workout.getGroup().getSortOrder());
                groupMap.put(groupTitle, group);
            }

            group.items.add(workout);
        }

        mGroups.clear();
        mGroups.addAll(groupMap.values());
        // Higher sortOrder comes first because the comparator subtracts the first group's order
        // from the second's: orders 5 and 2 give 2 - 5 = -3, placing 5 ahead; equal orders fall
        // back to alphabetical title order.
        Collections.sort(mGroups, (group1, group2) -> {
            if (group1.sortOrder != group2.sortOrder) {
                return group2.sortOrder - group1.sortOrder;
            } else {
                return group1.type.compareTo(group2.type);
            }
        });

        // ids are filled only after grouping ends; allSelected and getAllIds read these sets.
        for (WorkoutGroup group : mGroups) {
            group.populateIds();
        }

        // When the filter's current type is NONE, every loaded workout is selected, so the list
        // opens fully checked.
        if (mFilter.getCurrentType() == ScheduleFilter.Type.NONE) {
            mFilter.setWorkouts(getAllIds());
        }

        updateAllWorkoutsView();

        mAdapter.notifyDataSetChanged();
    }

    public void setClubId(long clubId) {
        mClubId = clubId;
    }

    /**
     * Inner rather than static so allSelected can read the fragment's filter. A group is created
     * only when a workout is added, so items is never empty after loading.
     */
    private class WorkoutGroup {
        public String type;
        public List<Workout> items = new ArrayList<>();
        public int sortOrder;
        Set<String> ids = new HashSet<>();

        WorkoutGroup(String type, int sortOrder) {
            this.type = type;
            this.sortOrder = sortOrder;
        }

        /**
         * True when the filter holds every id of this group; ids from other groups do not affect
         * the result.
         */
        boolean allSelected() {
            return mFilter.getWorkouts().containsAll(ids);
        }

        void populateIds() {
            for (Workout workout : items) {
                ids.add(workout.getId());
            }
        }
    }

    /**
     * Caches the bound views of a recycled row through the row's tag.
     */
    static class WorkoutViewHolder {
        @BindView(R.id.checkView)
        CheckedTextView checkView;
        @BindView(R.id.colorLine)
        View colorLine;

        WorkoutViewHolder(View v) {
            ButterKnife.bind(this, v);
        }
    }

    /**
     * Each group shows one leading "all" row followed by its workouts, so child position n maps to
     * items[n - 1] and position 0 has no workout.
     */
    private class WorkoutAdapter extends BaseExpandableListAdapter {

        private Drawable mExpandedIndicator;
        private Drawable mCollapsedIndicator;

        WorkoutAdapter() {
            mExpandedIndicator = ViewUtils.getTintedDrawable(getActivity(), R.drawable.expandable_item_indicator_expanded, ThemeUtils.hintColor(getActivity()));
            mCollapsedIndicator = ViewUtils.getTintedDrawable(getActivity(), R.drawable.expandable_item_indicator_collapsed, ThemeUtils.hintColor(getActivity()));
        }

        @Override
        public int getGroupCount() {
            return mGroups.size();
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            // One extra child for the "all" row: a group with 3 workouts reports 4 children.
            return getGroup(groupPosition).items.size() + 1;
        }

        @Override
        public WorkoutGroup getGroup(int groupPosition) {
            return mGroups.get(groupPosition);
        }

        @Override
        public Workout getChild(int groupPosition, int childPosition) {
            // Returns null for position 0, so callers check childPosition > 0 before using the
            // result.
            return childPosition > 0 ? getGroup(groupPosition).items.get(childPosition - 1) : null;
        }

        @Override
        public long getGroupId(int groupPosition) {
            // Ids are plain positions, so they shift whenever groups are rebuilt or reordered;
            // hasStableIds reports false accordingly.
            return groupPosition;
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return childPosition;
        }

        @Override
        public boolean hasStableIds() {
            return false;
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
            WorkoutGroup group = getGroup(groupPosition);
            // A recycled view is reused as-is, on the basis that expandable_group inflates to a
            // TextView.
            TextView text = (TextView) convertView;

            if (text == null) {
                text = (TextView) LayoutInflater.from(getActivity()).inflate(R.layout.expandable_group, parent, false);
            }

            text.setText(group.type);
            // The arrow sits on the right and is chosen from the expanded state, standing in for
            // the indicator removed in onActivityCreated.
            text.setCompoundDrawablesWithIntrinsicBounds(null, null, isExpanded ? mExpandedIndicator : mCollapsedIndicator, null);

            return text;
        }

        @Override
        public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
            WorkoutViewHolder holder;

            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_workout_filter, parent, false);
                holder = new WorkoutViewHolder(convertView);
                convertView.setTag(holder);
                // Clears the background only once, when the row is first inflated.
                holder.checkView.setBackgroundResource(0);

                // The colour line is hidden for good on rows built while the franchise settings
                // report no colouring.
                if (!mFranchiseSettings.getFranchise().isColored()) {
                    holder.colorLine.setVisibility(View.GONE);
                }
            } else {
                holder = (WorkoutViewHolder) convertView.getTag();
            }

            // The check is recomputed from the filter on every bind, so recycled rows never keep a
            // stale state.
            if (childPosition > 0) {
                Workout workout = getChild(groupPosition, childPosition);
                holder.checkView.setText(workout.getTitle());
                boolean isChecked = mFilter.getWorkouts().contains(workout.getId());
                holder.checkView.setChecked(isChecked);
                holder.colorLine.setBackgroundColor(workout.getColor());
            } else {
                holder.checkView.setText(R.string.schedule_filter_all);
                holder.checkView.setChecked(getGroup(groupPosition).allSelected());
                // Colour 0 is transparent, so the "all" row shows no colour line.
                holder.colorLine.setBackgroundColor(0);
            }

            return convertView;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return true;
        }
    }
}
