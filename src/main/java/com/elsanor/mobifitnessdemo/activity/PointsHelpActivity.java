/*
 * Shows a list of PointsInfo entries, one row per entry with its credits and comment, below a
 * fixed header. A view-state switcher moves the screen between loading, main, empty and error
 * states. onCreate builds the switcher around the list, adds the header before setting the
 * adapter, and then attaches to the presenter. Each onResume starts a load, and the presenter
 * calls back either onDataLoaded or onDataLoadFailure.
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
import com.elsanor.mobifitnessdemo.database.PointsInfo;
import com.elsanor.mobifitnessdemo.utils.ViewStateSwitcher;

import java.util.ArrayList;
import java.util.List;

public class PointsHelpActivity extends BaseMvpActivity<PointsHelpPresenter> {
	@Override
	protected PointsHelpPresenter createPresenter() {
		return new PointsHelpPresenter();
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

		// The header is added before setAdapter, so ListView wraps the adapter to count the header
		// at position 0.
		addHeader();
		mListView.setAdapter(mAdapter);

		attachToPresenter();
	}

	public void addHeader() {
		View headerView = getLayoutInflater().inflate(R.layout.points_help_header, mListView, false);
		// Passing false makes the header unselectable, so it does not react to taps.
		mListView.addHeaderView(headerView, null, false);
	}

	@Override
	public void onResume() {
		super.onResume();

		// Data is reloaded on every resume, not only on the first create; the loading state is not
		// forced here.
		loadData(false);
	}

	private void loadData(boolean force) {
		mViewStateSwitcher.switchToLoading(force);

		getPresenter().loadData();
	}

	void onDataLoaded(List<PointsInfo> pointsHistory) {
		mAdapter.setItems(pointsHistory);
		// An empty list shows the "empty" state; any other result shows the "main" state with the
		// list.
		mViewStateSwitcher.switchToState(pointsHistory.isEmpty() ? "empty" : "main", true);
	}

	public void onDataLoadFailure() {
		mViewStateSwitcher.switchToError(true);
	}


	/**
	 * Automatic notification is off, so clear and addAll do not each redraw the list; setItems
	 * sends a single notifyDataSetChanged once both are done.
	 */
	private class HistoryAdapter extends ArrayAdapter<PointsInfo> {
		private HistoryAdapter(Context context) {
			super(context, 0, new ArrayList<>());
			setNotifyOnChange(false);
		}

		public void setItems(List<PointsInfo> items) {
			clear();
			addAll(items);
			notifyDataSetChanged();
		}

		@Override
		public boolean isEnabled(int position) {
			// Every row is disabled, so rows are display-only and do not respond to clicks.
			return false;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;

			PointsInfo item = getItem(position);

			// New rows are inflated once and their holder is stored in the tag; recycled rows
			// reuse that holder without another lookup.
			if (convertView == null) {
				convertView = LayoutInflater.from(parent.getContext())
						.inflate(R.layout.item_points_help, parent, false);
				holder = new ViewHolder(convertView);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// A null item writes null into both fields, so a recycled row does not keep its old
			// text.
			holder.points.setText(item != null ? String.valueOf(item.getCredits()) : null);
			holder.action.setText(item != null ? item.getComment() : null);

			return convertView;
		}
	}

	static class ViewHolder {
		@BindView(R.id.points)
		TextView points;

		@BindView(R.id.action)
		TextView action;

		public ViewHolder(View view) {
			ButterKnife.bind(this, view);
		}
	}
}
