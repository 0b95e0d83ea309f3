/*
 * Lists trainers, optionally for a single club, and opens a trainer's details when a row is
 * tapped. The club id comes from arguments set by getInstance. When it is positive, a
 * non-selectable header shows the club title and the presenter also loads the club. Each resume
 * shows the loading state and asks the presenter for trainers. onTrainersLoaded then fills the
 * adapter and switches to the "empty" or "main" state. The EventBus registration spans onCreate to
 * onDestroy, so filter changes trigger a reload for the fragment's whole life.
 */
package com.elsanor.mobifitnessdemo.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.elsanor.mobifitnessdemo.R;
import com.elsanor.mobifitnessdemo.activity.BaseMvpFragment;
import com.elsanor.mobifitnessdemo.activity.TrainerDetailsActivity;
import com.elsanor.mobifitnessdemo.application.GlideApp;
import com.elsanor.mobifitnessdemo.database.Club;
import com.elsanor.mobifitnessdemo.database.Trainer;
import com.elsanor.mobifitnessdemo.event.TrainerFilterChangedEvent;
import com.elsanor.mobifitnessdemo.utils.ViewStateSwitcher;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class TrainerListFragment extends BaseMvpFragment<TrainerListPresenter> {

    private static final String PARAM_CLUB_ID = "club_id";

    /**
     * A club id of zero or less means no club header and no club load.
     */
    public static Fragment getInstance(long clubId){
        Bundle bundle = new Bundle();
        bundle.putLong(PARAM_CLUB_ID, clubId);
        Fragment fragment = new TrainerListFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @BindView(R.id.listView)
    ListView mListView;
    private TrainerListAdapter mAdapter;
    private ViewStateSwitcher mViewStateSwitcher;
    private TextView mHeader;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with no parent, so the ListView supplies the header's layout params when it is
        // added. A fresh header is made for each new view.
        mHeader = (TextView) inflater.inflate(R.layout.item_trainer_list_header, null);

        return inflater.inflate(R.layout.fragment_trainer_list, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The header is added with null data and isSelectable false, so it never yields a trainer
        // on click.
        if (getClubId() > 0) {
            mListView.addHeaderView(mHeader, null, false);
        }
    }

    @Override
    protected TrainerListPresenter createPresenter() {
        // The presenter keeps this id and uses it for both the trainer query and the club lookup.
        return new TrainerListPresenter(getClubId());
    }

    private long getClubId() {
        // Relies on arguments set by getInstance. A missing key reads as 0.
        return getArguments().getLong(PARAM_CLUB_ID);
    }

    @Override
    @SuppressLint("NewApi")
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mAdapter = new TrainerListAdapter();
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener((parent, view, position, id) -> {
            // Uses the list's own position lookup because the header shifts adapter positions by
            // one. The header row returns null, hence the check.
            Trainer item = (Trainer) mListView.getItemAtPosition(position);
            if (item == null) {
                return;
            }
            String trainerId = item.getId();
            startActivity(new Intent(getActivity(), TrainerDetailsActivity.class).putExtras(TrainerDetailsActivity.getIntentExtras(getArguments().getLong(PARAM_CLUB_ID), trainerId)));
        });
        // The switcher wraps the list with loading and empty states. The "empty" state used later
        // comes from addEmptyStateViewToSwitcher.
        mViewStateSwitcher = ViewStateSwitcher.createStandardSwitcher(getActivity(), mListView, true);
        ViewStateSwitcher.addEmptyStateViewToSwitcher(mViewStateSwitcher, getActivity());
        attachToPresenter();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The loading state shows on every resume until onTrainersLoaded swaps in "main" or
        // "empty".
        mViewStateSwitcher.switchToLoading(false);
        getPresenter().loadData();
    }

    public void onTrainersLoaded(List<Trainer> items) {
        mAdapter.setItems(items);
        // Asks the activity to rebuild its options menu now that the data has changed.
        getActivity().invalidateOptionsMenu();
        mViewStateSwitcher.switchToState(items.isEmpty() ? "empty" : "main", true);
    }

    /**
     * The filter changed, so the trainers are reloaded for the same club id.
     */
    public void onEventMainThread(TrainerFilterChangedEvent event) {
        getPresenter().loadData();
    }

    public void onClubLoaded(Club item) {
        mHeader.setText(item.getTitle());
    }

    /**
     * Caches a row's bound views. It is stored in the row's tag so recycled rows skip a second
     * binding.
     */
    static class ViewHolder {

        @BindView(R.id.photo)
        ImageView photo;
        @BindView(R.id.name)
        TextView name;
        @BindView(R.id.desc)
        TextView desc;

        public ViewHolder(View view) {
            ButterKnife.bind(this, view);
        }
    }

    private class TrainerListAdapter extends BaseAdapter {

        private final List<Trainer> mItems = new ArrayList<>();
        /**
         * Read in setItems, so it stays 0 until the first data arrives. Rows exist only after that
         * point.
         */
        private int avatarSize = 0;

        public void setItems(List<Trainer> trainers) {
            avatarSize = getResources().getDimensionPixelSize(R.dimen.list_avatar_size);
            mItems.clear();
            mItems.addAll(trainers);
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return mItems.size();
        }

        @Override
        public Object getItem(int position) {
            return mItems.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The row index doubles as the item id. Trainers carry string ids that do not fit this
            // long.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // A new row is inflated and bound only when the ListView has no recycled view to
            // reuse.
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_trainer_preview, parent, false);
                holder = new ViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            Trainer item = mItems.get(position);
            holder.name.setText(item.getName());
            holder.desc.setText(item.getShortDescription());
            if (!TextUtils.isEmpty(item.getCoverPhotoUrl())){
                // The photo is loaded at the avatar size, cropped to a circle and faded in.
                GlideApp.with(holder.photo)
                    .load(item.getCoverPhotoUrl())
                    .override(avatarSize, avatarSize)
                    .circleCrop()
                    .transition(DrawableTransitionOptions.withCrossFade())
                    .into(holder.photo);
            }else{
                // Clearing cancels any pending load and removes the old image, so a recycled row
                // does not show the previous trainer's photo.
                GlideApp.with(holder.photo).clear(holder.photo);
                holder.photo.setImageDrawable(null);
            }
            return convertView;
        }
    }
}
