/*
 * Runs the booking dialog for a group or personal training as a small state machine. setStage
 * records the current stage and cross-fades the frame for that step, and the fade callbacks start
 * presenter work: reserve, debit or debt purchase. The presenter answers through the public on...
 * callbacks, which pick the next stage, while button clicks move between the question, SKU list
 * and details stages. The stage is kept across recreation through the saved-state bundle, and the
 * outcome, success or failure, is reported to the host activity through ReserveCallback.
 */
package com.elsanor.mobifitnessdemo.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.elsanor.mobifitnessdemo.R;
import com.elsanor.mobifitnessdemo.api.models.Customer;
import com.elsanor.mobifitnessdemo.api.services.ClubService;
import com.elsanor.mobifitnessdemo.database.Nomenclature;
import com.elsanor.mobifitnessdemo.database.Sku;
import com.elsanor.mobifitnessdemo.settings.AccountSettings;
import com.elsanor.mobifitnessdemo.settings.AccountSettingsService;
import com.elsanor.mobifitnessdemo.settings.FranchiseSettings;
import com.elsanor.mobifitnessdemo.settings.FranchiseSettingsService;
import com.elsanor.mobifitnessdemo.utils.LogHelper;
import com.elsanor.mobifitnessdemo.utils.SpellingResHelper;
import com.elsanor.mobifitnessdemo.utils.TimeUtils;
import com.elsanor.mobifitnessdemo.utils.Utils;
import com.elsanor.mobifitnessdemo.utils.ViewUtils;
import com.elsanor.mobifitnessdemo.views.SkuListView;

import java.util.List;
import java.util.Locale;

import org.joda.time.DateTime;

/**
 * createPresenter builds the ReservePresenter from the fragment arguments written by the two
 * factory methods below.
 */
public class ReserveDialogFragment extends BaseMvpDialogFragment<ReservePresenter> {

    /**
     * Stage codes are compared by value and their order matters: onCancel treats any stage at or
     * above STAGE_RESERVE_FINISHED as a completed booking. STAGE_NOT_SELECTED is only the value
     * before the first setStage call.
     */
    private final static int STAGE_NOT_SELECTED = -1;
    private final static int STAGE_INIT_RESERVE = 0;
    private final static int STAGE_SELECT_SKU = 1;
    private final static int STAGE_DETAILS_SKU = 2;
    private final static int STAGE_NEED_DEBIT = 3;
    private final static int STAGE_MAKE_DEBIT = 4;
    private final static int STAGE_NEED_REPLENISH = 5;
    private final static int STAGE_MAKE_REPLENISH = 6;
    private final static int STAGE_RESERVE_FINISHED = 7;
    private final static int STAGE_NOTIFY_ABOUT_CANCELLATION_CASE = 8;

    private static final String TAG = LogHelper.getTag(ReserveDialogFragment.class);
    private static final long DURATION_DEFAULT = 500L;

    /**
     * Argument keys. EXTRA_ID1 holds the group training id or the employee id, depending on
     * EXTRA_TYPE, and EXTRA_ID2 holds the customer id in both cases.
     */
    private static final String EXTRA_ID1 = "id1";
    private static final String EXTRA_ID2 = "id2";
    private static final String EXTRA_SLOT = "slot";
    private static final String EXTRA_TYPE = "type";
    private static final String EXTRA_CLUB_ID = "clubId";

    /**
     * ButterKnife binds these in onCreateDialog, and the show methods fade the frames in and out
     * so that one step of the flow is on screen at a time.
     */
    @BindView(R.id.dialog_reserve_question_frame) View mQuestionFrame;
    @BindView(R.id.dialog_reserve_finished_frame) View mFinishedFrame;
    @BindView(R.id.dialog_reserve_message_frame) View mMessageFrame;
    @BindView(R.id.dialog_reserve_sku_list_frame) View mSkuListFrame;
    @BindView(R.id.dialog_reserve_sku_list) SkuListView mSkuListView;
    @BindView(R.id.dialog_reserve_message) TextView mMessageTextView;
    @BindView(R.id.dialog_reserve_question) TextView mQuestionTextView;
    @BindView(R.id.reserve_confirmed_title) TextView mReserveConfirmedTitle;

    @BindView(R.id.dialog_reserve_sku_details_frame) View mSkuDetailsFrame;
    @BindView(R.id.skuTitle) TextView mSkuTitleView;
    @BindView(R.id.cost) TextView mCostView;
    @BindView(R.id.descriptionLabel) TextView mDescriptionLabelView;
    @BindView(R.id.description) TextView mDescriptionView;
    @BindView(R.id.restrictionLabel) TextView mRestrictionLabelView;
    @BindView(R.id.restriction) TextView mRestrictionView;
    /**
     * Read per club in onActivityCreated. When true, the user is asked before a debit or a
     * replenish; when false, those question stages are skipped.
     */
    private boolean mIsReplenishmentEnabled;

    /**
     * Current stage, written by setStage and saved in onSaveInstanceState under the key "stage".
     */
    private int mStage = STAGE_NOT_SELECTED;
    /**
     * The host activity, set in onAttach and cleared in onDetach, so every use checks for null
     * first.
     */
    private ReserveCallback mCallback;

    /**
     * Type 1 marks a group booking, and both createPresenter and onResume branch on it. No slot is
     * stored here, so only the group branch of createPresenter can read these arguments correctly.
     */
    public static ReserveDialogFragment reserveGroupTraining(String groupTrainingId, String customerId, long clubId) {
        Bundle arguments = new Bundle();
        arguments.putString(EXTRA_ID1, groupTrainingId);
        arguments.putString(EXTRA_ID2, customerId);
        arguments.putBoolean("PARAM_CANCELABLE", true);
        arguments.putLong(EXTRA_CLUB_ID, clubId);
        arguments.putInt(EXTRA_TYPE, 1);
        ReserveDialogFragment fragment = new ReserveDialogFragment();
        fragment.setArguments(arguments);
        return fragment;
    }

    /**
     * Type 0 marks a personal booking. The slot is stored as a server-format string and parsed
     * back with TimeUtils.fromServerDateTime in createPresenter.
     */
    public static ReserveDialogFragment reservePersonalTraining(String employeeId, String customerId, DateTime dateTime, long clubId) {
        Bundle arguments = new Bundle();
        arguments.putString(EXTRA_ID1, employeeId);
        arguments.putString(EXTRA_ID2, customerId);
        arguments.putString(EXTRA_SLOT, TimeUtils.toServerDateTime(dateTime));
        arguments.putBoolean("PARAM_CANCELABLE", true);
        arguments.putLong(EXTRA_CLUB_ID, clubId);
        arguments.putInt(EXTRA_TYPE, 0);
        ReserveDialogFragment fragment = new ReserveDialogFragment();
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // Fails fast, with a clear message, when the host activity does not implement
            // ReserveCallback.
            mCallback = (ReserveCallback) context;
        } catch (ClassCastException e) {
            throw new ClassCastException("Activity must implement ReserveCallback interface");
        }
    }

    @Override
    public void onDetach() {
        mCallback = null;
        super.onDetach();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Inflates with the builder's context so the views pick up the dialog's theme, and binds
        // the fields before the dialog is created, so every later stage method can use them.
        AlertDialog.Builder builder = buildDialog();
        LayoutInflater layoutInflater = LayoutInflater.from(builder.getContext());
        View dialogView = layoutInflater.inflate(R.layout.fragment_dialog_reserve, null);
        ButterKnife.bind(this, dialogView);
        builder.setView(dialogView);
        return builder.create();
    }

    // region Lifecycle

    @Override
    protected ReservePresenter createPresenter() {
        Bundle arguments = getArguments();
        // Any type other than 1 falls through to the personal branch, which parses EXTRA_SLOT.
        int type = arguments.getInt(EXTRA_TYPE);
        if (type == 1) {
            return ReservePresenter.reserveGroupTraining(arguments.getString(EXTRA_ID1), arguments.getString(EXTRA_ID2), arguments.getLong(EXTRA_CLUB_ID));
        }
        return ReservePresenter.reservePersonalTraining(arguments.getString(EXTRA_ID1), arguments.getString(EXTRA_ID2), TimeUtils.fromServerDateTime(arguments.getString(EXTRA_SLOT)), arguments.getLong(EXTRA_CLUB_ID));
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        LogHelper.i(TAG, "onActivityCreated " + mStage);
        mSkuListView.forceExpanding(true);

        mIsReplenishmentEnabled = ClubService.getInstance().isBalanceReplenishmentEnabled(getArguments().getLong(EXTRA_CLUB_ID));
        // Restores the saved stage after recreation, or starts at STAGE_INIT_RESERVE. Entering a
        // stage reruns its animation and any presenter call it starts, so restoring a stage such
        // as STAGE_MAKE_DEBIT sends the debit request again.
        setStage(savedInstanceState != null ? savedInstanceState.getInt("stage") : STAGE_INIT_RESERVE);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        LogHelper.i(TAG, "onSaveInstanceState " + mStage);
        outState.putInt("stage", mStage);
    }

    @Override
    public void onResume() {
        super.onResume();
        LogHelper.i(TAG, "onResume " + mStage);

        // Fills in the confirmation title whenever the cancellation notice may be shown. It
        // prefers the franchise's custom after-booking text for this booking type; otherwise it
        // builds a greeting that states the cancellation window in hours.
        if (shouldShowReserveCancellationInfo()) {
            FranchiseSettings franchiseSettings = FranchiseSettingsService.getInstance().getFranchiseSettingsFromCache();

            boolean isGroupReserve = getArguments().getInt(EXTRA_TYPE) == 1;

            String title;
            if (isGroupReserve && !TextUtils.isEmpty(franchiseSettings.getFranchise().getAfterGroupBookingText())) {
                title = franchiseSettings.getFranchise().getAfterGroupBookingText();
            } else if (!isGroupReserve && !TextUtils.isEmpty(franchiseSettings.getFranchise().getAfterPersonalBookingText())) {
                title = franchiseSettings.getFranchise().getAfterPersonalBookingText();
            } else {
                AccountSettings accountSettings = AccountSettingsService.getInstance().getSettingsFromCache();

                Customer.Gender gender = accountSettings.getCustomer().getGender();
                String name = accountSettings.getCustomer().getFirstName();
                Integer hours = isGroupReserve ? franchiseSettings.getFranchise().getReserveCancellation() : franchiseSettings.getFranchise().getReservePersonalCancellation();
                // A missing window becomes zero: a null hours value passes 0 to Utils.getHours.
                int hoursValue = hours == null ? 0 : hours;
                title = SpellingResHelper.getString(R.string.reserve_confirmed_dialog_title_template,
                        Utils.getUserAppeal(gender, name), Utils.getHours(getActivity(), hoursValue));
            }
            mReserveConfirmedTitle.setText(title);
        }
    }

    // endregion

    // region UI

    private void setStage(int stage) {
        LogHelper.i(TAG, "setStage was " + mStage + " will be " + stage);
        // Once detached, the call is dropped entirely: mStage keeps its old value and no view work
        // or presenter call starts.
        if (isDetached()) {
            return;
        }
        // mStage is updated before the show method runs, so each show method and its callbacks
        // already see the new stage.
        mStage = stage;
        // Stage codes without a case, such as STAGE_NOT_SELECTED, only update mStage.
        switch (stage) {
            case STAGE_INIT_RESERVE:
                showInitMessage();
                break;
            case STAGE_SELECT_SKU:
                showNomenclatures();
                break;
            case STAGE_DETAILS_SKU:
                showSkuDetails();
                break;
            case STAGE_NEED_DEBIT:
                showQuestionDebitForSku();
                break;
            case STAGE_MAKE_DEBIT:
                showDebitMessage();
                break;
            case STAGE_NEED_REPLENISH:
                showQuestionReplenish();
                break;
            case STAGE_MAKE_REPLENISH:
                showMakingReplenish();
                break;
            case STAGE_RESERVE_FINISHED:
                showReservedFinished();
                break;
            case STAGE_NOTIFY_ABOUT_CANCELLATION_CASE:
                showCancelReserveInfo();
                break;
        }
    }

    private void showInitMessage() {
        LogHelper.i(TAG, "showInitMessage " + mStage);
        if (mStage == STAGE_NOT_SELECTED) {
            mMessageTextView.setText(R.string.pre_entry_message_start_reserve);
            ViewUtils.showView(mMessageFrame, () -> getPresenter().reserve());
        } else {
            // Fades the message frame out before changing its text, so the old text does not
            // flash. The reserve request starts only after the fade-in completes.
            ViewUtils.hideView(mMessageFrame, view -> {
                mMessageTextView.setText(R.string.pre_entry_message_start_reserve);
                ViewUtils.showView(ReserveDialogFragment.this.mMessageFrame, () -> getPresenter().reserve());
            }, mMessageFrame);
        }
    }

    private void showNomenclatures() {
        LogHelper.i(TAG, "showNomenclatures " + mStage);
        // An alpha of 0 on the message frame means it has already faded out, so the details frame
        // is the one on screen, as when going back from details. The question frame is hidden too
        // before the SKU list fades in, which covers an abort from either question stage.
        View viewToHide = mMessageFrame.getAlpha() == 0 ? mSkuDetailsFrame : mMessageFrame;

        ViewUtils.hideView(viewToHide, view -> ViewUtils.hideView(mQuestionFrame, view1 -> ViewUtils.showView(mSkuListFrame, null), mSkuListFrame), mQuestionFrame);
    }

    private void showQuestionDebitForSku() {
        LogHelper.i(TAG, "showQuestionDebitForSku " + mStage);

        // The text is set only after the details frame fades out, from the price of the SKU chosen
        // in onSelectSku; the question frame passed last is what the callback shows.
        ViewUtils.hideView(mSkuDetailsFrame, view -> {
            mQuestionTextView.setText(getString(R.string.debit_question_debit_selected_sum,
                    Utils.getPossibleFreePrice(getPresenter().getSelectedSku().getPrice())));
            ViewUtils.showView(view, null);
        }, mQuestionFrame);
    }

    private void showDebitMessage() {
        LogHelper.i(TAG, "showDebitMessage " + mStage);
        // A debit starts either from the question frame, when confirmation was asked, or from the
        // details frame, when the question was skipped. The frame with alpha 0 is taken as already
        // gone, and the debit request is sent only after the message frame has faded in.
        View viewToHide = mQuestionFrame.getAlpha() == 0 ? mSkuDetailsFrame : mQuestionFrame;

        ViewUtils.hideView(viewToHide, view -> {
            mMessageTextView.setText(R.string.pre_entry_message_debiting);
            ViewUtils.showView(view, () -> getPresenter().debitForSelectedSku());
        }, mMessageFrame);
    }

    private void showQuestionReplenish() {
        LogHelper.i(TAG, "showQuestionReplenish " + mStage);
        ViewUtils.hideView(mMessageFrame, view -> {
            // Shows the presenter's debt size as a readable price inside the replenish question.
            mQuestionTextView.setText(getString(R.string.pre_entry_message_question_replenish,
                    Utils.getHumanReadablePrice(getPresenter().getDebtSize())));
            ViewUtils.showView(mQuestionFrame, null);
        }, mQuestionFrame);
    }

    private void showMakingReplenish() {
        LogHelper.i(TAG, "showMakingReplenish " + mStage);
        // Chooses the frame to hide the same way showDebitMessage does. The debt purchase starts
        // once the replenishing message is visible.
        View viewToHide = mQuestionFrame.getAlpha() == 0 ? mSkuDetailsFrame : mQuestionFrame;

        ViewUtils.hideView(viewToHide, view -> {
            mMessageTextView.setText(R.string.pre_entry_message_replenishing);
            ViewUtils.showView(view, () -> getPresenter().purchaseDebt());
        }, mMessageFrame);
    }

    private void showReservedFinished() {
        LogHelper.i(TAG, "showReservedFinished " + mStage);
        ViewUtils.hideView(mMessageFrame, view -> {
            // The fade-out can finish after the fragment has been removed, and getString would
            // then throw, so the step is skipped.
            if (!isAdded()) {
                return;
            }
            mMessageTextView.setText(getString(R.string.pre_entry_message_reserved));
            // Once the reserved text is visible, waits 250 ms and then either moves on to the
            // cancellation notice or closes the dialog with success.
            ViewUtils.showView(mMessageFrame, () -> new Handler().postDelayed(() -> {
                if (shouldShowReserveCancellationInfo()) {
                    ReserveDialogFragment.this.setStage(STAGE_NOTIFY_ABOUT_CANCELLATION_CASE);
                } else {
                    ReserveDialogFragment.this.dismissDialog();
                }
            }, 250));
        }, mMessageFrame);
    }

    private boolean shouldShowReserveCancellationInfo() {
        LogHelper.i(TAG, "shouldShowReserveCancellationInfo " + mStage);
        // True only for a positive group cancellation window: null or 0 hours gives false, 24
        // gives true.
        return mFranchiseSettings.getFranchise().getReserveCancellation() != null && mFranchiseSettings.getFranchise().getReserveCancellation() > 0;
    }

    private void dismissDialog() {
        LogHelper.i(TAG, "dismissDialog " + mStage);
        // Uses the state-loss variant because this can run from the delayed handler in
        // showReservedFinished after the activity has saved its state. The host is then told the
        // booking succeeded.
        dismissAllowingStateLoss();
        if (mCallback != null) {
            mCallback.onReserveDialogFinishWithResult(true);
        }
    }

    private void showCancelReserveInfo() {
        LogHelper.i(TAG, "showCancelReserveInfo " + mStage);
        // Fades out the message text and shows the finished frame, then sets the message and
        // question frames to GONE, which removes them from layout so only the finished frame takes
        // space.
        ViewUtils.hideView(mMessageTextView, view -> ViewUtils.showView(mFinishedFrame, () -> {
            mMessageFrame.setVisibility(View.GONE);
            mQuestionFrame.setVisibility(View.GONE);
        }), mMessageFrame);
    }

    @OnClick({R.id.dialog_reserve_continue, R.id.dialog_reserve_abort, R.id.dialog_reserve_finish, R.id.purchaseButton})
    public void onButtonClick(View v) {
        LogHelper.i(TAG, "onButtonClick " + mStage);
        if (mStage == STAGE_NOTIFY_ABOUT_CANCELLATION_CASE) {
            dismissDialog();
        } else if (mStage == STAGE_NEED_DEBIT) {
            if (v.getId() == R.id.dialog_reserve_continue) {
                setStage(STAGE_MAKE_DEBIT);
            } else {
                setStage(STAGE_SELECT_SKU);
            }
        } else if (mStage == STAGE_NEED_REPLENISH) {
            if (v.getId() == R.id.dialog_reserve_continue) {
                setStage(STAGE_MAKE_REPLENISH);
            } else {
                setStage(STAGE_SELECT_SKU);
            }
        } else if (mStage == STAGE_DETAILS_SKU) {
            LogHelper.i(TAG, "where going next");
            if (mIsReplenishmentEnabled) {
                setStage(STAGE_NEED_DEBIT);
            } else {
                setStage(STAGE_MAKE_DEBIT);
            }
        }
    }

    /**
     * Back press or outside touch reports failure to the host, unless the booking has already
     * gone through.
     */
    @Override
    public void onCancel(DialogInterface dialog) {
        LogHelper.i(TAG, "onCancel " + mStage);
        if (mCallback != null) {
            // For example, cancelling at STAGE_NOTIFY_ABOUT_CANCELLATION_CASE (8) reports true,
            // while cancelling during STAGE_MAKE_DEBIT (4) reports false.
            mCallback.onReserveDialogFinishWithResult(mStage >= STAGE_RESERVE_FINISHED);
        }
        super.onCancel(dialog);
    }

    // endregion

    // region Callbacks

    public void onReserveFailed() {
        // Closes the dialog and reports failure. onNomenclaturesLoaded also calls it when no SKUs
        // are offered.
        LogHelper.i(TAG, "onReserveFailed " + mStage);
        dismissAllowingStateLoss();
        if (mCallback != null) {
            mCallback.onReserveDialogFinishWithResult(false);
        }
    }

    public void onReserveResult(Boolean success) {
        LogHelper.i(TAG, "onReserveResult " + mStage + " result " + success);
        // A failed reservation is not final: it loads the nomenclatures so the user can buy a SKU,
        // and a later onDebitSuccess returns to STAGE_INIT_RESERVE to try the reservation again.
        if (success) {
            setStage(STAGE_RESERVE_FINISHED);
        } else {
            getPresenter().getNomenclaturesForActivity();
        }
    }

    public void onNomenclaturesLoaded(List<Nomenclature> nomenclatures) {
        LogHelper.i(TAG, "onNomenclaturesLoaded " + mStage);
        // The stage switches before the list is checked, so with a null or empty list the list
        // animation starts and the dialog is then dismissed with failure.
        setStage(STAGE_SELECT_SKU);
        if (nomenclatures != null && !nomenclatures.isEmpty()) {
            mSkuListView.setData(nomenclatures);
            // Each tap stores the SKU in the presenter and opens its details.
            mSkuListView.setSkuListListener(sku -> onSelectSku(sku));
        } else {
            onReserveFailed();
        }
    }

    private void onSelectSku(Sku sku) {
        LogHelper.i(TAG, "onSelectSku " + mStage);
        getPresenter().setSelectedSku(sku);
        setStage(STAGE_DETAILS_SKU);
    }

    // endregion

    @OnClick(R.id.hide_details)
    public void hideDetails() {
        // Goes back from the details to the SKU list without clearing the SKU selected in the
        // presenter.
        setStage(STAGE_SELECT_SKU);
    }

    private void showSkuDetails() {
        LogHelper.i(TAG, "onShowSkuDetails " + mStage);

        Sku selectedSku = getPresenter().getSelectedSku();

        mSkuTitleView.setText(selectedSku.getTitle());
        String costLabel = getString(R.string.cost);
        String costPrice = Utils.getPossibleFreePrice(selectedSku.getPrice());
        String cost = String.format(Locale.getDefault(), "%s: %s", costLabel, costPrice);
        mCostView.setText(cost);

        // An empty or null description hides both its label and its value and clears the text; the
        // restriction block below follows the same rule.
        boolean hasDescription = !TextUtils.isEmpty(selectedSku.getDescription());
        mDescriptionLabelView.setVisibility(hasDescription ? View.VISIBLE : View.GONE);
        mDescriptionView.setVisibility(hasDescription ? View.VISIBLE : View.GONE);
        mDescriptionView.setText(hasDescription ? selectedSku.getDescription() : null);

        boolean hasRestriction = !TextUtils.isEmpty(selectedSku.getRestriction());
        mRestrictionLabelView.setVisibility(hasRestriction ? View.VISIBLE : View.GONE);
        mRestrictionView.setVisibility(hasRestriction ? View.VISIBLE : View.GONE);
        mRestrictionView.setText(hasRestriction ? selectedSku.getRestriction() : null);

        ViewUtils.hideView(mSkuListFrame, view -> ViewUtils.showView(mSkuDetailsFrame, null), mSkuDetailsFrame);
    }

    public void onDebitSuccess() {
        LogHelper.i(TAG, "onDebitSuccess " + mStage);
        // After a successful debit, the reservation is tried again from the start.
        setStage(STAGE_INIT_RESERVE);
    }

    public void onNeedPurchase() {
        LogHelper.i(TAG, "onNeedPurchase " + mStage);
        // Asks before replenishing only when replenishment is enabled; otherwise it goes straight
        // to the debt purchase.
        if (mIsReplenishmentEnabled) {
            setStage(STAGE_NEED_REPLENISH);
        } else {
            setStage(STAGE_MAKE_REPLENISH);
        }
    }

    public void onPurchaseDebtFailed() {
        LogHelper.i(TAG, "onPurchaseDebtFailed " + mStage);
        // A failed debt purchase sends the user back to choose another SKU.
        setStage(STAGE_SELECT_SKU);
    }

    /**
     * Implemented by the host activity. The flag is true when the dialog closes after the reserved
     * stage and false when it is cancelled earlier or onReserveFailed runs.
     */
    public interface ReserveCallback {
        void onReserveDialogFinishWithResult(boolean success);
    }
}
