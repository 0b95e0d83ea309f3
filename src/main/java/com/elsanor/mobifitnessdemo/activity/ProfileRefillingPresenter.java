/*
 * Supplies ProfileRefillingActivity with its form model, then validates and saves what the user
 * submits. loadData reads the stored customer and the cached franchise customer scheme
 * synchronously, computes the fields to refill, and keeps the model in mData. refillProfile reads
 * mData's field list, so loadData must have run before it. When validation passes, the stored
 * customer is updated from the submitted map and sent to the server, with a loading dialog shown
 * until the server replies.
 */
package com.elsanor.mobifitnessdemo.activity;

import android.content.Context;

import com.elsanor.mobifitnessdemo.R;
import com.elsanor.mobifitnessdemo.api.SimpleRxSubscriber;
import com.elsanor.mobifitnessdemo.api.models.AccountUpdateResponse;
import com.elsanor.mobifitnessdemo.api.models.Customer;
import com.elsanor.mobifitnessdemo.application.MobiFitnessApplication;
import com.elsanor.mobifitnessdemo.database.CustomerScheme;
import com.elsanor.mobifitnessdemo.database.FieldCheckResult;
import com.elsanor.mobifitnessdemo.logic.ProfileLogic;
import com.elsanor.mobifitnessdemo.mvp.BlockingPresenter;
import com.elsanor.mobifitnessdemo.mvp.view.impl.ProfileRefillingView;
import com.elsanor.mobifitnessdemo.mvp.view.model.ProfileRefillingViewModel;
import com.elsanor.mobifitnessdemo.settings.AccountSettingsService;
import com.elsanor.mobifitnessdemo.settings.FranchiseSettingsService;
import com.elsanor.mobifitnessdemo.utils.info.InfoId;

import java.util.Map;

class ProfileRefillingPresenter extends BlockingPresenter<ProfileRefillingView> {


    private ProfileRefillingViewModel mData;


    void loadData() {
        Customer customer = AccountSettingsService.getInstance().getSettingsFromDbSync().getCustomer();
        CustomerScheme scheme = FranchiseSettingsService.getInstance().getFranchiseSettingsFromCache().getFranchise().getCustomerScheme();
        Context context = MobiFitnessApplication.getInstance();
        mData = new ProfileRefillingViewModel(ProfileLogic.getFieldsForRefilling(customer, scheme),
                context.getString(R.string.refilling_profile_message),
                context.getString(R.string.activity_profile_refilling_title),
                context.getString(R.string.refilling_profile_action_commit), scheme,
                customer);
        // The model is kept even when no view is attached, but it is delivered only to an attached
        // view.
        if (isViewAttached()) {
            getView().onDataLoaded(mData);
        }
    }

    /**
     * Only keys present in the map are checked, so fields that were not shown, or an empty
     * additional phone, are skipped. A key mapped to null, such as an unpicked date, is still
     * validated.
     */
    void refillProfile(Map<InfoId, String> values) {
        getView().clearErrors();
        boolean built = false;
        for (InfoId key : mData.getRequiredFieldList()) {
            if (!values.containsKey(key)) {
                continue;
            }
            FieldCheckResult result = ProfileLogic.checkField(key, values.get(key));
            if (!result.isSuccess()) {
                // Only the first invalid field requests focus
                getView().setErrorMessage(ProfileLogic.getLabelForId(key), result.getMessage(), !built);
                built = true;
            }
        }
        if (built) {
            return;
        }
        // The customer is re-read from storage, not from mData, and then mutated with the
        // submitted values before saving.
        Customer customer = AccountSettingsService.getInstance().getSettingsFromDbSync().getCustomer();
        ProfileLogic.applyUpdatesToCustomer(customer, values);
        saveData(customer);
    }

    private void saveData(Customer customer) {
        // Without an attached view there is no dialog to show, so nothing is sent.
        if (!isViewAttached()) {
            return;
        }
        getView().showLoadingDialog(getView().getActivity().getString(R.string.message_please_wait));
        AccountSettingsService.getInstance().updateCustomer(customer).subscribe(new SimpleRxSubscriber<AccountUpdateResponse>() {
            @Override
            public void onNext(AccountUpdateResponse result) {
                if (!isViewAttached()) {
                    return;
                }
                getView().dismissLoadingDialog();
                // A response with success false only closes the dialog, leaving the form open for
                // another attempt.
                if (result.success) {
                    runViewAction(() -> getView().finishWithSuccess());
                }
            }

            @Override
            public void onError(Throwable e) {
                // The base handler runs first. The view is then told to close the dialog and show
                // the error.
                super.onError(e);
                runViewAction(() -> {
                    getView().dismissLoadingDialog();
                    getView().onError(e);
                });
            }
        });
    }

}
