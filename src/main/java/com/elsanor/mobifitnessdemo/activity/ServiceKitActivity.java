/*
 * Shows one membership or service package as a list: a header row with status, dates, freeze,
 * activation, guest-visit and renew or buy controls, followed by one row per remaining service.
 * The presenter is built from the intent's id and membership flag. It loads the data and answers
 * through onDataLoaded or onError, and the result is held in mData, which the adapter and both
 * holder types read on every bind. Header buttons start flows through the presenter, dialogs or
 * other activities; the freeze and unfreeze success callbacks reload the data and show a snackbar.
 * mViewStateSwitcher moves the screen between the loading, error and main states.
 */
package com.elsanor.mobifitnessdemo.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.elsanor.mobifitnessdemo.R;
import com.elsanor.mobifitnessdemo.api.models.ColorSettings;
import com.elsanor.mobifitnessdemo.application.Config;
import com.elsanor.mobifitnessdemo.database.ActiveService;
import com.elsanor.mobifitnessdemo.dialogs.AlertDialogFragment;
import com.elsanor.mobifitnessdemo.dialogs.FreezeDialogFragment;
import com.elsanor.mobifitnessdemo.mvp.view.model.ServiceKitDataModel;
import com.elsanor.mobifitnessdemo.snackbar.Snackbar;
import com.elsanor.mobifitnessdemo.utils.Prefs;
import com.elsanor.mobifitnessdemo.utils.TimeUtils;
import com.elsanor.mobifitnessdemo.utils.Utils;
import com.elsanor.mobifitnessdemo.utils.ViewStateSwitcher;
import com.elsanor.mobifitnessdemo.utils.ViewUtils;
import com.elsanor.mobifitnessdemo.views.SimpleRecyclerViewHolder;

import org.joda.time.DateTime;
import org.joda.time.Days;

/**
 * Also receives positive-button results from AlertDialogFragment and the outcome of
 * FreezeDialogFragment.
 */
public class ServiceKitActivity extends BaseMvpActivity<ServiceKitPresenter> implements AlertDialogFragment.AlertDialogListener, FreezeDialogFragment.FreezeCallback {

    /**
     * Key for the membership flag. The item id travels under the literal "EXTRA_ID", and
     * getItemIdFromIntent must read it with that same key.
     */
    private static final String EXTRA_IS_MEMBERSHIP = "EXTRA_IS_MEMBERSHIP";
    private ViewStateSwitcher mViewStateSwitcher;
    @BindView(R.id.swipeRefreshLayout)
    SwipeRefreshLayout mSwipeRefreshLayout;
    @BindView(R.id.list)
    RecyclerView mRecyclerView;
    private ServiceKitAdapter mAdapter;
    /**
     * The last loaded model. It is null before the first result, after a null result, and after a
     * freeze or unfreeze succeeds; while it is null the adapter reports no rows.
     */
    private ServiceKitDataModel mData;

    /**
     * Builds the launch intent. isMembership decides the screen title, the presenter mode and
     * whether the header action renews or buys more.
     */
    public static Intent createIntent(Context context, String id, boolean isMembership) {
        return new Intent(context, ServiceKitActivity.class)
                .putExtra("EXTRA_ID", id)
                .putExtra(EXTRA_IS_MEMBERSHIP, isMembership);
    }

    @SuppressLint("MissingSuperCall")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Calls the base overload that takes the layout instead of onCreate(Bundle), which is why
        // the lint warning is suppressed. The bound views are used right after this call.
        super.onCreate(savedInstanceState, R.layout.activity_membership, "none", false);

        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mRecyclerView.setNestedScrollingEnabled(false);
        mRecyclerView.requestFocus();

        // The switcher wraps the swipe layout. Its error view retries through loadData(true),
        // which shows the loading state before asking the presenter again.
        mViewStateSwitcher = ViewStateSwitcher.createStandardSwitcher(getActivity(), findViewById(R.id.swipeRefreshLayout), true);
        ViewStateSwitcher.addStandardErrorView(mViewStateSwitcher, () -> {
            loadData(true);
        });

        // The stored colour settings tint the refresh spinner and set the list background.
        ColorSettings colorSettings = Prefs.getColorSettings();

        mSwipeRefreshLayout.setColorSchemeColors(colorSettings.getAccentColor());
        mSwipeRefreshLayout.setBackgroundColor(colorSettings.getWindowBackgroundColor());
        // Pull-to-refresh asks the presenter directly and does not switch to the loading view, so
        // the current content stays on screen.
        mSwipeRefreshLayout.setOnRefreshListener(() -> getPresenter().loadData());

        attachToPresenter();
    }

    @Override
    public String getActivityTitle() {

        // A title from the base class takes priority; only when it is null does the membership
        // flag choose between the two screen titles.
        String superTitle = super.getActivityTitle();

        if (superTitle == null) {
            return getIsMemberShipFromIntent()
                ? getString(R.string.membership_activity_title)
                : getString(R.string.service_package_activity_title);
        } else {
            return superTitle;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // REQUEST_CARD_ACTION_RENEW matches the renew screen started from serviceKitAction. Only a
        // successful result shows the rate dialog and snackbar; other codes go to the base class.
        if (requestCode == REQUEST_CARD_ACTION_RENEW) {
            if (resultCode == RESULT_OK) {
                getPresenter().showRateDialog();
                Snackbar.with(this).message(R.string.shared_successfully_message).show();
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * animate is passed through to the switcher's transition into the loading state.
     */
    private void loadData(boolean animate) {
        mViewStateSwitcher.switchToLoading(animate);
        getPresenter().loadData();
    }

    @Override
    protected ServiceKitPresenter createPresenter() {
        // The presenter is built from the intent extras, which are read by the two helpers below.
        return new ServiceKitPresenter(getItemIdFromIntent(), getIsMemberShipFromIntent());
    }

    /**
     * No intent or no extras counts as a membership. When extras exist but the key is missing,
     * getBoolean returns false, which means a package.
     */
    private boolean getIsMemberShipFromIntent() {
        return getIntent() == null || getIntent().getExtras() == null || getIntent().getExtras().getBoolean(EXTRA_IS_MEMBERSHIP);
    }

    private String getItemIdFromIntent() {
        // Null when there is no intent or no extras; the presenter then receives a null id.
        return getIntent() != null && getIntent().getExtras() != null ? getIntent().getExtras().getString("EXTRA_ID") : null;
    }

    @Override
    protected void loadDataOnResume() {
        // Refresh is enabled only once data exists. The full loading view appears only when
        // nothing has been loaded; later resumes reload quietly behind the current content.
        mSwipeRefreshLayout.setEnabled(mData != null);
        if (mData == null) {
            mViewStateSwitcher.switchToLoading(false);
        }
        getPresenter().loadData();
    }

    /**
     * Presenter callback. A null model shows the no-data error. Otherwise the adapter is created
     * for the first result and only notified afterwards, since getItemCount and the holders read
     * mData directly.
     */
    public void onDataLoaded(ServiceKitDataModel data) {
        mData = data;
        mSwipeRefreshLayout.setEnabled(mData != null);
        mSwipeRefreshLayout.setRefreshing(false);
        if (mData == null) {
            mViewStateSwitcher.setErrorText(getString(R.string.details_no_data_error_message));
            mViewStateSwitcher.switchToError(true);
        } else {
            if (mAdapter == null) {
                mAdapter = new ServiceKitAdapter();
                mRecyclerView.setAdapter(mAdapter);
            } else {
                mAdapter.notifyDataSetChanged();
            }

            mViewStateSwitcher.switchToMain(true);
        }
    }

    @Override
    public void onError(Throwable e) {
        super.onError(e);
        mSwipeRefreshLayout.setRefreshing(false);
        // When data is already shown, an error leaves it visible. Only without data is the error
        // view shown and refresh disabled.
        if (mData == null) {
            mSwipeRefreshLayout.setEnabled(false);
            mViewStateSwitcher.switchToError(true);
        }
    }

    private void startDefreeze() {
        // Whole days from the status start date to today at midnight. For example, a start at
        // midnight three days ago gives 3, and with a minimum of 7 days, 3 < 7 opens the
        // confirmation dialog.
        int daysFromFreeze = Days.daysBetween(mData.getStatusStartDate(), DateTime.now().withTime(0, 0, 0, 0)).getDays();
        // Lifting a freeze before the minimum days asks for confirmation first. DIALOG_CANCEL_FREEZE
        // routes the positive answer to cancelFreeze in onPositiveButtonClicked.
        if(daysFromFreeze < mData.getFreezeMinDays()) {
            new AlertDialogFragment.AlertDialogBuilder(this)
                    .setRequestCode(DIALOG_CANCEL_FREEZE)
                    .setMessage(getString(R.string.cancel_freeze_message_template,
                            Utils.getDays(this, daysFromFreeze),
                            Utils.getDays(this, mData.getFreezeMinDays())))
                    .setPositiveButtonText(R.string.ok)
                    .setNegativeButtonText(R.string.cancel)
                    .build()
                    .show(getSupportFragmentManager(), null);
        } else {
            // At or beyond the minimum, the freeze is lifted without asking.
            getPresenter().cancelFreeze();
        }
    }

    @Override
    public void onPositiveButtonClicked(int requestCode, Bundle data) {
        // Base handling runs first; only DIALOG_CANCEL_FREEZE is acted on here.
        super.onPositiveButtonClicked(requestCode, data);
        switch (requestCode) {
            case DIALOG_CANCEL_FREEZE:
                getPresenter().cancelFreeze();
                break;
        }
    }

    public void onCancelFreezeSuccess() {
        // Starts a reload behind the loading view, then clears mData and notifies the adapter so
        // the list is empty until onDataLoaded delivers new data. mAdapter must already exist,
        // which holds because the button is only reachable from a bound header.
        loadData(true);
        mData = null;
        mAdapter.notifyDataSetChanged();
        showSnackbar(R.string.on_lift_freeze_success);
    }

    private void startFreeze() {
        // The dialog receives the id, the minimum days and the days left; its outcome returns
        // through onFreezeFinishedWithResult.
        FreezeDialogFragment
                .newInstance(mData.getId(), mData.getFreezeMinDays(), mData.getFreezeLeft())
                .show(getSupportFragmentManager(), FreezeDialogFragment.class.getSimpleName());
    }

    public void onFreezeSuccess() {
        loadData(true);
        mData = null;
        mAdapter.notifyDataSetChanged();
        showSnackbar(R.string.on_freeze_success);
    }

    private void startActivate() {
        getPresenter().activate();
    }

    /**
     * Only shows a snackbar; the header keeps its current data until another load.
     */
    public void onActivateSuccess() {
        showSnackbar(R.string.service_is_activated);
    }

    private void openServiceKitHistory(String id, String title) {
        startActivity(VisitHistoryActivity.createIntent(this, id, title));
    }

    @Override
    public void onFreezeFinishedWithResult(boolean success) {
        // A freeze that did not succeed changes nothing on screen.
        if (success) {
            onFreezeSuccess();
        }
    }

    private void startGuestVisitHistory() {
        // Reads mData, which is non-null here because only a bound header row can trigger this.
        startActivity(GuestVisitHistoryActivity.createIntent(this, mData.getId()));
    }

    @Override
    protected boolean restartOnThemeChange() {
        return false;
    }

    /**
     * Row 0 is the header (view type 0), and rows 1 to n are the n remaining services (view type
     * 1).
     */
    private class ServiceKitAdapter extends RecyclerView.Adapter {

        @Override
        public SimpleRecyclerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Any non-zero view type produces a balance row.
            if (viewType == 0) {
                return new HeaderViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_service_kit_header, parent, false));
            } else {
                return new BalanceHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_service_kit_balance, parent, false));
            }
        }

        /**
         * Both holder types extend SimpleRecyclerViewHolder, so binding is a cast followed by
         * applyData with the adapter position.
         */
        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
            ((SimpleRecyclerViewHolder) viewHolder).applyData(position);
        }

        @Override
        public int getItemCount() {
            // The count is the number of services plus one for the header, or 0 while mData is
            // null. For example, three services give 4 rows, and position 2 shows the service at
            // index 1.
            return mData == null ? 0 : mData.getLeftServices().size() + 1;
        }

        @Override
        public int getItemViewType(int position) {
            return position == 0 ? 0 : 1;
        }
    }

    /**
     * The header row. Every apply step reads mData without a null check, which works because
     * getItemCount reports no rows while mData is null.
     */
    class HeaderViewHolder extends SimpleRecyclerViewHolder {

        @BindView(R.id.service_kit_title)
        TextView title;

        @BindView(R.id.service_kit_subtitle)
        TextView subTitle;

        @BindView(R.id.service_kit_subtitle2)
        TextView subTitle2;

        @BindView(R.id.freeze_frame)
        View freezeFrame;

        @BindView(R.id.guest_visit_frame)
        View guestVisitFrame;

        @BindView(R.id.freeze_title)
        TextView freezeTitle;

        @BindView(R.id.freeze_value)
        TextView freezeValue;

        @BindView(R.id.freeze_action)
        TextView freezeAction;

        @BindView(R.id.activate_frame)
        View activateFrame;

        @BindView(R.id.activate_action)
        TextView activateAction;

        @BindView(R.id.service_kit_action)
        TextView serviceKitAction;

        @BindView(R.id.status_image)
        ImageView serviceKitStatusIcon;

        @BindView(R.id.guest_visit)
        TextView guestVisitTitle;

        @BindView(R.id.guest_visit_remaining)
        TextView guestVisitValue;

        @BindView(R.id.remaining_services_header)
        TextView remainingServicesHeader;

        HeaderViewHolder(View itemView) {
            super(itemView);
        }

        @OnClick(R.id.guest_visit_frame)
        public void onGuestVisitClick() {
            startGuestVisitHistory();
        }

        @Override
        public void applyData(int position) {
            // Called on each bind; every step derives its views from the current mData.
            applyStatusIcon();
            applyTitle();
            applySubTitleOne();
            applySubTitleTwo();
            applyAction();

            applyFreeze();
            applyActivate();

            applyGuestVisit();
            applyRemainingServices();
        }

        private void applyStatusIcon() {
            // Uses the warning colour unless the status is positive.
            serviceKitStatusIcon.setColorFilter(!mData.isStatusPositive()
                ? Prefs.getColorSettings().getWarningColor()
                : Prefs.getColorSettings().getPositiveColor());
        }

        private void applyTitle() {
            title.setText(mData.getTitle());
        }

        private void applySubTitleOne() {
            // subTitle is shown only when getEndsWithinDays is non-null and negative. For example,
            // -2 shows it, while 0 or null hides it; the text is the same fixed string in every
            // case.
            boolean hasDaysLeft = mData.getEndsWithinDays() != null && mData.getEndsWithinDays() < 0;
            subTitle.setVisibility(hasDaysLeft ? View.VISIBLE : View.GONE);
            subTitle.setText(getString(R.string.service_kit_valid_days_none));
        }

        private void applySubTitleTwo() {
            // Hidden without a start date. Otherwise it shows the active-from text, followed by a
            // space and the extension-till text when an end date exists.
            if (mData.getStartDate() == null) {
                subTitle2.setVisibility(View.GONE);
            } else {
                subTitle2.setVisibility(View.VISIBLE);
                StringBuilder stringBuilder = new StringBuilder();
                stringBuilder.append(getString(R.string.service_kit_active_from_template, TimeUtils.getDayMonthYear(mData.getStartDate())));

                if (mData.getEndDate() != null) {
                    stringBuilder.append(" ");
                    stringBuilder.append(getString(R.string.service_kit_active_extension_till_template, TimeUtils.getDayMonthYear(mData.getEndDate())));
                }
                subTitle2.setText(stringBuilder.toString());
            }
        }

        private void applyAction() {
            // The button requires payments to be enabled in the franchise settings, and packages
            // then always show it. The label follows the membership flag.
            boolean paymentsEnabled = mFranchiseSettings.getFeatures().isPaymentsEnabled();
            // A membership is offered prolonging only within its last days (isProlongAvailable).
            boolean isShown = paymentsEnabled && (!getPresenter().isMembership() || mData.isProlongAvailable());
            serviceKitAction.setVisibility(isShown ? View.VISIBLE : View.GONE);
            serviceKitAction.setText(getPresenter().isMembership() ? R.string.membership_prolong_button : R.string.buy_more);
        }

        private void applyFreeze() {
            // Branches are checked in order: freezing allowed, currently frozen, a positive freeze
            // total (shown but disabled), else hidden. For example, not allowed, not frozen and a
            // total of 10 lands in the disabled branch.
            if (mData.isFreezeAllowed()) {
                applyFreezeAllowed();

            } else if (mData.getStatus().equals(ActiveService.ServiceStatus.FROZEN)) {
                applyFreezeByFrozen();

            } else if (mData.getFreezeTotal() != null && mData.getFreezeTotal() > 0) {
                applyFreezeByTotal();

            } else {
                applyFreezeInvisible();
            }
        }

        private void applyFreezeAllowed() {
            freezeTitle.setText(R.string.membership_freeze_title);
            freezeValue.setText(getString(R.string.membership_freeze_value_template, mData.getFreezeLeft(), Utils.getDays(ServiceKitActivity.this, mData.getFreezeTotal())));
            freezeAction.setText(R.string.membership_action_freeze);
            freezeAction.setTextColor(ViewUtils.getColor(ServiceKitActivity.this, R.color.negative));
            // Enabled while freeze days remain or a status end date exists. For example, 0 days
            // left and no end date disables it.
            freezeAction.setEnabled(mData.getFreezeLeft() > 0 || mData.getStatusEndDate() != null);
            freezeFrame.setVisibility(View.VISIBLE);
        }

        private void applyFreezeByFrozen() {
            // Frozen state: the title shows the freeze end date, plus the remaining-days line when
            // the total is positive. The action becomes unfreeze in the positive colour.
            String value = getString(R.string.membership_freeze_activated_title_template, TimeUtils.getDayMonthYear(mData.getStatusEndDate()));
            if (mData.getFreezeTotal() != null && mData.getFreezeTotal() > 0) {
                value += "\n" + getString(R.string.membership_freeze_title);
                freezeValue.setText(getString(R.string.membership_freeze_value_template, mData.getFreezeLeft(), Utils.getDays(ServiceKitActivity.this, mData.getFreezeTotal())));
                freezeValue.setVisibility(View.VISIBLE);
            } else {
                freezeValue.setVisibility(View.GONE);

            }
            freezeTitle.setText(value);
            freezeAction.setText(R.string.membership_action_unfreeze);
            freezeAction.setTextColor(Prefs.getColorSettings().getPositiveColor());
            freezeFrame.setVisibility(View.VISIBLE);
        }

        /**
         * Freeze days exist but freezing is not allowed now, so the action is shown disabled in
         * the disabled-button colour.
         */
        private void applyFreezeByTotal() {
            freezeTitle.setText(R.string.membership_freeze_title);
            freezeValue.setText(getString(R.string.membership_freeze_value_template, mData.getFreezeLeft(), Utils.getDays(ServiceKitActivity.this, mData.getFreezeTotal())));
            freezeAction.setText(R.string.membership_action_freeze);
            freezeAction.setTextColor(ViewUtils.getColor(ServiceKitActivity.this, R.color.button2_disabled));
            freezeAction.setEnabled(false);
            freezeFrame.setVisibility(View.VISIBLE);
        }

        private void applyFreezeInvisible() {
            freezeFrame.setVisibility(View.GONE);
        }

        private void applyActivate() {
            // The frame is shown only for NOT_ACTIVE. equals is called on the constant, so a null
            // status simply hides the frame.
            boolean enabled = ActiveService.ServiceStatus.NOT_ACTIVE.equals(mData.getStatus());
            activateAction.setTextColor(Prefs.getColorSettings().getPositiveColor());
            activateAction.setEnabled(enabled);
            activateFrame.setVisibility(enabled ? View.VISIBLE : View.GONE);
        }

        private void applyGuestVisit() {
            // The frame is shown when any guest visits were granted. With none left, the title
            // switches to the used-up text and the count is blank; for example, a total of 2 with
            // 0 left shows the frame with an empty value.
            boolean isShown = mData.getGuestVisitTotal() > 0;
            boolean guestVisitAvailable = mData.getGuestVisitLeft() > 0;
            int title = guestVisitAvailable ? R.string.membership_guest_visit : R.string.membership_guest_visit_gone;
            String value = guestVisitAvailable ? mData.getGuestVisitLeft() + "" : "";

            guestVisitTitle.setText(title);
            guestVisitValue.setText(value);
            guestVisitFrame.setVisibility(isShown ? View.VISIBLE : View.GONE);
        }

        private void applyRemainingServices() {
            // The section header appears only when balance rows follow it.
            boolean isShown = !mData.getLeftServices().isEmpty();
            remainingServicesHeader.setVisibility(isShown ? View.VISIBLE : View.GONE);
        }

        @OnClick(R.id.service_kit_action)
        void serviceKitAction() {
            if (getPresenter().isMembership()) {
                // Membership renewal comes back to onActivityResult with REQUEST_CARD_ACTION_RENEW. Packages open
                // the shopping list for the default club.
                startActivityForResult(new Intent(ServiceKitActivity.this, RenewCardActivity.class), REQUEST_CARD_ACTION_RENEW);
            } else {
                startShoppingListActivity(Prefs.getLong(R.string.pref_default_club_id));
            }
        }

        @OnClick(R.id.freeze_action)
        void freeze() {
            // A single button toggles: FROZEN starts the unfreeze path, and every other status
            // opens the freeze dialog.
            if (ActiveService.ServiceStatus.FROZEN.equals(mData.getStatus())) {
                startDefreeze();
            } else {
                startFreeze();
            }
        }

        @OnClick(R.id.activate_action)
        void activate() {
            // Acts only for NOT_ACTIVE, the same rule applyActivate uses to show the frame.
            if (ActiveService.ServiceStatus.NOT_ACTIVE.equals(mData.getStatus())) {
                startActivate();
            }
        }
    }

    /**
     * Row for one remaining service. Position p shows getLeftServices().get(p - 1), because row 0
     * is the header.
     */
    class BalanceHolder extends SimpleRecyclerViewHolder {

        @BindView(R.id.title)
        TextView title;

        @BindView(R.id.balance)
        TextView balance;

        BalanceHolder(final View itemView) {
            super(itemView);

            // Rows are clickable only when Config enables visit history. The click reads the
            // service id from the tag set in applyData and takes the title as currently displayed.
            if (Config.showVisitHistory()) {
                itemView.setOnClickListener(v -> openServiceKitHistory((String) v.getTag(), title.getText().toString()));
            }
        }

        public void applyData(int position) {
            ServiceKitDataModel.SingleServicePreview item = mData.getLeftServices().get(position - 1);
            title.setText(item.getTitle());
            // A null count shows an empty balance; otherwise the number is converted to text.
            balance.setText(item.getCount() == null ? "" : item.getCount() + "");
            itemView.setTag(item.getId());
        }

    }

}
