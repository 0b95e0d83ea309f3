/*
 * Shows a form for filling in missing profile fields and passes what the user enters to
 * ProfileRefillingPresenter. After creation the activity attaches to the presenter, shows the
 * loading state and requests data. onDataLoaded stores the view model and builds one input per
 * required InfoId, registering each view in mViewHolder so later steps can look views up by id.
 * Confirm collects the registered views' texts and date tags into a map for the presenter, which
 * answers with setErrorMessage or finishWithSuccess. Each date frame keeps the chosen date as a
 * millis tag, which is written by onDatePickerResult and read when the picker reopens and when
 * values are collected.
 */
package com.elsanor.mobifitnessdemo.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Pair;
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
import com.elsanor.mobifitnessdemo.dialogs.DatePickerDialogFragment;
import com.elsanor.mobifitnessdemo.mvp.view.impl.ProfileRefillingView;
import com.elsanor.mobifitnessdemo.mvp.view.model.ProfileRefillingViewModel;
import com.elsanor.mobifitnessdemo.utils.ClearErrorListener;
import com.elsanor.mobifitnessdemo.utils.LogHelper;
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

public class ProfileRefillingActivity extends BaseMvpActivity<ProfileRefillingPresenter> implements ProfileRefillingView {

    /**
     * Used only to log field ids that addViewByInfoId has no case for.
     */
    private static final String TAG = "ProfileRefilling";
    /**
     * Message to display under toolbar
     */
    @BindView(R.id.profile_refilling_message)
    TextView mMessageTextView;
    /**
     * Container to add items
     */
    @BindView(R.id.infoContainer)
    ViewGroup mContentContainer;
    /**
     * Confirm button
     */
    @BindView(R.id.confirmButton)
    TextView mContinueButton;
    /**
     * Focus listener to clear errors after getting focus
     */
    private View.OnFocusChangeListener mFocusListener = new ClearErrorListener();
    /**
     * Information about Customer and values needed to show on refilling page
     */
    private ProfileRefillingViewModel mData;

    /**
     * View holder of added and found views
     */
    private InfoViewContainer mViewHolder = new InfoViewContainer();
    /**
     * View state controller to display current state
     */
    private ViewStateSwitcher mViewStateSwitcher;

    /**
     * Builds an explicit intent with no extras. A caller that starts it for a result gets
     * RESULT_OK only through finishWithSuccess.
     */
    public static Intent createBaseIntent(Context from) {
        return new Intent(from, ProfileRefillingActivity.class);
    }

    /**
     * The suppression is needed because the super call below goes to a four-argument base-class
     * overload, not to the onCreate being overridden.
     */
    @SuppressLint("MissingSuperCall")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.activity_profile_refilling, "none", false);
        // The switcher toggles between loading, error and the main scrollView content. The error
        // view added on the next line retries through loadDataOnResume.
        mViewStateSwitcher = ViewStateSwitcher.createStandardSwitcher(this, R.id.scrollView, true);
        ViewStateSwitcher.addStandardErrorView(mViewStateSwitcher, this::loadDataOnResume);
    }

    @Override
    protected ProfileRefillingPresenter createPresenter() {
        return new ProfileRefillingPresenter();
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Attaching must come before loadData, because the presenter delivers the model only when
        // a view is attached and would otherwise drop it.
        attachToPresenter();
        //Delegating everything to presenter
        mViewStateSwitcher.switchToLoading(true);
        getPresenter().loadData();
    }

    @Override
    public void onDataLoaded(ProfileRefillingViewModel model) {
        // mData is assigned before updateTitle, because getActivityTitle reads the title from
        // mData once it is non-null.
        mData = model;
        updateTitle();
        // A null or empty field list leaves nothing to edit, so the error state is shown and no
        // inputs are built.
        if (mData.getRequiredFieldList() == null || mData.getRequiredFieldList().isEmpty()) {
            //No fields to set, we have unexpected error. Showing error state
            mViewStateSwitcher.switchToError(true);
            return;
        }
        configureViews();
        mViewStateSwitcher.switchToMain(true);
    }

    @Override
    public String getActivityTitle() {
        // Before data arrives, this falls back to the base title.
        return mData == null ? super.getActivityTitle() : mData.getTitle();
    }

    private void configureViews() {
        //Configure message and submit button first
        mContinueButton.setText(mData.getActionTitle());
        mMessageTextView.setText(mData.getMessage());
        //Configure container
        mContentContainer.removeAllViews();
        mViewHolder.clear();
        //This case should never happen normally
        if (mData == null || mData.getRequiredFieldList() == null) {
            return;
        }
        // Views are appended in list order, so the list order is the on-screen order, and the
        // header divider checks depend on it.
        for (InfoId id : mData.getRequiredFieldList()) {
            addViewByInfoId(id);
        }
    }

    @SuppressWarnings("Convert2MethodRef")
    private void addViewByInfoId(InfoId id) {
        switch (id) {
            case PERSONAL_HEADER: {
                // A divider is added only when something is already above. For example, with
                // [PERSONAL_HEADER, LAST_NAME, PASS_DATA_HEADER] the first header has no divider
                // and the second one gets one.
                if (mContentContainer.getChildCount() > 0) { //If we have previously added items, it makes sense to add visual divider
                    ViewUtils.addDivider(mContentContainer);
                }
                ViewUtils.addSubHeader(mContentContainer, R.string.personal_data);
                break;
            }
            case PASS_DATA_HEADER: {
                if (mContentContainer.getChildCount() > 0) { //If we have previously added items, it makes sense to add visual divider
                    ViewUtils.addDivider(mContentContainer);
                }
                ViewUtils.addSubHeader(mContentContainer, R.string.passport_info_header);
                break;
            }
            case LAST_NAME:
                mViewHolder.addView(InfoId.LAST_NAME,
                        ViewUtils.addLabeledEditText(mContentContainer, R.string.your_last_name,
                                InputType.TYPE_TEXT_FLAG_CAP_WORDS, mFocusListener));
                break;
            case FIRST_NAME:
                mViewHolder.addView(InfoId.FIRST_NAME, ViewUtils.addLabeledEditText(mContentContainer, R.string.your_first_name,
                        InputType.TYPE_TEXT_FLAG_CAP_WORDS, mFocusListener));
                break;
            case MIDDLE_NAME:
                mViewHolder.addView(InfoId.MIDDLE_NAME, ViewUtils.addLabeledEditText(mContentContainer, R.string.your_middle_name,
                        InputType.TYPE_TEXT_FLAG_CAP_WORDS, mFocusListener));
                break;
            case BIRTHDAY_FRAME: {
                // Two ids are registered here. The frame carries the click handler and the millis
                // tag, and the inner text view, under BIRTHDAY_LABEL, shows the formatted date and
                // receives errors. The label's focus listener clears those errors.
                mViewHolder.addView(InfoId.BIRTHDAY_FRAME, ViewUtils.addIconedSelectableText(mContentContainer,
                        R.drawable.ic_calendar_check_grey600_24dp, R.string.your_birthday, view -> onPickDateClick(DIALOG_BIRTHDAY)))
                        .addView(InfoId.BIRTHDAY_LABEL, mViewHolder.findById(InfoId.BIRTHDAY_FRAME).findViewById(R.id.text))
                        .apply(InfoId.BIRTHDAY_LABEL, view -> view.setOnFocusChangeListener(mFocusListener));
                break;
            }
            case GENDER_SPINNER: {
                // The label and the spinner are registered separately, so errors can target
                // GENDER_LABEL while the value is read from GENDER_SPINNER.
                ViewGroup frame = ViewUtils.addLabeledSpinner(mContentContainer, R.string.choose_gender);
                mViewHolder.addView(InfoId.GENDER_LABEL, frame.findViewById(R.id.text));
                mViewHolder.addView(InfoId.GENDER_SPINNER, frame.findViewById(R.id.spinner))
                        .apply(InfoId.GENDER_SPINNER, view -> {
                            AppSpinner spinner = (AppSpinner) view;
                            spinner.setAdapter(ViewUtils.getSpinnerAdapter(this, getResources().getStringArray(R.array.genders)));
                            // Position 0 is preselected. getDataFromViews adds 1 to the position,
                            // so this item maps to the second Gender constant.
                            spinner.setCurrentPosition(0);
                        });
                break;
            }
            case  EMAIL:
                mViewHolder.addView(InfoId.EMAIL, ViewUtils.addLabeledEditText(mContentContainer, R.string.email_hint,
                        InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS, mFocusListener));
                break;
            case CARD:
                // This overload receives no input type or listener, so the view is enabled
                // explicitly and the focus listener is attached afterwards.
                mViewHolder
                        .addView(InfoId.CARD, ViewUtils.addLabeledEditText(mContentContainer, R.string.card_number))
                        .to(InfoId.CARD).applyEnabled(true).apply(view -> view.setOnFocusChangeListener(mFocusListener));
                break;
            case PHONE_ADD:
                mViewHolder.addView(InfoId.PHONE_ADD, ViewUtils.addLabeledPatternedEditText(mContentContainer, R.string.your_additional_phone))
                        .to(InfoId.PHONE_ADD).apply(view -> {
                    ((EditText) view).setInputType(InputType.TYPE_CLASS_PHONE);
                    PatternedEditText editText = (PatternedEditText) view;
                    editText.setPattern(mFranchiseSettings.getFranchise().getCountry().getPhonePattern(),
                            mFranchiseSettings.getFranchise().getCountry().getFixedPrefixSize());
                    editText.setAlwaysVisibleCharCount(mFranchiseSettings.getFranchise().getCountry().getAlwaysVisibleCharCount());
                })
                        .applyBackground(ViewUtils.getEditTextDrawable(this, true));
                break;
            case CAR_NUMBER:
                mViewHolder.addView(InfoId.CAR_NUMBER, ViewUtils.addLabeledEditText(mContentContainer, R.string.your_car_number));
                break;
            case PASS_NUMBER:
                // This single id adds a section header plus two paired inputs, registered as
                // PASS_SERIES and PASS_NUMBER. PASS_SERIES has no case of its own, so listing it
                // would reach the default branch.
                ViewUtils.addSection(mContentContainer, R.string.passport_info_header);
                Pair pair = ViewUtils.addIconedEditTextPair(mContentContainer, R.drawable.ic_description_white_24dp,
                        R.string.your_password_series, R.string.your_password_number);
                mViewHolder.addView(InfoId.PASS_SERIES, (View) pair.first).addView(InfoId.PASS_NUMBER, (View) pair.second)
                        .applyBackground(InfoId.PASS_SERIES, ViewUtils.getEditTextDrawable(this, true))
                        .applyBackground(InfoId.PASS_NUMBER, ViewUtils.getEditTextDrawable(this, true));
                break;
            case PASS_DATE_FRAME:
                // As with the birthday, the frame holds the click handler and the millis tag, and
                // PASS_DATE_LABEL is the text that shows the date and receives errors.
                mViewHolder.addView(InfoId.PASS_DATE_FRAME, ViewUtils.addIconedSelectableText(mContentContainer,
                        R.drawable.ic_calendar_check_grey600_24dp, R.string.your_password_create_date,
                        view -> onPickDateClick(DIALOG_PASS_DATE)))
                        .addView(InfoId.PASS_DATE_LABEL, mViewHolder.findById(InfoId.PASS_DATE_FRAME).findViewById(R.id.text));
                break;
            case PASS_CREATE_PLACE:
                mViewHolder.addView(InfoId.PASS_CREATE_PLACE, ViewUtils.addLabeledEditText(mContentContainer, R.string.your_password_place));
                break;
            case PASS_RES_PLACE:
                mViewHolder.addView(InfoId.PASS_RES_PLACE, ViewUtils.addLabeledEditText(mContentContainer, R.string.your_residence_place));
                break;
            default:
                // Ids without a case add no view and are never registered, so getDataFromViews
                // puts no value for them.
                LogHelper.d(TAG, "No such field supported: " + id.name());
        }
    }

    @Override
    public void clearErrors() {
        // EditText and other TextView subclasses lose their error. Any registered view that is not
        // a TextView, such as the spinner, is skipped by the filter.
        Stream.of(mViewHolder.getAllAsList())
                .filter(view -> view instanceof TextView)
                .forEach(view -> ((TextView) view).setError(null));
    }

    @Override
    public void setErrorMessage(InfoId id, String message, boolean requestFocus) {
        // The cast requires the id to map to a TextView, which is why the presenter passes label
        // ids. Focus is requested only when the caller asks for it.
        mViewHolder.apply(id, view -> {
            if (requestFocus) {
                view.requestFocus();
            }
            ((TextView) view).setError(message);
        });
    }

    @OnClick(R.id.confirmButton)
    @Override
    public void onCommit() {
        // Bound to the confirm button by the generated binder. The presenter validates the map and
        // either reports errors or saves.
        getPresenter().refillProfile(getDataFromViews());
    }

    @Override
    public void finishWithSuccess() {
        setResult(RESULT_OK);
        finish();
    }

    /**
     * Parse data from existed views
     *
     * @return map of data
     */
    private Map<InfoId, String> getDataFromViews() {
        // Sized for every InfoId. Only registered ids are put, so the key set tells the presenter
        // which fields were on screen, and the presenter skips absent keys.
        Map<InfoId, String> map = new HashMap<>(InfoId.values().length);

        if (mViewHolder.hasId(InfoId.CARD)) {
            map.put(InfoId.CARD, mViewHolder.getText(InfoId.CARD));
        }
        if (mViewHolder.hasId(InfoId.EMAIL)) {
            map.put(InfoId.EMAIL, mViewHolder.getText(InfoId.EMAIL));
        }

        if (mViewHolder.hasId(InfoId.LAST_NAME)) {
            map.put(InfoId.LAST_NAME, mViewHolder.getText(InfoId.LAST_NAME));
        }
        if (mViewHolder.hasId(InfoId.FIRST_NAME)) {
            map.put(InfoId.FIRST_NAME, mViewHolder.getText(InfoId.FIRST_NAME));
        }
        if (mViewHolder.hasId(InfoId.MIDDLE_NAME)) {
            map.put(InfoId.MIDDLE_NAME, mViewHolder.getText(InfoId.MIDDLE_NAME));
        }
        if (mViewHolder.hasId(InfoId.PHONE)) {
            map.put(InfoId.PHONE, mViewHolder.getText(InfoId.PHONE));
        }
        if (mViewHolder.hasId(InfoId.BIRTHDAY_FRAME)) {
            // The tag stays null until a date is picked. The key is then still put with a null
            // value, so the presenter validates the field as empty.
            Long timeInMillis = (Long) mViewHolder.findById(InfoId.BIRTHDAY_FRAME).getTag();
            map.put(InfoId.BIRTHDAY_FRAME, timeInMillis == null ? null : TimeUtils.formatTimeMillisToServerSimpleDate(timeInMillis));
        }
        if (mViewHolder.hasId(InfoId.GENDER_SPINNER)) {
            // The selected position is shifted by one into Customer.Gender.values(). For example,
            // position 1 maps to values()[2], so the genders array must list the constants after
            // the first, in order.
            map.put(InfoId.GENDER_SPINNER, Customer.Gender.values()[((Spinner) mViewHolder.findById(InfoId.GENDER_SPINNER)).getSelectedItemPosition() + 1].name());
        }

        if (mViewHolder.hasId(InfoId.PASS_SERIES)) {
            map.put(InfoId.PASS_SERIES, mViewHolder.getText(InfoId.PASS_SERIES));
        }
        if (mViewHolder.hasId(InfoId.PASS_NUMBER)) {
            map.put(InfoId.PASS_NUMBER, mViewHolder.getText(InfoId.PASS_NUMBER));
        }
        if (mViewHolder.hasId(InfoId.PASS_CREATE_PLACE)) {
            map.put(InfoId.PASS_CREATE_PLACE, mViewHolder.getText(InfoId.PASS_CREATE_PLACE));
        }
        if (mViewHolder.hasId(InfoId.PASS_RES_PLACE)) {
            map.put(InfoId.PASS_RES_PLACE, mViewHolder.getText(InfoId.PASS_RES_PLACE));
        }

        if (mViewHolder.hasId(InfoId.PHONE_ADD)) {
            //noinspection ConstantConditions
            String phone = ((PatternedEditText) mViewHolder.findById(InfoId.PHONE_ADD)).getRealText();
            if (!TextUtils.isEmpty(phone)) {
                // The franchise country's phone prefix is put in front of the digits the user
                // entered.
                map.put(InfoId.PHONE_ADD, mFranchiseSettings.getFranchise().getCountry().getPhonePrefix() + phone);
            }
        }
        if (mViewHolder.hasId(InfoId.CAR_NUMBER)) {
            map.put(InfoId.CAR_NUMBER, mViewHolder.getText(InfoId.CAR_NUMBER));
        }
        if (mViewHolder.hasId(InfoId.PASS_DATE_FRAME)) {
            Long timeInMillis = (Long) mViewHolder.findById(InfoId.PASS_DATE_FRAME).getTag();
            map.put(InfoId.PASS_DATE_FRAME, timeInMillis == null ? null : TimeUtils.formatTimeMillisToServerSimpleDate(timeInMillis));
        }
        return map;
    }


    /**
     * DIALOG_BIRTHDAY means birthday; any other tag is treated as the passport date.
     */
    @Override
    public void onPickDateClick(int tag) {
        // The initial picker date is the previously chosen millis, or the current time if nothing
        // was picked yet.
        Long millis = (Long) mViewHolder.findById(tag == DIALOG_BIRTHDAY ? InfoId.BIRTHDAY_FRAME : InfoId.PASS_DATE_FRAME).getTag();
        DateTime showingDate = TimeUtils.getDateWithoutSeconds(millis == null ? DateTime.now() : new DateTime(millis));
        ((TextView) mViewHolder.findById(tag == DIALOG_BIRTHDAY ? InfoId.BIRTHDAY_LABEL : InfoId.PASS_DATE_LABEL)).setError(null);
        // Joda's getMonthOfYear is 1-based, and onDatePickerResult passes the returned month
        // straight to withMonthOfYear, so both sides use 1-based months.
        DatePickerDialogFragment.newInstance(tag,
                getString(tag == DIALOG_BIRTHDAY ? R.string.your_birthday : R.string.your_password_create_date),
                showingDate.getYear(), showingDate.getMonthOfYear(), showingDate.getDayOfMonth())
                .show(getSupportFragmentManager(), null);
    }

    @Override
    public void onDatePickerResult(int tag, int year, int month, int day) {
        // This starts from now and replaces the year, month and day, keeping the current time of
        // day. Joda clamps the day when the month changes. For example, on Jan 31 choosing
        // 2000-04-15 goes Jan 31 2000, then Apr 30 2000, then Apr 15 2000.
        DateTime chosen = new DateTime().withYear(year).withMonthOfYear(month).withDayOfMonth(day);
        // The label gets the display format, and the frame's tag gets the millis that later feed
        // the picker and getDataFromViews.
        mViewHolder.applyText(tag == DIALOG_BIRTHDAY ? InfoId.BIRTHDAY_LABEL : InfoId.PASS_DATE_LABEL, TimeUtils.getDayMonthShortYear(chosen))
                .apply(tag == DIALOG_BIRTHDAY ? InfoId.BIRTHDAY_FRAME : InfoId.PASS_DATE_FRAME, view -> view.setTag(chosen.getMillis()));
    }
}
