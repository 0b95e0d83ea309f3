/*
 * Builds a customer registration form whose fields follow the franchise's customer scheme, then
 * checks it and submits it. On resume the presenter loads the account settings once.
 * onAccountSettingsLoaded stores them, and configureViews adds one view per enabled field,
 * registering each in mViewHolder under an InfoId. onConfirmClick checks the form through
 * checkFields, reads the fields back by the same ids into a Customer and hands it with the card to
 * the presenter, whose success callback ends the activity with a result. Picked dates are kept as
 * millisecond tags on their frame views, written by onDatePickerResult and read at submit time.
 */
package com.elsanor.mobifitnessdemo.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Pair;
import android.util.Patterns;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.annimon.stream.Stream;
import com.elsanor.mobifitnessdemo.R;
import com.elsanor.mobifitnessdemo.api.models.Customer;
import com.elsanor.mobifitnessdemo.database.CustomerScheme;
import com.elsanor.mobifitnessdemo.dialogs.DatePickerDialogFragment;
import com.elsanor.mobifitnessdemo.services.GcmRegistrationService;
import com.elsanor.mobifitnessdemo.settings.AccountSettings;
import com.elsanor.mobifitnessdemo.utils.ClearErrorListener;
import com.elsanor.mobifitnessdemo.utils.LogHelper;
import com.elsanor.mobifitnessdemo.utils.Prefs;
import com.elsanor.mobifitnessdemo.utils.TimeUtils;
import com.elsanor.mobifitnessdemo.utils.ViewStateSwitcher;
import com.elsanor.mobifitnessdemo.utils.ViewUtils;
import com.elsanor.mobifitnessdemo.utils.info.InfoId;
import com.elsanor.mobifitnessdemo.utils.info.InfoViewContainer;
import com.elsanor.mobifitnessdemo.views.AppSpinner;
import com.elsanor.mobifitnessdemo.views.PatternedEditText;

import java.util.HashMap;
import java.util.Map;

import org.joda.time.DateTime;

public class RegistrationFormActivity extends BaseMvpActivity<RegistrationFormPresenter>
                                      implements DatePickerDialogFragment.OnDatePickerResultListener {

    /**
     * Key for the status string that createIntent puts into the launching intent.
     */
    private static final String EXTRA_STATUS = "EXTRA_STATUS";
    private static final String TAG          = "PassConfirm";

    // Date picker request codes
    private static final int PICK_DATE_BIRTHDAY = 9;
    /**
     * Date request codes travel to the picker as its tag and come back in onDatePickerResult. Any
     * tag other than PICK_DATE_BIRTHDAY is treated as the passport date.
     */
    private static final int PICK_DATE_PASSPORT = 10;

    // Result code telling the caller to show the welcome screen
    private static final int RESULT_SHOW_WELCOME = 10;

    @BindView(R.id.additionalInfoContainer)
    ViewGroup mContentContainer;

    /**
     * Registry of the form's views keyed by InfoId, with a cursor: to(id) selects a view that the
     * following isTextEmpty, getCurrent, getText() and apply calls act on.
     */
    private InfoViewContainer mViewHolder = new InfoViewContainer();

    /**
     * One listener instance is attached to the name, email, card and promo code fields and to the
     * birthday label.
     */
    private View.OnFocusChangeListener mFocusListener = new ClearErrorListener();

    /**
     * Null until the first non-null settings arrive; loadDataOnResume uses this to decide whether
     * to fetch again.
     */
    private AccountSettings mAccountSettings;

    private ViewStateSwitcher mViewStateSwitcher;

    public static Intent  createIntent(Context context,
                                       String status) {
        return new Intent(context, RegistrationFormActivity.class)
               .putExtra(EXTRA_STATUS, status);
    }

    @Override
    protected RegistrationFormPresenter createPresenter() {
        return new RegistrationFormPresenter();
    }

    @Override
    @SuppressLint("MissingSuperCall")
    protected void onCreate(final Bundle savedInstanceState) {

        super.onCreate(savedInstanceState, R.layout.activity_registration_form, "none", false);

        mViewStateSwitcher = ViewStateSwitcher.createStandardSwitcher(this, R.id.scrollView, true);

        if (getIntent() == null) {
            finish();
            return;
        }

        // The error view's retry runs loadDataOnResume again, which fetches again while
        // mAccountSettings is still null.
        ViewStateSwitcher.addStandardErrorView(mViewStateSwitcher, this::loadDataOnResume);
    }

    @Override
    protected void loadDataOnResume() {
        // Settings are fetched only until first received. Later resumes build the form from the
        // settings already held only when it holds no fields yet.
        if (mAccountSettings == null) {
            // The loading state stays until onAccountSettingsLoaded switches to the main view or
            // to the error view.
            mViewStateSwitcher.switchToLoading(false);
            getPresenter().loadData();
        }
        else if (mContentContainer.getChildCount() == 0) {
            // Reached when settings are held but the container is empty, for example when the
            // scheme was null on the previous build.
            configureViews();
        }
    }

    /**
     * Only the first non-null delivery is stored. Later non-null deliveries are ignored, and a null
     * delivery switches to the error view.
     */
    public void onAccountSettingsLoaded(final AccountSettings accountSettings) {

        if (mAccountSettings == null && accountSettings != null) {
            mAccountSettings = accountSettings;
            LogHelper.i(TAG, "Integration status: " + mAccountSettings.getExternalStatus());
            configureViews();
            mViewStateSwitcher.switchToMain(true);
        }
        else if (accountSettings == null) {
            mViewStateSwitcher.switchToError(true);
        }
    }

    private void configureViews() {

        // Emptying both the container and the registry first lets configureViews run again without
        // duplicating fields or leaving ids pointing at removed views.
        mContentContainer.removeAllViews();
        mViewHolder.clear();

        final CustomerScheme scheme = mFranchiseSettings.getFranchise().getCustomerScheme();

        // With no scheme the form stays empty, and checkFields treats the same case as valid.
        if (scheme == null) {
            return;
        }

        ViewUtils.addSection(mContentContainer, R.string.customer_info_personal_title);

        if (scheme.isLastNameEnabled()) {
            mViewHolder.addView(InfoId.LAST_NAME, ViewUtils.addLabeledEditText(mContentContainer,
                    R.string.your_last_name, InputType.TYPE_TEXT_FLAG_CAP_WORDS, mFocusListener));
        }

        if (scheme.isFirstNameEnabled()) {
            mViewHolder.addView(InfoId.FIRST_NAME, ViewUtils.addLabeledEditText(mContentContainer,
                    R.string.your_first_name, InputType.TYPE_TEXT_FLAG_CAP_WORDS, mFocusListener));
        }

        if (scheme.isMiddleNameEnabled()) {
            mViewHolder.addView(InfoId.MIDDLE_NAME, ViewUtils.addLabeledEditText(mContentContainer,
                    R.string.your_middle_name, InputType.TYPE_TEXT_FLAG_CAP_WORDS, mFocusListener));
        }

        if (scheme.isBirthdayEnabled()) {

            // The frame is the tappable row that opens the picker and later carries the picked
            // date as its tag; its R.id.text child is registered separately as the label that
            // shows the date and receives errors.
            mViewHolder.addView(InfoId.BIRTHDAY_FRAME, ViewUtils.addIconedSelectableText(
                    mContentContainer,
                    R.drawable.ic_calendar_check_grey600_24dp,
                    R.string.your_birthday,
                    v -> onPickDateClick(PICK_DATE_BIRTHDAY)))
                .addView(InfoId.BIRTHDAY_LABEL, mViewHolder.findById(InfoId.BIRTHDAY_FRAME).findViewById(R.id.text))
                .apply(InfoId.BIRTHDAY_LABEL, v -> v.setOnFocusChangeListener(mFocusListener));
        }

        if (scheme.isGenderEnabled()) {

            final ViewGroup spinnerFrame = ViewUtils.addLabeledSpinner(mContentContainer, R.string.choose_gender);

            mViewHolder.addView(InfoId.GENDER_LABEL, spinnerFrame.findViewById(R.id.text));

            // Position 0 is preselected, so a gender is always sent when this spinner exists; see
            // the shift by one in onConfirmClick.
            mViewHolder.addView(InfoId.GENDER_SPINNER, spinnerFrame.findViewById(R.id.spinner))
                .apply(InfoId.GENDER_SPINNER, v -> {

                    final AppSpinner spinner = (AppSpinner) v;

                    spinner.setAdapter(ViewUtils.getSpinnerAdapter(
                            RegistrationFormActivity.this,
                            getResources().getStringArray(R.array.genders)));

                    spinner.setCurrentPosition(0);
                });
        }


        if (scheme.isEmailEnabled()) {
            mViewHolder.addView(InfoId.EMAIL, ViewUtils.addLabeledEditText(mContentContainer,
                    R.string.email_hint, InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS, mFocusListener));
        }


        if (scheme.isCardEnabled()) {
            // The card from the account settings is prefilled, and the field can be edited only
            // when that card is empty.
            final String mCardValue = mAccountSettings.getCard();
            mViewHolder.addView(InfoId.CARD, ViewUtils.addLabeledEditText(mContentContainer, R.string.card_number))
                    .to(InfoId.CARD)
                    .applyText(mCardValue)
                    .applyEnabled(TextUtils.isEmpty(mCardValue))
                    .apply(v -> v.setOnFocusChangeListener(mFocusListener));
        }


        if (scheme.isAdditionalPhoneEnabled()) {
            // The phone pattern, fixed prefix size and always-visible char count come from the
            // franchise country; onConfirmClick later reads getRealText and prepends the country
            // phone prefix.
            mViewHolder.addView(InfoId.PHONE_ADD,
                    ViewUtils.addLabeledPatternedEditText(mContentContainer, R.string.your_additional_phone))
                .to(InfoId.PHONE_ADD)
                .apply(view -> {
                    ((EditText) view).setInputType(InputType.TYPE_CLASS_PHONE);
                    ((PatternedEditText) view).setPattern(
                            mFranchiseSettings.getFranchise().getCountry().getPhonePattern(),
                            mFranchiseSettings.getFranchise().getCountry().getFixedPrefixSize()
                    );
                    ((PatternedEditText) view).setAlwaysVisibleCharCount(mFranchiseSettings
                            .getFranchise()
                            .getCountry()
                            .getAlwaysVisibleCharCount());
                })
                .applyBackground(ViewUtils.getEditTextDrawable(this, true));
        }

        if (scheme.isCarNumberEnabled()) {
            mViewHolder.addView(InfoId.CAR_NUMBER,
                    ViewUtils.addLabeledEditText(mContentContainer, R.string.your_car_number));
        }


        // Passport date, issue place and residence place are nested here, so they appear only when
        // the passport number is enabled, even if their own flags are on.
        if (scheme.isPassportNumberEnabled()) {


            ViewUtils.addSection(mContentContainer, R.string.passport_info_header);

            final Pair passPair = ViewUtils.addIconedEditTextPair(
                    mContentContainer,
                    R.drawable.ic_description_white_24dp,
                    R.string.your_password_series,
                    R.string.your_password_number);

            mViewHolder.addView(InfoId.PASS_SERIES, (View) passPair.first)
                    .addView(InfoId.PASS_NUMBER, (View) passPair.second)
                    .applyBackground(InfoId.PASS_SERIES, ViewUtils.getEditTextDrawable(this, true))
                    .applyBackground(InfoId.PASS_NUMBER, ViewUtils.getEditTextDrawable(this, true));

            if (scheme.isPassportDateEnabled()) {

                // Same frame-plus-label layout as the birthday, keyed by the passport date ids.
                mViewHolder.addView(InfoId.PASS_DATE_FRAME, ViewUtils.addIconedSelectableText(
                                mContentContainer,
                                R.drawable.ic_calendar_check_grey600_24dp,
                                R.string.your_password_create_date,
                                v -> onPickDateClick(PICK_DATE_PASSPORT)))
                        .addView(InfoId.PASS_DATE_LABEL,
                                mViewHolder.findById(InfoId.PASS_DATE_FRAME).findViewById(R.id.text));
            }

            if (scheme.isPassportPlaceEnabled()) {
                mViewHolder.addView(InfoId.PASS_CREATE_PLACE,
                        ViewUtils.addLabeledEditText(mContentContainer, R.string.your_password_place));
            }

            if (scheme.isResidencePlaceEnabled()) {
                mViewHolder.addView(InfoId.PASS_RES_PLACE,
                        ViewUtils.addLabeledEditText(mContentContainer, R.string.your_residence_place));
            }

        }

        if (scheme.isPromoCodeEnabled()) {
            mViewHolder.addView(InfoId.PROMO_CODE, ViewUtils.addLabeledEditText(mContentContainer,
                    R.string.promo_code, InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS, mFocusListener));
        }
    }

    @OnClick(R.id.confirmButton)
    public void onConfirmClick() {

        // Nothing is sent when the check fails; checkFields has already focused the first failing
        // field and shown the errors.
        if ( ! checkFields()) {
            return;
        }

        // The card is passed to register on its own rather than being stored in the Customer.
        final String card = mViewHolder.getText(InfoId.CARD);

        final Customer customer = new Customer();

        customer.setEmail(mViewHolder.getText(InfoId.EMAIL));

        customer.setFirstName(mViewHolder.getText(InfoId.FIRST_NAME));
        customer.setMiddleName(mViewHolder.getText(InfoId.MIDDLE_NAME));
        customer.setLastName(mViewHolder.getText(InfoId.LAST_NAME));

        // Birthday stays null when the field is off or no date was picked; otherwise the tag's
        // millis are formatted for the server.
        customer.setBirthday(mViewHolder.hasId(InfoId.BIRTHDAY_FRAME) && mViewHolder.findById(InfoId.BIRTHDAY_FRAME).getTag() != null
                             ? TimeUtils.formatTimeMillisToServerSimpleDate((Long) mViewHolder.findById(InfoId.BIRTHDAY_FRAME).getTag())
                             : null
        );

        // Spinner position is shifted by one into Customer.Gender, so position 0 maps to
        // values()[1] and position 1 to values()[2]; without a spinner NONE is sent.
        customer.setGender(mViewHolder.hasId(InfoId.GENDER_SPINNER) ? Customer.Gender.values()[((Spinner) mViewHolder.findById(InfoId.GENDER_SPINNER)).getSelectedItemPosition() + 1]
                           : Customer.Gender.NONE
        );

        customer.setPassportSeries(mViewHolder.getText(InfoId.PASS_SERIES));
        customer.setPassportNumber(mViewHolder.getText(InfoId.PASS_NUMBER));
        customer.setPassportPlace(mViewHolder.getText(InfoId.PASS_CREATE_PLACE));
        customer.setResidencePlace(mViewHolder.getText(InfoId.PASS_RES_PLACE));

        // getRealText is read rather than getText; when the field is absent or that text is empty,
        // no additional phone is set.
        final String additionalPhoneNumber = mViewHolder.hasId(InfoId.PHONE_ADD) ? ((PatternedEditText) mViewHolder.findById(InfoId.PHONE_ADD)).getRealText() : "";

        if ( ! TextUtils.isEmpty(additionalPhoneNumber)) {
            // For example, with phone prefix "+1" and real text "5550100", the customer gets
            // "+15550100".
            customer.setAdditionalPhone(mFranchiseSettings.getFranchise().getCountry().getPhonePrefix() + additionalPhoneNumber);
        }

        customer.setCarNumber(mViewHolder.getText(InfoId.CAR_NUMBER));
        customer.setPromoCode(mViewHolder.getText(InfoId.PROMO_CODE));

        // Same rule as the birthday: null unless the passport date frame exists and carries a
        // picked date.
        customer.setPassportDate(
                mViewHolder.hasId(InfoId.PASS_DATE_FRAME) && mViewHolder.findById(InfoId.PASS_DATE_FRAME).getTag() != null
                ? TimeUtils.formatTimeMillisToServerSimpleDate((Long) mViewHolder.findById(InfoId.PASS_DATE_FRAME).getTag())
                : null
        );

        getPresenter().register(card, customer);
    }

    private boolean checkFields() {

        // Errors from the previous attempt are cleared first, so only the current failures are
        // shown.
        clearErrors();

        final CustomerScheme scheme = mFranchiseSettings.getFranchise().getCustomerScheme();

        if (scheme == null) {
            return true;
        }

        boolean isValid = true;

        View firstInvalidView = null;

        final Map<InfoId, String> errors = new HashMap<>();

        // Each check moves the registry cursor with to(id), so the isTextEmpty and getCurrent that
        // follow refer to that field. Only last name, first name, birthday, email and promo code
        // are checked here.
        mViewHolder.to(InfoId.LAST_NAME);
        if (scheme.isLastNameRequired() && mViewHolder.isTextEmpty()) {
            errors.put(InfoId.LAST_NAME, getString(R.string.error_empty_field));
            firstInvalidView = mViewHolder.getCurrent();
            isValid = false;
        }

        mViewHolder.to(InfoId.FIRST_NAME);
        if (scheme.isFirstNameRequired() && mViewHolder.isTextEmpty()) {
            errors.put(InfoId.FIRST_NAME, getString(R.string.error_empty_field));
            // The ternary keeps the earliest failing view in check order, so with both names
            // empty, focus goes to the last name.
            firstInvalidView = firstInvalidView != null ? firstInvalidView : mViewHolder.getCurrent();
            isValid = false;
        }

        mViewHolder.to(InfoId.BIRTHDAY_FRAME);
        // The birthday counts as missing when the frame is absent or carries no tag.
        final Long date = mViewHolder.hasCurrent() && mViewHolder.getCurrent().getTag() != null
                          ? (Long) mViewHolder.getCurrent().getTag()
                          : null;
        if (scheme.isBirthdayRequired() && date == null) {
            // The error is keyed to the label, because that is the view that displays it, while
            // focus goes to the frame.
            errors.put(InfoId.BIRTHDAY_LABEL, getString(R.string.error_empty_date));
            firstInvalidView = firstInvalidView != null ? firstInvalidView : mViewHolder.getCurrent();
            isValid = false;
        }

        mViewHolder.to(InfoId.EMAIL);
        // Email is matched against Patterns.EMAIL_ADDRESS only when the field exists and is
        // required. An empty field gets the empty-field message, and text that fails the pattern,
        // such as "name@", gets the format message.
        if (mViewHolder.hasId(InfoId.EMAIL)
            && scheme.isEmailRequired()
            && ! Patterns.EMAIL_ADDRESS.matcher(mViewHolder.getText() != null ? mViewHolder.getText() : "").matches()) {
            errors.put(InfoId.EMAIL, mViewHolder.isTextEmpty() ? getString(R.string.error_empty_field) : getString(R.string.error_email_format));
            firstInvalidView = firstInvalidView != null ? firstInvalidView : mViewHolder.getCurrent();
            isValid = false;
        }

        mViewHolder.to(InfoId.PROMO_CODE);
        if (scheme.isPromoCodeRequired() && mViewHolder.isTextEmpty()) {
            errors.put(InfoId.PROMO_CODE, getString(R.string.error_empty_field));
            firstInvalidView = firstInvalidView != null ? firstInvalidView : mViewHolder.getCurrent();
            isValid = false;
        }

        // Focus moves to the first failing view, then each error is applied to its own view, so
        // the HashMap's iteration order does not matter.
        if ( ! isValid && firstInvalidView != null) {
            firstInvalidView.requestFocus();
            for (Map.Entry<InfoId, String> entry : errors.entrySet()) {
                mViewHolder.applyError(entry.getKey(), entry.getValue());
            }
        }

        return isValid;
    }

    /**
     * Every registered TextView, including edit fields and date labels, loses its error; views
     * that are not TextViews, such as the spinner, are skipped by the filter.
     */
    private void clearErrors() {
        //noinspection Convert2MethodRef
        Stream.of(mViewHolder.getAllAsList())
                .filter(v -> v instanceof TextView)
                .forEach(v -> ((TextView) v).setError(null));
    }

    /**
     * Called by the presenter once registration and the following settings refresh have both
     * succeeded.
     */
    public void onRegisterSuccess() {
        Prefs.setLoggedIn(true);
        // The stored time of the last sent GCM token is removed before GcmRegistrationService is
        // started.
        Prefs.removeSync(R.string.pref_last_sent_gcm_token_time);
        startService(new Intent(this, GcmRegistrationService.class));
        // RESULT_SHOW_WELCOME when the franchise has welcome screen params, otherwise RESULT_OK.
        setResult(mFranchiseSettings.getFranchise().getWelcomeScreenParams() != null ? RESULT_SHOW_WELCOME : RESULT_OK);
        finish();
    }

    /**
     * Opens the picker at the date already picked, or else at 18 years before now with seconds
     * dropped; with nothing picked it opens on today's day and month 18 years earlier. Any type
     * other than PICK_DATE_BIRTHDAY uses the passport views.
     */
    public void onPickDateClick(int dateType) {

        final Long dateMillis = (Long) mViewHolder.findById(dateType == PICK_DATE_BIRTHDAY ? InfoId.BIRTHDAY_FRAME : InfoId.PASS_DATE_FRAME).getTag();

        final DateTime dateTime = TimeUtils.getDateWithoutSeconds(
                dateMillis == null
                ? DateTime.now().minusYears(18)
                : new DateTime(dateMillis)
        );

        ((TextView) mViewHolder.findById(dateType == PICK_DATE_BIRTHDAY ? InfoId.BIRTHDAY_LABEL : InfoId.PASS_DATE_LABEL)).setError(null);

        // dateType travels as the picker's tag, and Joda's 1-based month is passed unchanged.
        DatePickerDialogFragment
                .newInstance(
                        dateType,
                        getString(dateType == PICK_DATE_BIRTHDAY
                                  ? R.string.your_birthday
                                  : R.string.your_password_create_date),
                        dateTime.getYear(),
                        dateTime.getMonthOfYear(),
                        dateTime.getDayOfMonth())
                .show(getSupportFragmentManager(), null);

    }

    @Override
    public void onDatePickerResult(int tag, int year, int month, int day) {

        // Starts from the current time and replaces only the date fields, so the stored millis
        // keep the time of day of the pick: picking 12 May 1990 at 15:20 stores 12 May 1990 15:20
        // local time.
        final DateTime dateTime = new DateTime()
                .withYear(year)
                .withMonthOfYear(month)
                .withDayOfMonth(day);

        // Shows the date on the label and stores its millis on the frame tag, which
        // onConfirmClick, checkFields and the next onPickDateClick read.
        mViewHolder
                .applyText(tag == PICK_DATE_BIRTHDAY ? InfoId.BIRTHDAY_LABEL : InfoId.PASS_DATE_LABEL, TimeUtils.getDayMonthShortYear(dateTime))
                .apply(tag == PICK_DATE_BIRTHDAY ? InfoId.BIRTHDAY_FRAME : InfoId.PASS_DATE_FRAME, view -> view.setTag(dateTime.getMillis()));
    }

}
