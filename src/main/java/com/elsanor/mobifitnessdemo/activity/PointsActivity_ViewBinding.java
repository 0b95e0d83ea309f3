/*
 * Binds the points screen's views and click handlers to a PointsActivity, and releases them again.
 * The constructor looks up each required view in the source tree and assigns it to the activity's
 * fields. For five buttons it also installs a debouncing click listener that forwards to an
 * activity method. Those button views are kept in this binding's own fields so unbind can detach
 * their listeners. unbind may run only once: it clears the activity's fields, removes the
 * listeners, and then lets the base binding release its own views.
 */
package com.elsanor.mobifitnessdemo.activity;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.elsanor.mobifitnessdemo.R;
import com.elsanor.mobifitnessdemo.views.PointsRingView;
import com.elsanor.mobifitnessdemo.views.StarsView;

public class PointsActivity_ViewBinding extends BaseActivity_ViewBinding {
	/**
	 * Set for the life of the binding; unbind sets it back to null, and that null is what marks
	 * the binding as cleared.
	 */
	private PointsActivity target;

	/**
	 * The button views are held here rather than read back from the activity, because two of them
	 * (pointsInfo and history) have no activity field at all.
	 */
	private View exchangePointsButtonView;
	private View withdrawAllPointsButtonView;
	private View getPointsButtonView;
	private View pointsInfoButtonView;
	private View historyButtonView;

	public PointsActivity_ViewBinding(PointsActivity target) {
		// The window's decor view is the root of the whole activity layout, so every id lookup
		// searches the full screen.
		this(target, target.getWindow()
					  .getDecorView());
	}

	public PointsActivity_ViewBinding(final PointsActivity target, View source) {
		// The base binding binds its own views from the same source before this class binds any of
		// its views.
		super(target, source);

		this.target = target;

		View view;
		// Each required lookup throws an exception naming the field if the id is missing from the
		// inflated layout, so construction fails as soon as a layout lacks any of these ids.
		target.statusesFrame = Utils.findRequiredView(source, R.id.statusesFrame, "field 'statusesFrame'");
		target.simpleUserName = Utils.findRequiredViewAsType(source, R.id.simpleUserName, "field 'simpleUserName'", TextView.class);
		target.mPointsRing = Utils.findRequiredViewAsType(source, R.id.pointsRing, "field 'mPointsRing'", PointsRingView.class);
		target.mTotalPoints = Utils.findRequiredViewAsType(source, R.id.totalPoints, "field 'mTotalPoints'", TextView.class);
		target.mTotalPointsText = Utils.findRequiredViewAsType(source, R.id.totalPointsText, "field 'mTotalPointsText'", TextView.class);
		target.mUserName = Utils.findRequiredViewAsType(source, R.id.userName, "field 'mUserName'", TextView.class);
		target.mStatus = Utils.findRequiredViewAsType(source, R.id.status, "field 'mStatus'", TextView.class);
		target.mPointsToNextStatus = Utils.findRequiredViewAsType(source, R.id.pointsToNextStatus, "field 'mPointsToNextStatus'", TextView.class);
		target.mStarsView = Utils.findRequiredViewAsType(source, R.id.starsView, "field 'mStarsView'", StarsView.class);
		target.mCurrentPoints = Utils.findRequiredViewAsType(source, R.id.currentPoints, "field 'mCurrentPoints'", TextView.class);
		target.mCurrentPointsText = Utils.findRequiredViewAsType(source, R.id.currentPointsText, "field 'mCurrentPointsText'", TextView.class);
		target.mWithdrawAllPointsText = Utils.findRequiredViewAsType(source, R.id.withdrawAllPointsText, "field 'mWithdrawAllPointsText'", TextView.class);
		// One lookup serves two uses: the view is cast for the field and is also used for the
		// click listener.
		view = Utils.findRequiredView(source, R.id.exchangePointsButton, "field 'mExchangePointsButton' and method 'onExchangePointsClicked'");
		target.mExchangePointsButton = Utils.castView(view, R.id.exchangePointsButton, "field 'mExchangePointsButton'", Button.class);
		exchangePointsButtonView = view;
		// The debouncing listener filters out rapid repeated clicks before they reach the activity
		// method.
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View v) {
				target.onExchangePointsClicked();
			}
		});
		view = Utils.findRequiredView(source, R.id.withdrawAllPointsButton, "field 'mWithdrawAllPointsButton' and method 'onWithdrawAllPointsClicked'");
		target.mWithdrawAllPointsButton = Utils.castView(view, R.id.withdrawAllPointsButton, "field 'mWithdrawAllPointsButton'", Button.class);
		withdrawAllPointsButtonView = view;
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View v) {
				target.onWithdrawAllPointsClicked();
			}
		});
		target.mLoyaltySavingModeText = Utils.findRequiredViewAsType(source, R.id.loyaltySavingMode, "field 'mLoyaltySavingModeText'", TextView.class);
		view = Utils.findRequiredView(source, R.id.getPointsButton, "field 'mGetPointsButton' and method 'onGetPointsClicked'");
		target.mGetPointsButton = Utils.castView(view, R.id.getPointsButton, "field 'mGetPointsButton'", Button.class);
		getPointsButtonView = view;
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View v) {
				target.onGetPointsClicked();
			}
		});
		// This button is bound only for its click method; the activity keeps no field for it.
		view = Utils.findRequiredView(source, R.id.pointsInfoButton, "method 'onPointsInfoClicked'");
		pointsInfoButtonView = view;
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View v) {
				target.onPointsInfoClicked();
			}
		});
		view = Utils.findRequiredView(source, R.id.historyButton, "method 'onHistoryClicked'");
		historyButtonView = view;
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View v) {
				target.onHistoryClicked();
			}
		});
	}

	@Override
	public void unbind() {
		PointsActivity target = this.target;
		// A second unbind throws instead of nulling things twice.
		if (target == null) throw new IllegalStateException("Bindings already cleared.");
		// The field is cleared first, so any later call sees the binding as already released.
		this.target = null;

		target.statusesFrame = null;
		target.simpleUserName = null;
		target.mPointsRing = null;
		target.mTotalPoints = null;
		target.mTotalPointsText = null;
		target.mUserName = null;
		target.mStatus = null;
		target.mPointsToNextStatus = null;
		target.mStarsView = null;
		target.mCurrentPoints = null;
		target.mCurrentPointsText = null;
		target.mWithdrawAllPointsText = null;
		target.mExchangePointsButton = null;
		target.mWithdrawAllPointsButton = null;
		target.mLoyaltySavingModeText = null;
		target.mGetPointsButton = null;

		// Removing each listener drops the anonymous listener objects, and with them their
		// captured reference to the activity.
		exchangePointsButtonView.setOnClickListener(null);
		exchangePointsButtonView = null;
		withdrawAllPointsButtonView.setOnClickListener(null);
		withdrawAllPointsButtonView = null;
		getPointsButtonView.setOnClickListener(null);
		getPointsButtonView = null;
		pointsInfoButtonView.setOnClickListener(null);
		pointsInfoButtonView = null;
		historyButtonView.setOnClickListener(null);
		historyButtonView = null;

		// The base class releases its views last, after this subclass has released its own state.
		super.unbind();
	}
}
