/*
 * Shows the user's PointsHistory entries, each with a comment, a formatted date and credits, below
 * a titled subheader. A view-state switcher moves between loading, main, empty and error states.
 * onCreate builds the switcher, adds the header before setting the adapter, and then attaches to
 * the presenter. Each onResume starts a load, and the presenter calls back either onHistoryLoaded
 * or onHistoryLoadFailure.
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

import com.elsanor.mobifitnessdemo.R;
import com.elsanor.mobifitnessdemo.database.PointsHistory;
import com.elsanor.mobifitnessdemo.utils.ViewStateSwitcher;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class PointsHistoryActivity extends BaseMvpActivity<PointsHistoryPresenter> {
	@Override
	protected PointsHistoryPresenter createPresenter() {
		return new PointsHistoryPresenter();
	}

	@BindView(R.id.listView)
	ListView mListView;

	private ViewStateSwitcher mViewStateSwitcher;
	private HistoryAdapter mAdapter;

	@Override
	@SuppressLint({"MissingSuperCall"})
	protected void onCreate(Bundle savedInstanceState) {
		// The next line uses mListView, so this base overload must leave it bound.
		super.onCreate(savedInstanceState, R.layout.activity_points_history, "none", true);

		mViewStateSwitcher = ViewStateSwitcher.createStandardSwitcher(this, mListView, true);
		ViewStateSwitcher.addEmptyStateViewToSwitcher(mViewStateSwitcher, this);
		// Retrying from the error view forces the loading state to show.
		ViewStateSwitcher.addStandardErrorView(mViewStateSwitcher, () -> loadData(true));

		mAdapter = new HistoryAdapter(this);

		// The header must be added before setAdapter so that ListView counts it as the first row.
		addHeader();
		mListView.setAdapter(mAdapter);

		attachToPresenter();
	}

	public void addHeader() {
		View headerView = getLayoutInflater().inflate(R.layout.list_subheader, mListView, false);
		((TextView) headerView.findViewById(R.id.title)).setText(R.string.points_history_subheader);
		mListView.addHeaderView(headerView, null, false);
	}

	@Override
	public void onResume() {
		super.onResume();

		// Data is reloaded on each resume; the loading state is not forced.
		loadData(false);
	}

	private void loadData(boolean force) {
		mViewStateSwitcher.switchToLoading(force);

		getPresenter().loadData();
	}

	void onHistoryLoaded(List<PointsHistory> pointsHistory) {
		mAdapter.setItems(pointsHistory);
		// An empty result shows the "empty" state; anything else shows "main".
		mViewStateSwitcher.switchToState(pointsHistory.isEmpty() ? "empty" : "main", true);
	}

	public void onHistoryLoadFailure() {
		mViewStateSwitcher.switchToError(true);
	}


	/**
	 * The adapter is static, so it holds no reference to the activity beyond the context it is
	 * given.
	 */
	private static class HistoryAdapter extends ArrayAdapter<PointsHistory> {
		private HistoryAdapter(Context context) {
			super(context, 0, new ArrayList<>());
			// With notification off, setItems redraws the list once after clear and addAll,
			// instead of after each.
			setNotifyOnChange(false);
		}

		public void setItems(List<PointsHistory> items) {
			clear();
			addAll(items);
			notifyDataSetChanged();
		}

		@Override
		public boolean isEnabled(int position) {
			// Every row is disabled, so the list is display-only.
			return false;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;

			PointsHistory item = getItem(position);

			if (convertView == null) {
				convertView = LayoutInflater.from(parent.getContext())
						.inflate(R.layout.item_points_history, parent, false);
				holder = new ViewHolder(convertView);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// A null item leaves a recycled row showing whatever it showed before.
			if (item != null) {
				holder.title.setText(item.getComment());
				// The date uses medium style in the default locale; getDate() is passed to Date as
				// milliseconds since the epoch.
				DateFormat df = DateFormat.getDateInstance(DateFormat.MEDIUM);
				holder.date.setText(df.format(new Date(item.getDate())));
				holder.points.setText(String.valueOf(item.getCredits()));
			}

			return convertView;
		}
	}

	/**
	 * The holder is cached in each row's tag, so its views are looked up only once.
	 */
	static class ViewHolder {
		@BindView(R.id.points)
		TextView points;

		@BindView(R.id.date)
		TextView date;

		@BindView(R.id.title)
		TextView title;

		public ViewHolder(View view) {
			ButterKnife.bind(this, view);
		}
	}
}
