/*
 * Lists notifications from the server. On each resume it shows the loading state and asks the
 * presenter to load; onDataLoaded then fills the adapter and switches to the "empty" or "main"
 * state. Rows cannot be selected, and news rows get a button that opens NewsDetailsActivity.
 */
package com.elsanor.mobifitnessdemo.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.text.util.LinkifyCompat;
import android.text.util.Linkify;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.elsanor.mobifitnessdemo.R;
import com.elsanor.mobifitnessdemo.database.UserNotificationModel;
import com.elsanor.mobifitnessdemo.database.fieldtype.NotificationType;
import com.elsanor.mobifitnessdemo.utils.ViewStateSwitcher;
import com.elsanor.mobifitnessdemo.views.AppTextView;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class NotificationsActivity extends BaseMvpActivity<NotificationsPresenter> {

    @BindView(R.id.listView)
    ListView mListView;

    private NotificationsAdapter mAdapter;
    /**
     * Switches between the list, the loading view and the empty view.
     */
    private ViewStateSwitcher mViewStateSwitcher;

    @Override
    protected NotificationsPresenter createPresenter() {
        return new NotificationsPresenter();
    }

    @Override
    @SuppressLint("MissingSuperCall")
    protected void onCreate(Bundle savedInstanceState) {
        //noinspection ConstantConditions
        super.onCreate(savedInstanceState, R.layout.activity_notifications, "notifications", true);
        // Runs after the super call because it needs the bound mListView.
        mViewStateSwitcher = ViewStateSwitcher.createStandardSwitcher(this, mListView, true);
        ViewStateSwitcher.addEmptyStateViewToSwitcher(mViewStateSwitcher, this).setText(R.string.notifications_list_empty);
        mAdapter = new NotificationsAdapter(this);
        mListView.setAdapter(mAdapter);
        attachToPresenter();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads on every resume, including a return from a news detail screen.
        mViewStateSwitcher.switchToLoading(false);
        getPresenter().loadData();
    }

    void onDataLoaded(List<UserNotificationModel> notifications) {
        mAdapter.setItems(notifications);
        // These state names must match the ones the switcher registers; an empty list selects
        // "empty".
        mViewStateSwitcher.switchToState(notifications.isEmpty() ? "empty" : "main", true);
    }

    private class NotificationsAdapter extends ArrayAdapter<UserNotificationModel> {

        private NotificationsAdapter(Context context) {
            // Resource id 0 is unused because getView inflates its own layout. Auto-notify is off
            // so clear and addAll in setItems cause one notifyDataSetChanged instead of several.
            super(context, 0, new ArrayList<>());
            setNotifyOnChange(false);
        }

        public void setItems(List<UserNotificationModel> items) {
            clear();
            addAll(items);
            notifyDataSetChanged();
        }

        @Override
        public boolean isEnabled(int position) {
            // No row is selectable; only the read-more button reacts.
            return false;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            UserNotificationModel notificationModel = getItem(position);

            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_notification, parent, false);
                holder = new ViewHolder(convertView);
                // Points is hidden once, when the view is created, and nothing shows it again, so
                // recycled rows stay hidden.
                holder.points.setVisibility(View.GONE);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            holder.title.setText(notificationModel != null ? notificationModel.getMessage() : null);
            // Links are found in the text just set, so this must follow setText on every bind.
            LinkifyCompat.addLinks(holder.title, Linkify.ALL);
            DateFormat dateFormat = DateFormat.getDateInstance(DateFormat.MEDIUM);
            // getDate is passed to Date(long), so it is read as epoch milliseconds.
            holder.date.setText(notificationModel != null ? dateFormat.format(new Date(notificationModel.getDate())) : null);
            if (notificationModel != null && notificationModel.getType() == NotificationType.NEWS) {
                holder.readMoreButton.setVisibility(View.VISIBLE);
                // The listener is replaced on each bind so a recycled row opens its own news item.
                holder.readMoreButton.setOnClickListener(v -> getContext().startActivity(NewsDetailsActivity.createIntent(getContext(), notificationModel.getNewsId())));
            } else {
                holder.readMoreButton.setVisibility(View.GONE);
            }
            return convertView;
        }
    }

    /**
     * Static, so holders keep no reference to the activity.
     */
    static class ViewHolder {
        @BindView(R.id.date)
        TextView date;
        @BindView(R.id.points)
        TextView points;
        @BindView(R.id.title)
        TextView title;
        @BindView(R.id.readMoreButton)
        View readMoreButton;

        public ViewHolder(View v) {
            ButterKnife.bind(this, v);
            title.setLinkTextColor(AppTextView.DEFAULT_LINK_COLOR);
        }
    }
}
