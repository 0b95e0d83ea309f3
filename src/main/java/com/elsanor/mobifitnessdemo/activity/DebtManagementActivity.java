/*
 * Shows the user's debts in a pull-to-refresh list and lets them mark debts, pay one or all marked
 * debts and top up a deposit balance, handing every action to DebtManagementPresenter. The
 * presenter reports back through onDataLoaded, onDataChanged, onError and the success callbacks;
 * the two data callbacks store the model in mData and refresh the adapter. DebtListAdapter reads
 * mData directly, and when balance replenishment is enabled it puts a summary row at position 0
 * and shifts every item index by one, which each holder undoes itself. The summary holder
 * publishes its pay button in mPayDebtsButton so later data updates can enable or disable it.
 */
package com.elsanor.mobifitnessdemo.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.OnClick;
import butterknife.Optional;

import com.elsanor.mobifitnessdemo.R;
import com.elsanor.mobifitnessdemo.api.models.ColorSettings;
import com.elsanor.mobifitnessdemo.api.services.ClubService;
import com.elsanor.mobifitnessdemo.dialogs.PromptDialogFragment;
import com.elsanor.mobifitnessdemo.dialogs.ReplenishmentDialogFragment;
import com.elsanor.mobifitnessdemo.logic.DepositLogic;
import com.elsanor.mobifitnessdemo.mvp.view.model.DebtManagementDataModel;
import com.elsanor.mobifitnessdemo.utils.LogHelper;
import com.elsanor.mobifitnessdemo.utils.Prefs;
import com.elsanor.mobifitnessdemo.utils.TimeUtils;
import com.elsanor.mobifitnessdemo.utils.Utils;
import com.elsanor.mobifitnessdemo.utils.ViewStateSwitcher;
import com.elsanor.mobifitnessdemo.utils.ViewUtils;
import com.elsanor.mobifitnessdemo.views.AppImageView;
import com.elsanor.mobifitnessdemo.views.AppTextView;
import com.elsanor.mobifitnessdemo.views.SimpleRecyclerViewHolder;

public class DebtManagementActivity extends BaseMvpActivity<DebtManagementPresenter> implements PromptDialogFragment.PromptDialogListener {
	private static final String TAG = "DebtManagement";
	/**
	 * Request code given to the replenish amount dialog and checked in onPromptDialogPositive, so
	 * answers from other prompt dialogs are ignored.
	 */
	private static final int DIALOG_ENTER_REPLENISH_AMOUNT = 11;
	/**
	 * View types returned by getItemViewType and switched on in onCreateViewHolder.
	 */
	private static final int ITEM_HEADER_SUMMARY_VIEW = 0;
	private static final int ITEM_HEADER_VIEW = 1;
	private static final int ITEM_DEPT_RECORD_VIEW = 2;

	public static Intent createIntent(Context context) {
		return new Intent(context, DebtManagementActivity.class);
	}

	@BindView(R.id.list) RecyclerView mRecyclerView;
	@BindView(R.id.swipeRefreshLayout) SwipeRefreshLayout mSwipeRefreshLayout;
	private ViewStateSwitcher mViewStateSwitcher;
	private DebtManagementDataModel mData;
	private DebtListAdapter mAdapter;
	/**
	 * The summary row's action button, set by HeaderViewHolder's constructor; null until that row
	 * has been created.
	 */
	private View mPayDebtsButton;

	@Override
	protected DebtManagementPresenter createPresenter() {
		return new DebtManagementPresenter();
	}

	/**
	 * The base class's four-argument onCreate is called instead of onCreate(Bundle), which the
	 * lint check would otherwise flag.
	 */
	@SuppressLint("MissingSuperCall")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState, R.layout.activity_debt_list, "none", false);

		mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
		mRecyclerView.setNestedScrollingEnabled(false);
		mRecyclerView.requestFocus();

		mViewStateSwitcher = ViewStateSwitcher.createStandardSwitcher(getActivity(), findViewById(R.id.swipeRefreshLayout), true);
		// Retrying from the error view goes through loadData(true) so the loading state is shown,
		// while a pull to refresh calls the presenter directly and shows the layout's own spinner.
		ViewStateSwitcher.addStandardErrorView(mViewStateSwitcher, () -> loadData(true));
		ViewStateSwitcher.addEmptyStateViewToSwitcher(mViewStateSwitcher, this);

		ColorSettings colorSettings = Prefs.getColorSettings();
		mSwipeRefreshLayout.setColorSchemeColors(colorSettings.getAccentColor());
		mSwipeRefreshLayout.setBackgroundColor(colorSettings.getWindowBackgroundColor());
		mSwipeRefreshLayout.setOnRefreshListener(() -> getPresenter().loadData());

		attachToPresenter();
	}

	@Override
	protected void loadDataOnResume() {
		super.loadDataOnResume();
		// Pull to refresh stays off until a first result has arrived; before that the loading
		// state covers the screen.
		mSwipeRefreshLayout.setEnabled(mData != null);

		if (mData == null) {
			mViewStateSwitcher.switchToLoading(false);
		}
		getPresenter().loadData();
	}

	private void loadData(boolean progress) {
		mViewStateSwitcher.switchToLoading(progress);
		getPresenter().loadData();
	}

	/**
	 * A null model shows the empty state and returns without enabling refresh. The first non-null
	 * model creates and attaches the adapter, later ones refresh it, and an empty info list
	 * additionally sets RESULT_OK before finishing.
	 */
	public void onDataLoaded(DebtManagementDataModel data) {
		mData = data;
		if (mData == null) {
			mViewStateSwitcher.switchToEmpty(true);
			return;
		} else if (mAdapter == null) {
			mAdapter = new DebtListAdapter();
			mRecyclerView.setAdapter(mAdapter);
		} else if (!mData.getInfoList().isEmpty()) { // an emptied debt list closes the activity straight away
			mAdapter.notifyDataSetChanged();
		} else {
			mAdapter.notifyDataSetChanged();
			setResult(Activity.RESULT_OK);
			finish();
		}

		// The pay button is enabled only for a positive summary, so a summary of 0 leaves it
		// disabled; before the summary row exists there is no button to update.
		if (mPayDebtsButton != null) {
			mPayDebtsButton.setEnabled(mData.getPayingDebtSummary() > 0);
		}

		mSwipeRefreshLayout.setEnabled(true);
		mViewStateSwitcher.switchToMain(true);
	}

	@Override
	public void onError(Throwable error) {
		super.onError(error);
		mSwipeRefreshLayout.setRefreshing(false);
		// Data already on screen is kept after a failed refresh; only a failed first load switches
		// to the error view and disables pull to refresh.
		if (mData == null) {
			mSwipeRefreshLayout.setEnabled(false);
			mViewStateSwitcher.switchToError(true);
		}
	}

	/**
	 * The deposit id is stored in the presenter before the dialog opens, because the amount
	 * entered later reaches replenishBalance without it.
	 */
	private void replenishBalance(String depositId) {
		getPresenter().setSelectedDepositId(depositId);
		new ReplenishmentDialogFragment.ReplenishmentDialogBuilder(getActivity())
				.setRequestCode(DIALOG_ENTER_REPLENISH_AMOUNT)
				.setMessage(R.string.enter_replenish_amount)
				.setPositiveButtonText(R.string.replenish)
				.setNegativeButtonText(R.string.cancel)
				.build()
				.show(getSupportFragmentManager(), null);
	}

	@Override
	public void onPromptDialogPositive(int requestCode, String response, Bundle additionalData) {
		if (requestCode == DIALOG_ENTER_REPLENISH_AMOUNT) {
			// An empty answer is sent as 0; otherwise the text is parsed, e.g. "150.5" becomes
			// 150.5f.
			float amount = TextUtils.isEmpty(response) ? 0 : Float.parseFloat(response);
			getPresenter().replenishBalance(amount);
		}
	}

	@Override
	public void onReplenishBalanceSuccess() {
		showSnackbar(R.string.purchase_snackbar_success);
		// Clearing mData makes getItemCount return 0, so the old rows disappear while the loading
		// state shows until the delayed reload delivers fresh data to onDataLoaded.
		mViewStateSwitcher.switchToLoading(true);
		mData = null;
		mAdapter.notifyDataSetChanged();

		// Reload the data after a short delay
		new Handler().postDelayed(() ->getPresenter().loadData(), 2000);
	}

	public void onPayDebtsSuccess() {
		showSnackbar(R.string.debit_for_debts_success_message);
	}

	public void onCantPayForDebt(float price) {
		Toast.makeText(
			this,
			getString(R.string.debit_no_money_for_debt_message, Utils.getHumanReadablePrice(price)),
			Toast.LENGTH_SHORT
		).show();
	}

	/**
	 * Applies an updated model in place and keeps the current view state; it relies on mAdapter
	 * having been created by an earlier onDataLoaded.
	 */
	public void onDataChanged(DebtManagementDataModel data) {
		mData = data;
		if (mPayDebtsButton != null) {
			mPayDebtsButton.setEnabled(mData.getPayingDebtSummary() > 0);
		}
		mAdapter.notifyDataSetChanged();
	}

	// ----------------------------------- Recycler View Holders -----------------------------------

	private class DebtListAdapter extends RecyclerView.Adapter {

		/**
		 * Checks the model item at index pos, not an adapter position. When replenishment is
		 * disabled the && stops before the list lookup, so no item counts as a header and a
		 * negative index is never read.
		 */
		private boolean isHeaderItem(int pos) {
			boolean isHeader = ClubService.isBalanceReplenishmentEnabled() && mData.getItemList().get(pos).getType().equals(DebtManagementDataModel.DebtListItemType.HEADER);
			LogHelper.w(TAG, "pos=" + pos + " header=" + isHeader);
			return isHeader;
		}

		@Override
		public int getItemViewType(int pos) {
			int type;
			// Example with replenishment on and items [HEADER, record, record]: position 0 is the
			// summary, position 1 checks item 0 and becomes a deposit header, position 2 checks
			// item 1 and becomes a record. With replenishment off, every position is a record.
			if (pos == 0 && ClubService.isBalanceReplenishmentEnabled()) {
				type = ITEM_HEADER_SUMMARY_VIEW;
			} else if (isHeaderItem(pos - 1)) {
				type = ITEM_HEADER_VIEW;
			} else {
				type = ITEM_DEPT_RECORD_VIEW;
			}
			LogHelper.w(TAG, "pos=" + pos + " type=" + type);
			return type;
		}

		@Override
		public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			LogHelper.w(TAG, "viewType on create View " + viewType);
			if (viewType == ITEM_HEADER_SUMMARY_VIEW) {
				return new HeaderViewHolder(LayoutInflater.from(parent.getContext())
						.inflate(R.layout.item_summary_with_action, parent, false));
			}
			if (viewType == ITEM_HEADER_VIEW) {
				return new DebtDepositHolder(LayoutInflater.from(parent.getContext())
						.inflate(R.layout.item_debt_management_deposit_header, parent, false));
			}
			// Record rows use one of two layouts depending on the replenishment setting, which is
			// why their holder treats the check box and purchase views as optional.
			return new DebtRecordHolder(LayoutInflater.from(parent.getContext()).inflate(
					ClubService.isBalanceReplenishmentEnabled() ? R.layout.item_debt_management_debt_deposit
							: R.layout.item_debt_management_debt_deposit_simple,
					parent, false));
		}

		@Override
		public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
			((SimpleRecyclerViewHolder) holder).applyData(position);
		}

		@Override
		public int getItemCount() {
			// One extra row for the summary when replenishment is enabled, e.g. 3 items give 4
			// rows; no rows at all while mData is null.
			return mData == null ? 0 : (ClubService.isBalanceReplenishmentEnabled() ? mData.getItemList().size() + 1 : mData.getItemList().size());
		}
	}

	class DebtDepositHolder extends SimpleRecyclerViewHolder {
		@BindView(R.id.debt_deposit_balance) TextView balance;
		@BindView(R.id.debt_deposit_title) TextView title;
		@BindView(R.id.debt_deposit_replenish) View replenish;

		public DebtDepositHolder(View itemView) {
			super(itemView);
		}

		@OnClick(R.id.debt_deposit_replenish)
		public void replenish(View view) {
			// The tag holds the deposit id stored by applyData, so the click acts on whichever
			// deposit the recycled row currently shows.
			replenishBalance((String) view.getTag());
		}

		@Override
		public void applyData(int position) {
			// Steps back past the summary row when it is present; the item at that index must be a
			// DepositDebtInfo or the cast throws.
			DebtManagementDataModel.DepositDebtInfo data = (DebtManagementDataModel.DepositDebtInfo) mData.getItemList().get(ClubService.isBalanceReplenishmentEnabled() ? position - 1 : position);

			balance.setText(Utils.getHumanReadablePrice(data.getDeposit().getBalance()));
			title.setText(data.getDeposit().getName());

			replenish.setTag(data.getDeposit().getId());
		}
	}

	class DebtRecordHolder extends SimpleRecyclerViewHolder {
		@BindView(R.id.cost) AppTextView cost;
		@BindView(R.id.title) TextView title;
		@BindView(R.id.dateTime) TextView time;
		@BindView(R.id.checkbox) CheckBox checkBox;
		@BindView(R.id.disabled_shadow) View shadow;
		/**
		 * Ids of the debt currently shown, refreshed in applyData and read by the click handlers,
		 * since holders are reused across rows.
		 */
		String depositId;
		String debtId;

		public DebtRecordHolder(View itemView) {
			super(itemView);
			cost.setTextColor(ViewUtils.getColor(DebtManagementActivity.this, R.color.negative));
			// With replenishment on, a tap anywhere on the row is handled like a tap on the check
			// box.
			if (ClubService.isBalanceReplenishmentEnabled()) {
				itemView.setOnClickListener(this::onCheckClick);
			}
		}

		@OnClick(R.id.checkbox)@Optional
		public void onCheckClick(View view) {
			// An invisible shadow means paying is allowed. The result of toggleDebt is compared
			// with the check box, and when they differ and the click came from the row, the box is
			// flipped to match. Example: row tapped, box unchecked, toggleDebt returns true, so
			// the box becomes checked.
			if (shadow.getVisibility() == View.INVISIBLE) {
				if (checkBox.isChecked() != getPresenter().toggleDebt(depositId, debtId)
						// In case the click target IS the check box itself, double toggling is unwanted
						&& (R.id.checkbox != view.getId())) {
					checkBox.setChecked(!checkBox.isChecked());
				}
			} else {
				// When paying is not allowed the presenter is still told, but the check box is
				// left as it is.
				getPresenter().toggleDebt(depositId, debtId);
			}
		}

		@OnClick(R.id.purchase)@Optional
		public void onPurchaseSingleDebt() {
			// The deposit must be selected first, because payForDebt receives only the debt id.
			getPresenter().setSelectedDepositId(depositId);
			getPresenter().payForDebt(debtId);
		}

		@Override
		public void applyData(int position) {
			// Same shift as in the other holders, skipping the summary row.
			if (ClubService.isBalanceReplenishmentEnabled()) {
				position--;
			}
			LogHelper.i(TAG, "pos=" + position + " data = " + mData.getItemList().get(position).toString());
			DebtManagementDataModel.DebtRecord data = (DebtManagementDataModel.DebtRecord) mData.getItemList().get(position);
			debtId = data.getId();
			depositId = data.getDepositId();
			cost.setText(Utils.getHumanReadablePrice(data.getCost()));
			title.setText(data.getTitle());
			time.setText(DepositLogic.getTimeFromDate(TimeUtils.getDateTimeFromDateString(data.getTime())));
			if (checkBox != null) {
				// The widget is changed only when its state differs from the model, so rebinding
				// the same data leaves it alone.
				if (checkBox.isChecked() != data.isPayingDebt()) {
					checkBox.setChecked(data.isPayingDebt());
				}
				if (checkBox.isEnabled() != data.isPayAllowed()) {
					checkBox.setEnabled(data.isPayAllowed());
				}
			}
			if (shadow != null) {
				// The shadow covers rows that may not be paid, which also sends onCheckClick down
				// its not-allowed branch.
				shadow.setVisibility(data.isPayAllowed() ? View.INVISIBLE : View.VISIBLE);
			}
		}
	}

	class HeaderViewHolder extends SimpleRecyclerViewHolder {

		@BindView(R.id.summary_icon) AppImageView debtIcon;
		@BindView(R.id.summary_title) TextView debtSize;
		@BindView(R.id.summary_subtitle) TextView debtDescription;
		@BindView(R.id.summary_action) TextView action;

		/**
		 * Registers its button as the activity's pay button. It starts disabled and is enabled
		 * once bound to, or updated with, data with a positive summary.
		 */
		HeaderViewHolder(View itemView) {
			super(itemView);
			debtIcon.setImageResource(R.drawable.ic_shopping_cart_black_24dp);
			debtDescription.setText(R.string.selected_debt_summary);
			action.setText(R.string.account_balance_debt_pay);
			action.setEnabled(false);
			mPayDebtsButton = action;
		}

		@Override
		public void applyData(int position) {
			// The summary goes through the price formatter, which takes a float, and the button is
			// enabled only for a positive total.
			debtSize.setText(Utils.getHumanReadablePrice((float) mData.getPayingDebtSummary()));
			action.setEnabled(mData.getPayingDebtSummary() > 0);
		}

		@OnClick(R.id.summary_action)
		public void payDebt() {
			getPresenter().formAndPayDebts();
		}

	}
}
