/*
 * Shows one SKU's title, cost, description and restriction from its fragment arguments, and turns
 * the purchase button into a confirm-and-pay flow driven by SkuDetailsPresenter. The presenter
 * calls back into the public ask, success and onPurchaseDebtResult methods. The two confirmation
 * dialogs return here through AlertDialogListener, and their request code decides which presenter
 * step runs next. A successful finish goes to the ShoppingFinishedListener given to
 * setFinishedListener; if none is set, the result is dropped. Show and dismiss share one progress
 * dialog, kept under a fixed tag in the child fragment manager.
 */
package com.elsanor.mobifitnessdemo.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.OnClick;

import com.elsanor.mobifitnessdemo.R;
import com.elsanor.mobifitnessdemo.activity.BaseMvpFragment;
import com.elsanor.mobifitnessdemo.api.ApiErrorType;
import com.elsanor.mobifitnessdemo.api.ApiException;
import com.elsanor.mobifitnessdemo.api.services.ClubService;
import com.elsanor.mobifitnessdemo.database.Sku;
import com.elsanor.mobifitnessdemo.dialogs.AlertDialogFragment;
import com.elsanor.mobifitnessdemo.dialogs.ProgressDialogFragment;
import com.elsanor.mobifitnessdemo.utils.Utils;

import java.io.Serializable;
import java.util.Locale;

/**
 * Fragment to show SKU details
 */
public class SkuDetailsFragment extends BaseMvpFragment<SkuDetailsPresenter> implements AlertDialogFragment.AlertDialogListener {

    /**
     * Argument keys are shared by newInstance, createPresenter, onViewCreated and the button
     * handler, so they must match across all four.
     */
    private static final String EXTRA_SKU = "sku";
    private static final String EXTRA_CLUB_ID = "club_id";
    private static final String EXTRA_ONLY_COMMIT = "EXTRA_ONLY_COMMIT";
    private static final String LOADING_DIALOG_TAG = "loading_dialog";

    /**
     * These request codes come back in onPositiveButtonClicked and are the only way to tell the
     * debit confirmation from the debt top-up confirmation, so they must stay distinct.
     */
    private static final int DIALOG_DEBIT = 7;
    protected static final int DIALOG_REPLENISH = 11;

    @BindView(R.id.skuTitle)
    TextView mSkuTitleView;

    @BindView(R.id.cost)
    TextView mCostView;

    @BindView(R.id.descriptionLabel)
    TextView mDescriptionLabelView;

    @BindView(R.id.description)
    TextView mDescriptionView;

    @BindView(R.id.restrictionLabel)
    TextView mRestrictionLabelView;

    @BindView(R.id.restriction)
    TextView mRestrictionView;

    /**
     * Receives the end result of the flow; while it is null, finishSuccess does nothing.
     */
    ShoppingFinishedListener mFinishedListener;

    /**
     * Every call from this class passes true; successMessageId is 0 when the commit-only button
     * skips payment.
     */
    public interface ShoppingFinishedListener extends Serializable {
        void onShoppingFinishWithResult(boolean purchaseFinishedSuccessfully, int successMessageId);
    }

    /**
     * Puts the sku, club id and commit-only flag in the argument bundle so a recreated fragment
     * gets them back; with confirmButtonOnly true the button reports success without any purchase.
     */
    public static SkuDetailsFragment newInstance(Sku sku, long clubId, boolean confirmButtonOnly) {
        Bundle arguments = new Bundle();
        arguments.putParcelable(EXTRA_SKU, sku);
        arguments.putLong(EXTRA_CLUB_ID, clubId);
        arguments.putBoolean(EXTRA_ONLY_COMMIT, confirmButtonOnly);

        SkuDetailsFragment fragment = new SkuDetailsFragment();
        fragment.setArguments(arguments);

        return fragment;
    }

    @Override
    protected SkuDetailsPresenter createPresenter() {
        Sku sku = null;
        Bundle arguments = getArguments();

        if (arguments != null && arguments.containsKey(EXTRA_SKU)) {
            sku = arguments.getParcelable(EXTRA_SKU);
        }

        // A missing sku falls back to an empty Sku and a missing club id to 0, so the presenter is
        // always built with a non-null sku.
        if (sku == null) {
            sku = new Sku();
        }

        long clubId = 0;
        if (arguments != null && arguments.containsKey(EXTRA_CLUB_ID)) {
            clubId = arguments.getLong(EXTRA_CLUB_ID);
        }

        return new SkuDetailsPresenter(sku, clubId);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_sku_details, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        Sku sku = null;
        if (getArguments() != null && getArguments().containsKey(EXTRA_SKU)) {
            sku = getArguments().getParcelable(EXTRA_SKU);
        }

        // Without a sku, nothing is filled in and the views keep whatever the layout inflated.
        if (sku == null) {
            return;
        }

        mSkuTitleView.setText(sku.getTitle());

        // The price text comes from Utils.getPossibleFreePrice and follows the localized cost
        // label, joined as "label: price".
        String price = Utils.getPossibleFreePrice(sku.getPrice());
        String costText = String.format(Locale.getDefault(), "%s: %s", getString(R.string.cost), price);
        mCostView.setText(costText);

        // An empty or null description hides both its label and its value so no bare heading is
        // left; the restriction block below follows the same rule.
        if (TextUtils.isEmpty(sku.getDescription())) {
            mDescriptionLabelView.setVisibility(View.GONE);
            mDescriptionView.setVisibility(View.GONE);
        } else {
            mDescriptionView.setText(sku.getDescription());
        }

        if (TextUtils.isEmpty(sku.getRestriction())) {
            mRestrictionLabelView.setVisibility(View.GONE);
            mRestrictionView.setVisibility(View.GONE);
        } else {
            mRestrictionView.setText(sku.getRestriction());
        }
    }

    @OnClick(R.id.purchaseButton)
    void onPurchaseButtonPressed() {
        // With no arguments or the flag off, the full purchase path runs; with the flag on, the
        // listener is told of success at once with message id 0.
        if (getArguments() == null || !getArguments().getBoolean(EXTRA_ONLY_COMMIT, false)) {
            getPresenter().purchaseSku();
        } else {
            finishSuccess(0);
        }
    }

    /**
     * The presenter calls this when balance replenishment is on; confirming leads back through
     * onPositiveButtonClicked with DIALOG_DEBIT.
     */
    public void askIfCanDebitForSku(Float price) {
        new AlertDialogFragment.AlertDialogBuilder(getContext())
                .setRequestCode(DIALOG_DEBIT)
                .setMessage(getString(R.string.debit_question_debit_selected_sum, Utils.getHumanReadablePrice(price)))
                .setPositiveButtonText(R.string.confirm)
                .setNegativeButtonText(R.string.cancel)
                .setTargetFragment(SkuDetailsFragment.this)
                .build()
                .show(getFragmentManager(), null);
    }

    /**
     * Shown when a debit reported a debt; confirming calls confirmPurchaseDeptForSku, which starts
     * a payment for that amount.
     */
    public void askIfCanPurchaseDeptForSku(Float deptPrice) {
        new AlertDialogFragment.AlertDialogBuilder(getActivity())
                .setRequestCode(DIALOG_REPLENISH)
                .setMessage(getString(R.string.pre_entry_message_question_replenish,
                        Utils.getHumanReadablePrice(deptPrice)))
                .setPositiveButtonText(R.string.confirm)
                .setNegativeButtonText(R.string.cancel)
                .setTargetFragment(SkuDetailsFragment.this)
                .build()
                .show(getFragmentManager(), null);
    }

    @Override
    public void onPositiveButtonClicked(int requestCode, Bundle data) {
        if (requestCode == DIALOG_DEBIT) {
            getPresenter().confirmDebitForSku();
        } else if (requestCode == DIALOG_REPLENISH) {
            getPresenter().confirmPurchaseDeptForSku();
        }
    }

    /**
     * Cancelling either dialog ends the flow without telling the listener.
     */
    @Override
    public void onNegativeButtonClicked(int requestCode, Bundle data) {
    }

    /**
     * Only failures reach the user, as a long toast; after a successful debt payment the presenter
     * debits again and ends in onDebitSuccess instead.
     */
    public void onPurchaseDebtResult(boolean success) {
        if (!success) {
            Toast.makeText(getContext(), R.string.debit_for_sku_error_message, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * The message follows the same replenishment switch that decided whether a debit confirmation
     * was asked.
     */
    public void onDebitSuccess() {
        finishSuccess(ClubService.isBalanceReplenishmentEnabled()
                ? R.string.debit_snackbar_success
                : R.string.purchase_snackbar_success);
    }

    @Override
    public void onReplenishBalanceSuccess() {
        finishSuccess(R.string.purchase_snackbar_success);
    }

    private void finishSuccess(int messageResId) {
        if (mFinishedListener != null)
            mFinishedListener.onShoppingFinishWithResult(true, messageResId);
    }

    @Override
    public void onError(Throwable error) {
        // A NumberFormatException is reported as an external API error before the base class
        // handles it.
        if (error instanceof NumberFormatException) {
            error = new ApiException(ApiErrorType.EXTERNAL_ERROR);
        }
        super.onError(error);
    }

    public void setFinishedListener(ShoppingFinishedListener finishedListener) {
        mFinishedListener = finishedListener;
    }

    // -----------------------------------------------------------------------------------------
    // 'Please wait' dialogs
    // -----------------------------------------------------------------------------------------

    @Override
    public void showLoadingDialog(String message) {
        // Reuses a dialog already registered under the tag and only changes its message, so
        // repeated calls update one dialog instead of creating another; a new dialog with a null
        // message uses its default text.
        ProgressDialogFragment progressDialog = getProgressDialog();
        if (progressDialog != null) {
            progressDialog.updateMessage(message);
        } else {
            progressDialog = message == null ? ProgressDialogFragment.newInstance()
                    : ProgressDialogFragment.newInstance(message);
        }

        if (!progressDialog.isVisible()) {
            progressDialog.show(getChildFragmentManager(), LOADING_DIALOG_TAG);
        }
    }

    @Override
    public void dismissLoadingDialog() {
        ProgressDialogFragment progressDialog = getProgressDialog();
        if (progressDialog != null) {
            progressDialog.dismiss();
            getChildFragmentManager().popBackStack();
        }
    }

    private ProgressDialogFragment getProgressDialog() {
        return (ProgressDialogFragment) getChildFragmentManager().findFragmentByTag(LOADING_DIALOG_TAG);
    }
}
