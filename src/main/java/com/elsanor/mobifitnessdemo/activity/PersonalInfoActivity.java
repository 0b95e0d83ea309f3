/*
 * Shows the signed-in customer's profile as a column of rows and lets the user edit and save it.
 * The presenter's loadData result comes back through onDataLoaded, which rebuilds every row from
 * scratch, registers each view under an InfoId in mViewHolder and leaves all of them disabled. The
 * menu's edit item calls changeToEditMode, which sets mIsEdit and enables the editable views. The
 * save item calls save, which copies view contents into the cached Customer and hands it to the
 * presenter. The presenter then reports back through onAccountUpdated or onSettingUpdateFailed,
 * and the cancel view calls cancelEdit; both onAccountUpdated and cancelEdit drop edit mode and
 * reload.
 */
package com.elsanor.mobifitnessdemo.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Pair;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import butterknife.BindView;

import com.elsanor.mobifitnessdemo.R;
import com.elsanor.mobifitnessdemo.api.models.Customer;
import com.elsanor.mobifitnessdemo.api.services.ClubService;
import com.elsanor.mobifitnessdemo.application.Config;
import com.elsanor.mobifitnessdemo.dialogs.DatePickerDialogFragment;
import com.elsanor.mobifitnessdemo.logic.AccountLogic;
import com.elsanor.mobifitnessdemo.mvp.view.model.PersonalInfoDataModel;
import com.elsanor.mobifitnessdemo.settings.AccountSettingsService;
import com.elsanor.mobifitnessdemo.utils.DialogUtils;
import com.elsanor.mobifitnessdemo.utils.TimeUtils;
import com.elsanor.mobifitnessdemo.utils.ViewStateSwitcher;
import com.elsanor.mobifitnessdemo.utils.ViewUtils;
import com.elsanor.mobifitnessdemo.utils.info.InfoId;
import com.elsanor.mobifitnessdemo.utils.info.InfoViewContainer;
import com.elsanor.mobifitnessdemo.views.AppSpinner;
import com.elsanor.mobifitnessdemo.views.PatternedEditText;

import org.joda.time.DateTime;

public class PersonalInfoActivity extends BaseMvpActivity<PersonalInfoPresenter>
        implements DatePickerDialogFragment.OnDatePickerResultListener {

    // Request ids passed to the date picker and returned in onDatePickerResult
    private static final int DATE_PICKER_BIRTHDAY = 9;
    private static final int DATE_PICKER_PASSPORT = 10;

    /**
     * Parent that every generated row is added to; it is emptied at the start of each onDataLoaded
     * so a reload does not stack duplicate rows.
     */
    @BindView(R.id.contentContainer)
    ViewGroup mContentContainer;

    /**
     * Maps each InfoId to the view built for it; save and changeToEditMode reach views only
     * through this map, and hasId tells which fields the current data model produced.
     */
    private InfoViewContainer mViewHolder = new InfoViewContainer();
    /**
     * Switches between the loading state and the "main" state; onOptionsItemSelected acts only
     * while the state is "main".
     */
    private ViewStateSwitcher mViewStateSwitcher;
    /**
     * True between changeToEditMode and either cancelEdit or onAccountUpdated; it drives menu item
     * visibility, the action bar layout and whether resuming reloads data.
     */
    private boolean mIsEdit;

    /**
     * The lint warning is suppressed because this override calls a different super.onCreate
     * overload, one that also takes the layout id, instead of super.onCreate(Bundle).
     */
    @SuppressLint("MissingSuperCall")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.activity_personal_info, "none", false);
        // Must be built before attachToPresenter, since loading and onDataLoaded switch its state.
        mViewStateSwitcher = ViewStateSwitcher.createStandardSwitcher(this, R.id.scrollView, true);
        // The cancel view is only installed here; it stays hidden until restoreActionBar enables
        // custom display in edit mode.
        View cancelView = getLayoutInflater()
                .inflate(R.layout.action_bar_cancel, (ViewGroup) findViewById(R.id.shadowViewContainer), false);
        cancelView.setOnClickListener(v -> cancelEdit());
        if (getSupportActionBar() != null) {
            getSupportActionBar().setCustomView(cancelView);
        }
        attachToPresenter();
    }

    @Override
    protected boolean restartOnThemeChange(){
        return false;
    }

    @Override
    protected PersonalInfoPresenter createPresenter() {
        return new PersonalInfoPresenter();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        getMenuInflater().inflate(R.menu.personal_info_activity_menu, menu);
        restoreActionBar();
        return true;
    }

    /**
     * In edit mode the cancel view replaces both the title and the up arrow; in view mode the
     * reverse holds, so each call fully reflects mIsEdit.
     */
    private void restoreActionBar() {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar == null) {
            return;
        }
        actionBar.setDisplayShowCustomEnabled(mIsEdit);
        setDisplayHomeAsUpEnabled(!mIsEdit);
        actionBar.setDisplayShowTitleEnabled(!mIsEdit);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // isEditAllowed is a nullable Boolean with three cases: null falls back to
        // Config.isProfileEditEnabled(), TRUE allows editing and FALSE forbids it.
        Boolean isEditAllowed = AccountSettingsService
                .getInstance().getSettingsFromCache().isEditAllowed();
        // Edit is shown only when editing is allowed and not already active, so for example
        // isEditAllowed == null with the config flag off hides it. Save is shown only while
        // editing.
        menu.findItem(R.id.menu_edit)
                .setVisible(((isEditAllowed == null && Config.isProfileEditEnabled())
                || (isEditAllowed != null && isEditAllowed)) && !mIsEdit);
        menu.findItem(R.id.menu_save).setVisible(mIsEdit);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // While loading or in any non-main state, edit and save taps are passed to super and not
        // handled here, so a save cannot start twice and edit mode cannot begin on views that are
        // being rebuilt.
        if(!"main".equals(mViewStateSwitcher.getState())){
            return super.onOptionsItemSelected(item);
        }
        switch (item.getItemId()) {
            case R.id.menu_edit:
                changeToEditMode();
                return true;
            case R.id.menu_save:
                save();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void loadDataOnResume() {
        // A reload in edit mode would rebuild the views and discard unsaved input. Only the club
        // title is refreshed from the cached default club, so a change to that club shows without
        // losing edits.
        if (mIsEdit) {
            if (mViewHolder.hasId(InfoId.CLUB_NAME)) {
                mViewHolder.applyText(InfoId.CLUB_NAME, ClubService.getInstance().getDefaultClubFromCache().getTitle());
            }
            return;
        }
        loadData(false);
    }

    /**
     * withServerUpdate is passed only to the loading switch; the presenter call itself is the same
     * either way.
     */
    private void loadData(boolean withServerUpdate){
        mViewStateSwitcher.switchToLoading(withServerUpdate);
        getPresenter().loadData();
    }

    /**
     * Rebuilds the whole form in model order; ids and values are paired by index.
     */
    public void onDataLoaded(PersonalInfoDataModel dataModel) {

        mContentContainer.removeAllViews();
        mViewHolder.clear();
        // Iterates up to the shorter of the two lists, so an id without a value (or the reverse)
        // is ignored instead of throwing.
        for (int i = 0; i < dataModel.getIds().size() && i < dataModel.getValues().size(); i++) {
            InfoId id = dataModel.getIds().get(i);
            String value = dataModel.getValues().get(i);
            inflateViewByIdWithValue(id,value);
        }
        mViewStateSwitcher.switchToMain(true);
    }

    private void inflateViewByIdWithValue(InfoId id, String value) {
        // Every branch below leaves its views disabled; changeToEditMode is the only place in this
        // class that enables them.
        switch (id) {

            // A HEADER value is section title text, not a field, so nothing is registered in
            // mViewHolder.
            case HEADER:
                ViewUtils.addSubHeader(mContentContainer, value);
                break;

            case LAST_NAME:
                mViewHolder.addView(id, ViewUtils.addIconedEditText(
                            mContentContainer,
                            R.drawable.ic_account_white_24dp,
                            R.string.your_last_name,
                            "",
                            InputType.TYPE_TEXT_FLAG_CAP_WORDS,
                            mFocusListener
                    )).applyText(id, value)
                            .applyEnabled(id, false);
                break;

            case FIRST_NAME:
                mViewHolder.addView(id, ViewUtils.addIconedEditText(
                        mContentContainer,
                        0,
                        R.string.your_first_name,
                        "",
                        InputType.TYPE_TEXT_FLAG_CAP_WORDS,
                        mFocusListener
                )).applyText(id, value)
                        .applyEnabled(id, false);
                break;

            case MIDDLE_NAME:
                mViewHolder.addView(id, ViewUtils.addIconedEditText(
                        mContentContainer,
                        0,
                        R.string.your_middle_name,
                        "",
                        InputType.TYPE_TEXT_FLAG_CAP_WORDS,
                            mFocusListener
                )).applyText(id, value)
                .applyEnabled(id, false);
                break;


            case EMAIL:
                mViewHolder.addView(InfoId.EMAIL, ViewUtils.addIconedEditText(
                        mContentContainer,
                        R.drawable.ic_email_white_24dp,
                        R.string.email_hint,
                        "",
                        InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS,
                            mFocusListener
                )).applyText(InfoId.EMAIL, value)
                        .applyEnabled(id, false);
                break;

            // Both phone ids share one builder; only the main PHONE gets an icon and the plain
            // "your phone" label.
            case PHONE:
            case PHONE_ADD:
                mViewHolder.addView(id, ViewUtils.addIconedPatternedEditText(
                        mContentContainer,
                        (id == InfoId.PHONE ? R.drawable.ic_phone_white_24dp : 0),
                        (id == InfoId.PHONE ? R.string.your_phone : R.string.your_additional_phone))
                ).to(id)
                        .applyBackground(ViewUtils.getEditTextDrawable(this, false))
                        .apply(view -> {
                            ((EditText) view).setInputType(InputType.TYPE_CLASS_PHONE);
                            ((PatternedEditText)view).setPattern(
                                mFranchiseSettings.getFranchise().getCountry().getPhonePattern(),
                                    mFranchiseSettings.getFranchise().getCountry().getFixedPrefixSize()
                            );
                            ((PatternedEditText)view).setAlwaysVisibleCharCount(
                                    mFranchiseSettings.getFranchise().getCountry().getAlwaysVisibleCharCount()
                            );
                            // A stored value that starts with the country phone prefix has it cut
                            // off before display, because the pattern already shows the fixed
                            // prefix. For example, with a two-character prefix the first two
                            // characters are dropped. save adds the prefix back for PHONE_ADD.
                            if (!TextUtils.isEmpty(value)) {
                                ((PatternedEditText) view).setRealText(value.startsWith(mFranchiseSettings.getFranchise().getCountry().getPhonePrefix()) ? value.substring(mFranchiseSettings.getFranchise().getCountry().getPhonePrefix().length()) : value, false);
                            }else {
                                ((PatternedEditText) view).clear();
                            }
                        })
                        .applyEnabled(id, false);
                break;

            // The club row's inner text view is registered separately as CLUB_NAME, so
            // loadDataOnResume can update the title. Tapping the row opens the club chooser.
            case CLUB_FRAME:
                mViewHolder.addView(InfoId.CLUB_FRAME, ViewUtils.addIconedInfoItem(
                        mContentContainer,
                        R.drawable.ic_club_24dp,
                        "",
                        null
                )).addView(InfoId.CLUB_NAME, mViewHolder.findById(InfoId.CLUB_FRAME).findViewById(R.id.text))
                        .applyText(InfoId.CLUB_NAME, ClubService.getInstance().getDefaultClubFromCache().getTitle())
                        .applyAction(InfoId.CLUB_FRAME, v -> startSelectClubActivity())
                        .applyEnabled(InfoId.CLUB_FRAME, false);
                break;

            // The inner number field is made non-clickable so taps fall through to the row. The
            // row action shows the barcode for a stored card, or a help dialog when the value is
            // empty.
            case CARD_FRAME:
                mViewHolder.addView(InfoId.CARD_FRAME, ViewUtils.addIconedEditTextLayout(
                        mContentContainer,
                        R.drawable.ic_credit_card_grey600_24dp,
                        R.string.card_number,
                        value
                )).addView(InfoId.CARD, mViewHolder.findById(InfoId.CARD_FRAME).findViewById(R.id.text))
                        .to(InfoId.CARD).apply(v -> ((EditText)v).setInputType(InputType.TYPE_CLASS_NUMBER))
                        .apply(v -> { v.setClickable(false); v.setLongClickable(false); }) // taps on the number reach the row
                        .applyAction(InfoId.CARD_FRAME, v -> onCardClick(value))
                        .applyEnabled(InfoId.CARD, false);
                break;

            // Both ids build the same single row. The chosen DateTime is kept as the frame's tag,
            // and the label shows it formatted or, when the value does not parse, the birthday
            // prompt.
            case BIRTHDAY_FRAME:
            case BIRTHDAY_LABEL: {
                DateTime userBirthday = TimeUtils.getDateTimeFromDateString(value);
                mViewHolder.addView(InfoId.BIRTHDAY_FRAME, ViewUtils.addIconedSelectableText(
                        mContentContainer,
                        R.drawable.ic_cake_white_24dp,
                        R.string.your_birthday,
                        v -> onPickDateClick(DATE_PICKER_BIRTHDAY)
                )).apply(InfoId.BIRTHDAY_FRAME, v -> v.setTag(userBirthday))
                        .addView(InfoId.BIRTHDAY_LABEL, mViewHolder.findById(InfoId.BIRTHDAY_FRAME).findViewById(R.id.text))
                        .to(InfoId.BIRTHDAY_LABEL)
                        .applyText(userBirthday != null ?
                                TimeUtils.getDayMonthShortWithYear(userBirthday) :
                                getString(R.string.your_birthday))
                        .applyEnabled(InfoId.BIRTHDAY_FRAME, false)
                        .applyEnabled(InfoId.BIRTHDAY_LABEL, false);
                break;
            }

            case GENDER_LABEL:
            case GENDER_SPINNER: {
                // Maps the enum ordinal to a spinner index by subtracting one. Ordinal 0 or a null
                // value gives -1, which shows the "gender is empty" text; ordinal 2 gives index 1
                // of the genders array. save reverses this with position + 1.
                int gender = (value == null) ? -1 : Customer.Gender.valueOf(value).ordinal() - 1;
                String[] genders = getResources().getStringArray(R.array.genders);
                ViewGroup genderViewGroup = ViewUtils.addIconedSpinner(
                        mContentContainer,
                        R.drawable.ic_people_outline_white_24dp,
                        gender < 0 ? getString(R.string.gender_is_empty) : genders[gender]
                );
                mViewHolder.addView(InfoId.GENDER_LABEL, genderViewGroup.findViewById(R.id.text))
                        .addView(InfoId.GENDER_SPINNER, genderViewGroup.findViewById(R.id.spinner))
                        .applyEnabled(InfoId.GENDER_SPINNER, false)
                        .applyEnabled(InfoId.GENDER_LABEL, false)
                        .to(InfoId.GENDER_SPINNER)
                        .apply(v -> {
                            ((AppSpinner) v).setAdapter(ViewUtils.getSpinnerAdapter(this, genders));
                            ((AppSpinner) v).setCurrentPosition(gender);
                        });
            }
            break;

            case PASS_SERIES_NUMBER:
                // The stored value holds series and number joined by "|": "AB|123" gives series
                // "AB" and number "123", a value without "|" fills only the series, and null gives
                // an empty array so both fields get null.
                String[] series = value == null ? new String[0] : value.split("\\|");
                Pair<EditText, EditText> seriesPair = ViewUtils.addIconedEditTextPair(
                        mContentContainer,
                        R.drawable.ic_description_white_24dp,
                        R.string.your_password_series,
                        R.string.your_password_number
                );
                mViewHolder.addView(InfoId.PASS_SERIES, seriesPair.first)
                        .addView(InfoId.PASS_NUMBER, seriesPair.second)
                        .applyText(InfoId.PASS_SERIES, series.length > 0 ? series[0] : null)
                        .applyText(InfoId.PASS_NUMBER, series.length > 1 ? series[1] : null)
                        .applyEnabled(InfoId.PASS_SERIES, false)
                        .applyEnabled(InfoId.PASS_NUMBER, false);
                break;

            // Same pattern as the birthday row: the DateTime is the frame's tag and the label
            // holds its text. An unparsed date leaves the label empty with a hint instead of
            // prompt text.
            case PASS_DATE_FRAME:
            case PASS_DATE_LABEL: {
                DateTime userPassDate = TimeUtils.getDateTimeFromDateString(value);
                mViewHolder.addView(InfoId.PASS_DATE_FRAME, ViewUtils.addIconedSelectableText(
                        mContentContainer,
                        0,
                        R.string.your_password_create_date,
                        v -> onPickDateClick(DATE_PICKER_PASSPORT)
                )).apply(InfoId.PASS_DATE_FRAME, v -> v.setTag(userPassDate))
                        .addView(InfoId.PASS_DATE_LABEL, mViewHolder.findById(InfoId.PASS_DATE_FRAME).findViewById(R.id.text))
                        .to(InfoId.PASS_DATE_LABEL)
                        .applyText(userPassDate != null ? TimeUtils.getDayMonthShortWithYear(userPassDate) : "")
                        .apply(v -> ((EditText) v).setHint(R.string.your_password_create_date))
                        .applyEnabled(InfoId.PASS_DATE_FRAME, false)
                        .applyEnabled(InfoId.PASS_DATE_LABEL, false);
                break;
            }

            case PASS_CREATE_PLACE:
                mViewHolder.addView(InfoId.PASS_CREATE_PLACE, ViewUtils.addIconedEditText(
                        mContentContainer,
                        0,
                        R.string.your_password_place,
                        value
                )).applyEnabled(InfoId.PASS_CREATE_PLACE, false)
                        .applyBackground(InfoId.PASS_CREATE_PLACE, ViewUtils.getEditTextDrawable(this, false));
                break;

            case PASS_RES_PLACE:
                mViewHolder.addView(InfoId.PASS_RES_PLACE, ViewUtils.addIconedEditText(
                        mContentContainer,
                        0,
                        R.string.your_residence_place,
                        value
                )).applyEnabled(InfoId.PASS_RES_PLACE, false);
                break;

            case CAR_NUMBER:
                mViewHolder.addView(InfoId.CAR_NUMBER, ViewUtils.addIconedEditText(
                        mContentContainer,
                        0,
                        R.string.your_car_number,
                        value
                )).applyEnabled(id, false);
                break;

            // Any id without its own branch is drawn as a divider line.
            default:
                ViewUtils.addDivider(mContentContainer);
                break;
        }
    }

    /**
     * An empty or null card number cannot produce a barcode, so the help dialog is shown instead.
     */
    private void onCardClick(String cardNumber) {
        String userName = AccountSettingsService.getInstance().getSettingsFromCache().getUserName();
        if (TextUtils.isEmpty(cardNumber)) {
            DialogUtils.showCardEditHelpDialog(this, getSupportFragmentManager());
        } else {
            startActivity(BarCodeActivity.createIntent(this, cardNumber, userName));
        }
    }

    private void startSelectClubActivity() {
        startActivity(ClubsActivity.createIntentForChoice(this));
    }

    /**
     * Invalidating the menu swaps the edit item for save through onPrepareOptionsMenu.
     * restoreActionBar shows the cancel view.
     */
    private void changeToEditMode() {
        mIsEdit = true;
        supportInvalidateOptionsMenu();
        restoreActionBar();
        // The card number is editable only when the franchise does not auto-generate cards. When
        // it is editable, the row stops being clickable so taps reach the text field instead of
        // opening the barcode.
        boolean isCardEnabled = mIsEdit && !mFranchiseSettings.getFranchise().isAutoGeneratedCard();
        // Each to(...) in this chain selects the view that the following id-less calls act on. The
        // club row depends on AccountLogic.isClubChangeAllowed(). BALANCE_REPLENISH is disabled
        // while editing. The gender label is hidden and the spinner shown. PHONE is not in the
        // chain, so it keeps the disabled state set in inflateViewByIdWithValue, while PHONE_ADD
        // is unlocked.
        mViewHolder.to(InfoId.CARD_FRAME)
                .apply(v -> v.setClickable(!isCardEnabled))
                .to(InfoId.CARD).applyEnabled(isCardEnabled)
                .apply(v -> { v.setClickable(isCardEnabled); v.setLongClickable(isCardEnabled); })
                .applyBackground(ViewUtils.getEditTextDrawable(this, isCardEnabled))
                .to(InfoId.CARD2).applyEnabled(mIsEdit)
                .applyBackground(ViewUtils.getEditTextDrawable(this, mIsEdit))
                .applyEnabled(InfoId.CLUB_FRAME, AccountLogic.isClubChangeAllowed() && mIsEdit)
                .to(InfoId.BALANCE_REPLENISH).applyEnabled(!mIsEdit)
                .to(InfoId.LAST_NAME)   .applyEnabled(mIsEdit).applyBackground(ViewUtils.getEditTextDrawable(this, mIsEdit))
                .to(InfoId.FIRST_NAME)  .applyEnabled(mIsEdit).applyBackground(ViewUtils.getEditTextDrawable(this, mIsEdit))
                .to(InfoId.MIDDLE_NAME) .applyEnabled(mIsEdit).applyBackground(ViewUtils.getEditTextDrawable(this, mIsEdit))
                .to(InfoId.CONSULTANT)  .applyEnabled(mIsEdit).applyBackground(ViewUtils.getEditTextDrawable(this, mIsEdit))
                .to(InfoId.EMAIL)       .applyEnabled(mIsEdit).applyBackground(ViewUtils.getEditTextDrawable(this, mIsEdit))
                .to(InfoId.BIRTHDAY_FRAME).applyEnabled(mIsEdit).applyBackground(InfoId.BIRTHDAY_LABEL, ViewUtils.getEditTextDrawable(this, mIsEdit))
                .applyVisibility(InfoId.GENDER_LABEL, mIsEdit ? View.GONE : View.VISIBLE)
                .to(InfoId.GENDER_SPINNER).applyEnabled(mIsEdit)
                .applyVisibility(!mIsEdit ? View.GONE : View.VISIBLE)
                .to(InfoId.PASS_SERIES) .applyEnabled(mIsEdit).applyBackground(ViewUtils.getEditTextDrawable(this, mIsEdit))
                .to(InfoId.PASS_NUMBER) .applyEnabled(mIsEdit).applyBackground(ViewUtils.getEditTextDrawable(this, mIsEdit))
                .to(InfoId.PASS_DATE_FRAME).applyEnabled(mIsEdit).applyBackground(InfoId.PASS_DATE_LABEL, ViewUtils.getEditTextDrawable(this, mIsEdit))
                .to(InfoId.PASS_CREATE_PLACE).applyEnabled(mIsEdit).applyBackground(ViewUtils.getEditTextDrawable(this, mIsEdit))
                .to(InfoId.PASS_RES_PLACE) .applyEnabled(mIsEdit).applyBackground(ViewUtils.getEditTextDrawable(this, mIsEdit))
                .to(InfoId.PHONE_ADD).applyEnabled(mIsEdit).applyBackground(ViewUtils.getEditTextDrawable(this, mIsEdit))
                .apply(v -> ((PatternedEditText)v).setAlwaysVisibleCharCount(
                        mIsEdit?
                                mFranchiseSettings.getFranchise().getCountry().getAlwaysVisibleCharCount():0
                        ))
                .to(InfoId.CAR_NUMBER) .applyEnabled(mIsEdit).applyBackground(ViewUtils.getEditTextDrawable(this, mIsEdit))
        ;
    }

    /**
     * The current date is read from the frame's tag for either date row; with no date yet the
     * picker opens on today. Joda months are 1-based, so the month passed is 1 to 12. Any error on
     * the label is cleared when the picker opens.
     */
    private void onPickDateClick(int typeId) {
        DateTime userBirthday = (DateTime) mViewHolder.findById(typeId == DATE_PICKER_BIRTHDAY ? InfoId.BIRTHDAY_FRAME : InfoId.PASS_DATE_FRAME).getTag();
        if (userBirthday == null) {
            userBirthday = DateTime.now();
        }
        DatePickerDialogFragment.newInstance(
                typeId,
                userBirthday.getYear(),
                userBirthday.getMonthOfYear(),
                userBirthday.getDayOfMonth()
        ).show(getSupportFragmentManager(), null);
        ((TextView) mViewHolder.findById(typeId == DATE_PICKER_BIRTHDAY ? InfoId.BIRTHDAY_FRAME : InfoId.PASS_DATE_FRAME).findViewById(R.id.text)).setError(null);
    }

    /**
     * Starts from the cached Customer and overwrites only the fields whose views exist in
     * mViewHolder. Fields the data model did not produce keep their cached values.
     */
    private void save() {
        mViewStateSwitcher.switchToLoading(true);

        Customer updatedCustomer = AccountSettingsService.getInstance().getSettingsFromCache().getCustomer();
        if (mViewHolder.hasId(InfoId.EMAIL))         updatedCustomer.setEmail(mViewHolder.getText(InfoId.EMAIL));
        if (mViewHolder.hasId(InfoId.LAST_NAME))     updatedCustomer.setLastName(mViewHolder.getText(InfoId.LAST_NAME));
        if (mViewHolder.hasId(InfoId.FIRST_NAME))    updatedCustomer.setFirstName(mViewHolder.getText(InfoId.FIRST_NAME));
        if (mViewHolder.hasId(InfoId.MIDDLE_NAME))   updatedCustomer.setMiddleName(mViewHolder.getText(InfoId.MIDDLE_NAME));
        if (mViewHolder.hasId(InfoId.CARD))          updatedCustomer.setCard(mViewHolder.getText(InfoId.CARD));
        // Plus signs are removed from the main phone's text before it is stored.
        if (mViewHolder.hasId(InfoId.PHONE))         updatedCustomer.setPhone(mViewHolder.getText(InfoId.PHONE).replace("+", ""));
        // A missing tag means no date was ever set, and the birthday is then sent as null.
        // Otherwise the tag is formatted with TimeUtils.getSimpleDateServerFormat.
        if (mViewHolder.hasId(InfoId.BIRTHDAY_FRAME))updatedCustomer.setBirthday(
                mViewHolder.hasId(InfoId.BIRTHDAY_FRAME) && mViewHolder.findById(InfoId.BIRTHDAY_FRAME).getTag() != null?
                        TimeUtils.getSimpleDateServerFormat(
                                (DateTime) mViewHolder.findById(InfoId.BIRTHDAY_FRAME).getTag()
                        ):
                        null
        );
        // Inverse of the ordinal - 1 mapping used when building the spinner: spinner position 0
        // stores Gender.values()[1].
        if (mViewHolder.hasId(InfoId.GENDER_SPINNER))updatedCustomer.setGender(
                !mViewHolder.hasId(InfoId.GENDER_SPINNER) ? Customer.Gender.NONE :
                        Customer.Gender.values()[((Spinner) mViewHolder.findById(InfoId.GENDER_SPINNER)).getSelectedItemPosition()+1]
        );
        if (mViewHolder.hasId(InfoId.PASS_SERIES))   updatedCustomer.setPassportSeries(mViewHolder.getText(InfoId.PASS_SERIES));
        if (mViewHolder.hasId(InfoId.PASS_NUMBER))   updatedCustomer.setPassportNumber(mViewHolder.getText(InfoId.PASS_NUMBER));
        if (mViewHolder.hasId(InfoId.PASS_CREATE_PLACE))updatedCustomer.setPassportPlace(mViewHolder.getText(InfoId.PASS_CREATE_PLACE));
        if (mViewHolder.hasId(InfoId.PASS_RES_PLACE))updatedCustomer.setResidencePlace(mViewHolder.getText(InfoId.PASS_RES_PLACE));
        // getRealText returns the digits without the displayed pattern. The country prefix is
        // prepended back, and an empty field is stored as "" instead of just the prefix.
        if (mViewHolder.hasId(InfoId.PHONE_ADD)) {
            String additionalPhone = ((PatternedEditText) mViewHolder.findById(InfoId.PHONE_ADD)).getRealText();
            if(!TextUtils.isEmpty(additionalPhone)) {
                updatedCustomer.setAdditionalPhone(mFranchiseSettings.getFranchise().getCountry().getPhonePrefix() + additionalPhone);
            }else{
                updatedCustomer.setAdditionalPhone("");
            }
        }
        if (mViewHolder.hasId(InfoId.CAR_NUMBER))    updatedCustomer.setCarNumber(mViewHolder.getText(InfoId.CAR_NUMBER));
        // Same null-or-format rule as the birthday, using the passport date frame's tag.
        if (mViewHolder.hasId(InfoId.PASS_DATE_FRAME)) updatedCustomer.setPassportDate(
                mViewHolder.hasId(InfoId.PASS_DATE_FRAME) && mViewHolder.findById(InfoId.PASS_DATE_FRAME).getTag() != null?
                        TimeUtils.getSimpleDateServerFormat((DateTime)mViewHolder.findById(InfoId.PASS_DATE_FRAME).getTag()):
                        null
        );

        getPresenter().saveData(updatedCustomer);
    }

    /**
     * Unsaved input is discarded by reloading from the presenter, which rebuilds all views
     * disabled.
     */
    private void cancelEdit() {
        mIsEdit = false;
        supportInvalidateOptionsMenu();
        loadData(true);
    }

    /**
     * Edit mode is kept and the views are not rebuilt, so the user's input survives and can be
     * saved again.
     */
    public void onSettingUpdateFailed() {
        dismissLoadingDialog();
        mViewStateSwitcher.switchToMain(true);
    }

    /**
     * Leaves edit mode and reloads so the form shows the saved data, all fields disabled again.
     */
    public void onAccountUpdated() {
        mIsEdit = false;
        supportInvalidateOptionsMenu();
        loadData(true);
    }

    /**
     * Any focus change on a name or email field clears the error shown on it.
     */
    private View.OnFocusChangeListener mFocusListener = (v, hasFocus) -> {
        ((TextView)v).setError(null);
    };

    @Override
    public void onDatePickerResult(int id, int year, int month, int day) {
        // Starts from now and replaces year, month and day in that order, so the time of day is
        // the current one. Setting the day last matters: on the 31st, picking April 15 first
        // clamps to April 30 when the month is set, then lands on the 15th.
        DateTime date = new DateTime().withYear(year).withMonthOfYear(month).withDayOfMonth(day);
        // The picker id selects which row gets the new label text, and the new date also goes into
        // the frame's tag, which save and onPickDateClick read.
        mViewHolder.applyText(id == DATE_PICKER_BIRTHDAY ? InfoId.BIRTHDAY_LABEL : InfoId.PASS_DATE_LABEL, TimeUtils.getDayMonthShortYear(date))
                .to(id == DATE_PICKER_BIRTHDAY ? InfoId.BIRTHDAY_FRAME : InfoId.PASS_DATE_FRAME)
                .apply(v -> v.setTag(date));
    }
}
