/*
 * Shows a checkable list of a club's trainers for editing a shared ScheduleFilter, under a header
 * that holds a day-interval filter and an all-trainers switch. The host must call setFilter and
 * setClubId before the activity is created, because building the header and requesting trainers
 * read those fields. The presenter delivers trainers to onTrainersLoaded, which refills mItems,
 * the adapter's backing list. Taps on rows or on the switch change the filter directly, and then
 * the rows and switch are redrawn from it, so the filter holds all check state.
 */
package com.elsanor.mobifitnessdemo.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;
import android.widget.ListView;

import butterknife.BindView;

import com.elsanor.mobifitnessdemo.R;
import com.elsanor.mobifitnessdemo.activity.BaseMvpFragment;
import com.elsanor.mobifitnessdemo.api.models.ScheduleFilter;
import com.elsanor.mobifitnessdemo.database.Trainer;
import com.elsanor.mobifitnessdemo.utils.LogHelper;
import com.elsanor.mobifitnessdemo.utils.SpellingResHelper;
import com.elsanor.mobifitnessdemo.utils.ViewUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

public class ScheduleFilterByTrainerFragment
        extends BaseMvpFragment<ScheduleFilterByTrainerPresenter> {

    @BindView(R.id.listView)
    ListView mListView;
    private TrainersAdapter mAdapter;
    private CheckedTextView mAllTrainers;
    private ScheduleFilter mFilter;
    private long mClubId;
    /**
     * Backing list for the adapter; it is refilled in place so the adapter keeps reading the same
     * instance.
     */
    private final List<Trainer> mItems = new ArrayList<>();
    private DayIntervalFilterController mDayIntervalController;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_schedule_filter_by_trainer, container, false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The header is added before the adapter is set, because older ListView versions reject
        // addHeaderView after setAdapter.
        addHeader();
        mAdapter = new TrainersAdapter();
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener((parent, view, position, id) -> {
            LogHelper.i("-tag-", "onItemClick " + position);
            // getItemAtPosition accounts for the header row, so position 1 maps to mItems.get(0).
            Trainer trainer = (Trainer) mListView.getItemAtPosition(position);
            mFilter.toggleTrainer(trainer.getId());
            mAdapter.notifyDataSetChanged();
            // One toggle can change whether all trainers are selected, for example when the last
            // unchecked trainer is checked, so the switch is re-evaluated.
            updateAllTrainersView();
        });

        attachToPresenter();
        // mClubId is still 0 here if setClubId was never called.
        getPresenter().loadTrainers(mClubId);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mDayIntervalController.destroy();
    }

    public void setFilter(ScheduleFilter filter) {
        mFilter = filter;
    }

    private void addHeader() {
        ViewGroup header = (ViewGroup) LayoutInflater.from(getActivity())
                .inflate(R.layout.filter_header, mListView, false);

        mDayIntervalController = new DayIntervalFilterController(header, mFilter);
        // Passing false makes the header unselectable, so taps on it never reach the item click
        // listener.
        mListView.addHeaderView(header, null, false);

        mAllTrainers = (CheckedTextView) LayoutInflater.from(getActivity())
                .inflate(R.layout.item_filter, header, false);
        ViewUtils.setLeftPadding(mAllTrainers,
                getResources().getDimensionPixelSize(R.dimen.list_icon_left_margin));
        ViewUtils.setRightPadding(mAllTrainers,
                getResources().getDimensionPixelSize(R.dimen.list_content_right_margin));
        mAllTrainers.setText(SpellingResHelper.getString(R.string.schedule_filter_all_trainers));
        header.addView(mAllTrainers);
        mAllTrainers.setOnClickListener(view -> {
            // The switch's new checked state decides the action: checked selects every loaded
            // trainer id, and unchecked clears the selection.
            mAllTrainers.toggle();
            if (!mAllTrainers.isChecked()) {
                mFilter.clearTrainers();
            } else {
                mFilter.setTrainers(getAllIds());
            }

            mAdapter.notifyDataSetChanged();
        });

        updateAllTrainersView();
    }

    private void updateAllTrainersView() {
        mAllTrainers.setChecked(mFilter.containsAllTrainers());
    }

    @Override
    protected ScheduleFilterByTrainerPresenter createPresenter() {
        return new ScheduleFilterByTrainerPresenter();
    }

    void onTrainersLoaded(List<Trainer> trainers) {
        // The count lets the filter judge whether its selection covers all trainers.
        mFilter.setTrainerCount(trainers.size());
        // Clearing first makes a repeated delivery replace the list instead of appending
        // duplicates.
        mItems.clear();
        mItems.addAll(trainers);
        // A filter with no type chosen yet starts with every loaded trainer selected.
        if (mFilter.getCurrentType() == ScheduleFilter.Type.NONE) {
            mFilter.setTrainers(getAllIds());
        }
        mAdapter.notifyDataSetChanged();
        updateAllTrainersView();
    }

    private HashSet<String> getAllIds() {
        // Duplicate trainer ids collapse into one entry.
        HashSet<String> s = new HashSet<>();
        for (Trainer trainer : mItems) {
            s.add(trainer.getId());
        }
        return s;
    }

    public void setClubId(long clubId) {
        mClubId = clubId;
    }

    private class TrainersAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return mItems.size();
        }

        @Override
        public Trainer getItem(int position) {
            return mItems.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position serves as the id.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Trainer item = getItem(position);
            CheckedTextView root = (CheckedTextView) convertView;

            if (convertView == null) {
                root = (CheckedTextView) LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.item_filter, parent, false);
                // The background is cleared only when a row is inflated; recycled rows already
                // have it cleared.
                root.setBackgroundResource(0);
            }

            root.setText(item.getName());
            // Check state is read from the filter on every bind, so a recycled row never shows a
            // stale check.
            root.setChecked(mFilter.containsTrainer(item.getId()));

            return root;
        }
    }
}
