/*
 * Lists clubs so the user can pick one and open its schedule. On every resume it shows a loading
 * state and asks ClubsSchedulePresenter for the clubs. The presenter calls onClubsLoaded, which
 * fills the adapter and switches to the empty or main state. The adapter reuses row views through
 * a ViewHolder stored as each row's tag.
 */
package com.elsanor.mobifitnessdemo.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnItemClick;

import com.elsanor.mobifitnessdemo.R;
import com.elsanor.mobifitnessdemo.database.Club;
import com.elsanor.mobifitnessdemo.utils.SpellingResHelper;
import com.elsanor.mobifitnessdemo.utils.ViewStateSwitcher;

import java.util.ArrayList;
import java.util.List;

public class ClubsScheduleActivity extends BaseMvpActivity<ClubsSchedulePresenter> {
    @BindView(R.id.listView)
    ListView mListView;

    private ClubsAdapter mAdapter;
    private ViewStateSwitcher mViewStateSwitcher;

    @SuppressLint("MissingSuperCall")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Calls a base-class onCreate overload with the layout and extra arguments instead of
        // super.onCreate(Bundle) directly, which is what the MissingSuperCall suppression covers;
        // mListView is used right after it.
        super.onCreate(savedInstanceState, R.layout.activity_clubs_schedule, "timetable", true);

        mAdapter = new ClubsAdapter(this);
        mListView.setAdapter(mAdapter);
        mListView.setItemsCanFocus(false);
        // The switcher moves between loading, the main list and the empty state added on the next
        // line.
        mViewStateSwitcher = ViewStateSwitcher.createStandardSwitcher(this, mListView, true);
        ViewStateSwitcher.addEmptyStateViewToSwitcher(mViewStateSwitcher, this);
        // Attaching last means presenter callbacks find the adapter and switcher already created.
        attachToPresenter();
    }

    @Override
    public String getActivityTitle() {
        String title = super.getActivityTitle();

        // Falls back to the built-in schedule title when the base class gives none.
        return title != null ? title : SpellingResHelper.getString(R.string.activity_title_clubs_schedule);
    }

    @OnItemClick(R.id.listView)
    public void onListItemClick(int position) {
        Club club = (Club) mListView.getItemAtPosition(position);
        // Passes the tapped club's id to ScheduleActivity's intent factory.
        startActivity(ScheduleActivity.getScheduleIntent(this, club.getId(), false));
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, not only on create, so coming back to the screen reloads the list.
        mViewStateSwitcher.switchToLoading(false);
        getPresenter().loadClubs();
    }

    @Override
    protected ClubsSchedulePresenter createPresenter() {
        return new ClubsSchedulePresenter();
    }

    public void onClubsLoaded(List<Club> clubs) {
        mAdapter.setItems(clubs);
        // An empty list shows the empty-state view instead of a blank list; clubs must not be null
        // here.
        mViewStateSwitcher.switchToState(clubs.isEmpty() ? "empty" : "main", true);
    }

    static class ViewHolder {
        @BindView(R.id.title)
        TextView title;
        @BindView(R.id.address)
        TextView address;

        public ViewHolder(View view) {
            ButterKnife.bind(this, view);
        }
    }

    private class ClubsAdapter extends ArrayAdapter<Club> {

        private ClubsAdapter(Context context) {
            super(context, 0, new ArrayList<>());
            // Notifications are off so setItems can clear and add without a redraw per step, then
            // notify once.
            setNotifyOnChange(false);
        }

        public void setItems(List<Club> items) {
            clear();
            addAll(items);
            notifyDataSetChanged();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Club item = getItem(position);
            ViewHolder holder;
            // Inflates and binds a row only when no recycled view is given; otherwise the holder
            // cached in the tag is reused.
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.item_clubs_schedule, parent, false);
                holder = new ViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.title.setText(item.getTitle());
            holder.address.setText(item.getAddress());

            return convertView;
        }
    }
}
