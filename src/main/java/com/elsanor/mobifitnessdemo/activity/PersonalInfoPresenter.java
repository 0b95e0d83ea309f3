/*
 * Builds the rows of the personal info screen from cached franchise settings and the account
 * settings, and saves edited customer data. loadData pairs the two settings sources, maps the pair
 * through formData into a PersonalInfoDataModel and passes it to the view. formData adds header,
 * value and divider entries in display order, each gated by a flag in the franchise customer
 * scheme. saveData shows a loading dialog, sends the customer to the account settings service and
 * reports success or failure to the view.
 */
package com.elsanor.mobifitnessdemo.activity;

import android.content.Context;

import com.elsanor.mobifitnessdemo.R;
import com.elsanor.mobifitnessdemo.api.ApiUtils;
import com.elsanor.mobifitnessdemo.api.models.Customer;
import com.elsanor.mobifitnessdemo.api.models.settings.CustomerSchemeJson;
import com.elsanor.mobifitnessdemo.api.services.ClubService;
import com.elsanor.mobifitnessdemo.application.MobiFitnessApplication;
import com.elsanor.mobifitnessdemo.database.CustomerScheme;
import com.elsanor.mobifitnessdemo.mvp.BlockingPresenter;
import com.elsanor.mobifitnessdemo.mvp.view.model.PersonalInfoDataModel;
import com.elsanor.mobifitnessdemo.settings.AccountSettings;
import com.elsanor.mobifitnessdemo.settings.AccountSettingsService;
import com.elsanor.mobifitnessdemo.settings.FranchiseSettings;
import com.elsanor.mobifitnessdemo.settings.FranchiseSettingsService;
import com.elsanor.mobifitnessdemo.utils.SpellingResHelper;
import com.elsanor.mobifitnessdemo.utils.info.InfoId;

import rx.Observable;

public class PersonalInfoPresenter extends BlockingPresenter<PersonalInfoActivity> {

    public void loadData() {
        // Cached franchise settings are wrapped with Observable.just and read once, when loadData
        // is called. In the pair, first is the franchise settings and second is the account
        // settings, matching the argument order.
        ApiUtils.zipInPair(
                Observable.just(FranchiseSettingsService.getInstance().getFranchiseSettingsFromCache()),
                AccountSettingsService.getInstance().getAccountSettings())
                    .map(p -> formData(p.first, p.second))
                    .subscribe(new PresenterRxObserver<PersonalInfoDataModel>() {
                        @Override
                        public void onNext(PersonalInfoDataModel dataModel) {
                            runViewAction(() -> getView().onDataLoaded(dataModel));
                        }
                    });
    }

    private PersonalInfoDataModel formData(final FranchiseSettings fs, final AccountSettings accountSettings) {
        PersonalInfoDataModel.Builder builder = new PersonalInfoDataModel.Builder();
        Context context = MobiFitnessApplication.getInstance();
        Customer customer = accountSettings.getCustomer();
        // The order of builder calls is the display order. Each optional row appears only when its
        // flag in the franchise customer scheme is set.
        // A franchise without a customer scheme shows no optional rows.
        CustomerScheme customerScheme = fs.getFranchise().getCustomerScheme() != null
                ? fs.getFranchise().getCustomerScheme() : new CustomerScheme(new CustomerSchemeJson());

        /* HEADER */
        builder.addInfoIdWithValue(InfoId.HEADER, SpellingResHelper.getString(R.string.club));
        // The club row is always added, using the title of the cached default club. Only the card
        // row depends on the scheme.
        builder.addInfoIdWithValue(InfoId.CLUB_FRAME, ClubService.getInstance().getDefaultClubFromCache().getTitle());
        if (customerScheme.isCardEnabled()) {
            builder.addInfoIdWithValue(InfoId.CARD_FRAME, customer.getCard());
        }
        builder.addSimpleInfoId(InfoId.DIVIDER);

        /* PERSONAL DATA */
        builder.addInfoIdWithValue(InfoId.HEADER, context.getString(R.string.personal_data));
        if (customerScheme.isLastNameEnabled()) builder.addInfoIdWithValue(InfoId.LAST_NAME, customer.getLastName());
        if (customerScheme.isFirstNameEnabled()) builder.addInfoIdWithValue(InfoId.FIRST_NAME, customer.getFirstName());
        if (customerScheme.isMiddleNameEnabled()) builder.addInfoIdWithValue(InfoId.MIDDLE_NAME, customer.getMiddleName());
        // Phone is the only personal-data row that does not depend on the scheme.
        builder.addInfoIdWithValue(InfoId.PHONE, customer.getPhone());
        if (customerScheme.isEmailEnabled())
            builder.addInfoIdWithValue(InfoId.EMAIL, customer.getEmail());
        if (customerScheme.isBirthdayEnabled())
            builder.addInfoIdWithValue(InfoId.BIRTHDAY_FRAME, customer.getBirthday());
        // Gender is passed as its enum constant name, or as null when it is not set.
        if (customerScheme.isGenderEnabled())
            builder.addInfoIdWithValue(InfoId.GENDER_LABEL, customer.getGender() == null ? null : customer.getGender().name());



        /* PASSPORT */
        if (customerScheme.isPassportNumberEnabled() || customerScheme.isPassportDateEnabled()
                || customerScheme.isPassportPlaceEnabled() || customerScheme.isResidencePlaceEnabled()) {
            // The divider and header are added only when at least one of the four passport fields
            // is enabled, so a header never appears without a row under it.
            builder.addSimpleInfoId(InfoId.DIVIDER);
            builder.addInfoIdWithValue(InfoId.HEADER, context.getString(R.string.passport_info_header));
            if (customerScheme.isPassportNumberEnabled()) {
                // Series and number are joined with "|" into one value. A missing part becomes an
                // empty string, and the value is null only when both are missing. For example,
                // series "4510" with no number gives "4510|".
                String passportSeriesNumber = customer.getPassportSeries() == null && customer.getPassportNumber() == null ? null :
                        (customer.getPassportSeries() == null ? "" : customer.getPassportSeries()) + "|" + (customer.getPassportNumber() == null ? "" : customer.getPassportNumber());

                        builder.addInfoIdWithValue(InfoId.PASS_SERIES_NUMBER, passportSeriesNumber);
            }
            if (customerScheme.isPassportDateEnabled())
                builder.addInfoIdWithValue(InfoId.PASS_DATE_FRAME, customer.getPassportDate());
            if (customerScheme.isPassportPlaceEnabled())
                builder.addInfoIdWithValue(InfoId.PASS_CREATE_PLACE, customer.getPassportPlace());
            if (customerScheme.isResidencePlaceEnabled())
                builder.addInfoIdWithValue(InfoId.PASS_RES_PLACE, customer.getResidencePlace());
        }

        /* OTHER DATA */
        if (customerScheme.isAdditionalPhoneEnabled()) {
            // The other-data section, with its divider and header, exists only for the additional
            // phone, so it is left out entirely when that flag is off.
            builder.addSimpleInfoId(InfoId.DIVIDER);
            builder.addInfoIdWithValue(InfoId.HEADER, context.getString(R.string.other_data_header));
            builder.addInfoIdWithValue(InfoId.PHONE_ADD, customer.getAdditionalPhone());
        }

        return builder.build();
    }

    void saveData(final Customer customer) {
        // With no view attached, nothing is sent, because the dialog text is read from the view's
        // activity.
        if (!isViewAttached()) return;

        getView().showLoadingDialog(getView().getActivity().getString(R.string.message_data_is_saving));
        AccountSettingsService.getInstance()
                .setProfileDataV3(customer)
                .subscribe(new PresenterRxObserver<AccountSettings>() {

                    @Override
                    public void onNext(AccountSettings accountSettings) {
                        // Dismissing the dialog and reporting the update happen together inside
                        // one view action.
                        runViewAction(() -> {
                            getView().dismissLoadingDialog();
                            getView().onAccountUpdated();
                        });
                    }

                    @Override
                    public void onError(Throwable e) {
                        // The base error handling runs first, then the view is told that the
                        // update failed.
                        super.onError(e);
                        runViewAction(() -> getView().onSettingUpdateFailed());
                    }
                });
    }
}
