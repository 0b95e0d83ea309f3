/*
 * Form for applying for membership: the user gives a name and phone, picks a club from a list
 * loaded by the presenter, may enter a promo code and, if required, accepts the loyalty rules.
 * onCreate sets up the views, shows a loading state, asks the presenter for clubs and pre-fills
 * name and phone from the cached customer. onClubsLoaded chooses a starting club and enables the
 * form, and each change to the phone or the rules checkbox rebuilds the menu so
 * onPrepareOptionsMenu can re-check whether send is allowed. sendForm builds the request from the
 * fields and the chosen club, and the presenter calls onFormSent to close the screen.
 */
package com.elsanor.mobifitnessdemo.activity;

import android.annotation.SuppressLint;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.OnClick;

import com.elsanor.mobifitnessdemo.R;
import com.elsanor.mobifitnessdemo.api.models.Customer;
import com.elsanor.mobifitnessdemo.api.network.json.BecomeMemberFormJson;
import com.elsanor.mobifitnessdemo.database.Club;
import com.elsanor.mobifitnessdemo.dialogs.SingleChoiceDialogFragment;
import com.elsanor.mobifitnessdemo.settings.AccountSettingsService;
import com.elsanor.mobifitnessdemo.utils.Prefs;
import com.elsanor.mobifitnessdemo.utils.SimpleTextWatcher;
import com.elsanor.mobifitnessdemo.utils.SpellingResHelper;
import com.elsanor.mobifitnessdemo.utils.ViewStateSwitcher;
import com.elsanor.mobifitnessdemo.views.AppTextView;
import com.elsanor.mobifitnessdemo.views.PatternedEditText;
import com.rengwuxian.materialedittext.MaterialEditText;

import java.util.ArrayList;
import java.util.List;

public class BecomeMemberActivity extends BaseMvpActivity<BecomeMemberPresenter>
        implements SingleChoiceDialogFragment.OnSingleChoiceDialogResultListener {
    @BindView(R.id.name)
    MaterialEditText mName;
    @BindView(R.id.phone)
    PatternedEditText mPhone;
    @BindView(R.id.club)
    Button mClubView;
    @BindView(R.id.promo_code_title)
    AppTextView mPromoCodeTitle;
    @BindView(R.id.promo_code)
    MaterialEditText mPromoCode;
    @BindView(R.id.acceptRulesCheckbox)
    CheckBox mAcceptRulesCheckbox;
    @BindView(R.id.rulesLink)
    TextView mRulesLink;
    @BindView(R.id.chooseClubLabel)
    TextView mChooseClubLabel;

    /**
     * Switches the content container between loading and main states; it stays loading until clubs
     * arrive.
     */
    private ViewStateSwitcher mViewStateSwitcher;
    /**
     * Null until onClubsLoaded; send stays disabled and club picks are ignored while it is null.
     */
    private List<Club> mClubs;
    /**
     * Index into mClubs of the chosen club, also passed to the dialog as the preselected item.
     */
    private int mCurrentClub;

    @SuppressLint("MissingSuperCall")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.activity_become_member, "none", false);

        // Set up before initData, so a pre-filled phone is already formatted with the country
        // pattern.
        initPhoneEdit();
        getToolbar().setNavigationIcon(R.drawable.ic_close_white_24dp);

        mViewStateSwitcher = ViewStateSwitcher.createStandardSwitcher(this, R.id.contentContainer, true);
        // The dialog uses request code 0, and its result comes back through
        // onSingleChoiceDialogResult.
        mClubView.setOnClickListener(v ->
            SingleChoiceDialogFragment.newInstance(0, getClubNames(), mCurrentClub)
                    .show(getSupportFragmentManager(), null));

        mViewStateSwitcher.switchToLoading(false);

        // Without a referral program the promo code stays hidden, and sendForm then finds it empty
        // and sends null.
        if (!mFranchiseSettings.getFranchise().isReferralProgram()) {
            mPromoCodeTitle.setVisibility(View.GONE);
            mPromoCode.setVisibility(View.GONE);
        }

        // Each change of the checkbox rebuilds the menu so the send item's state is checked again.
        mAcceptRulesCheckbox.setOnCheckedChangeListener((buttonView, isChecked) -> updateButtonState());
        mRulesLink.setPaintFlags(mRulesLink.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);

        // Прячем галку и ссылку согласия с правилами и считаем правила принятыми,
        // если не указан url с Условиями участия
        if (mFranchiseSettings.getFranchise().getLoyaltyRulesUrl() == null) {
            mAcceptRulesCheckbox.setChecked(true);
            findViewById(R.id.acceptRulesContainer).setVisibility(View.GONE);
        }

        mChooseClubLabel.setText(SpellingResHelper.getString(R.string.login_club_hint));

        attachToPresenter();
        // The clubs request starts after the presenter is attached, and its result arrives in
        // onClubsLoaded.
        getPresenter().loadClubs();
        initData();
    }

    /**
     * Fills the fields from the cached customer: the name joins the non-empty last, first and
     * middle names with spaces, and the phone is the main phone or else the additional one.
     */
    private void initData() {
        Customer customer = AccountSettingsService.getInstance().getSettingsFromCache().getCustomer();

        List<String> nameParts = new ArrayList<>(3);
        String phone = null;
        if (customer != null) {
            if (!TextUtils.isEmpty(customer.getLastName())) {
                nameParts.add(customer.getLastName());
            }
            if (!TextUtils.isEmpty(customer.getFirstName())) {
                nameParts.add(customer.getFirstName());
            }
            if (!TextUtils.isEmpty(customer.getMiddleName())) {
                nameParts.add(customer.getMiddleName());
            }

            if (!TextUtils.isEmpty(customer.getPhone())) {
                phone = customer.getPhone();
            } else if (!TextUtils.isEmpty(customer.getAdditionalPhone())) {
                phone = customer.getAdditionalPhone();
            }
            // The country prefix is removed so the pattern field gets only the rest; with prefix
            // "+1" the stored "+15550001111" becomes "5550001111".
            if (phone != null && phone.startsWith(mFranchiseSettings.getFranchise().getCountry().getPhonePrefix())) {
                phone = phone.substring(mFranchiseSettings.getFranchise().getCountry().getPhonePrefix().length());
            }
        }

        if (!nameParts.isEmpty()) {
            mName.setText(TextUtils.join(" ", nameParts));
        }
        if (!TextUtils.isEmpty(phone)) {
            // Non-empty phones only; an empty result leaves the field as it is.
            mPhone.setRealText(phone, false);
        }
    }

    /**
     * Configures the phone field from the franchise country's pattern, fixed prefix size and count
     * of always-visible characters, and rebuilds the menu after every edit.
     */
    private void initPhoneEdit() {
        final String phonePattern = mFranchiseSettings.getFranchise().getCountry().getPhonePattern();
        final int fixedPrefixSize = mFranchiseSettings.getFranchise().getCountry().getFixedPrefixSize();
        final int alwaysVisibleCharCount =
                mFranchiseSettings.getFranchise().getCountry().getAlwaysVisibleCharCount();

        final TextWatcher textWatcher = new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                updateButtonState();
            }
        };
        mPhone.setInputType(InputType.TYPE_CLASS_PHONE);
        mPhone.setPattern(phonePattern, fixedPrefixSize);
        mPhone.setAlwaysVisibleCharCount(alwaysVisibleCharCount);
        mPhone.addTextChangedListener(textWatcher);
    }

    @Override
    protected BecomeMemberPresenter createPresenter() {
        return new BecomeMemberPresenter();
    }

    @Override
    public String getActivityTitle() {
        String title = super.getActivityTitle();
        return title != null ? title : SpellingResHelper.getString(R.string.activity_title_become_member);
    }

    /**
     * invalidateOptionsMenu makes the system call onPrepareOptionsMenu again, where the send
     * item's enabled state is worked out.
     */
    private void updateButtonState() {
        invalidateOptionsMenu();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.send_button_activity_menu, menu);
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Requires loaded clubs, accepted rules and a phone whose real text has a valid size for
        // the country. Name and promo code are checked only on send.
        boolean isFormValid = mClubs != null && mAcceptRulesCheckbox.isChecked()
                && mFranchiseSettings.getFranchise().getCountry().isValidSize(mPhone.getRealText());
        menu.findItem(R.id.menu_send).setEnabled(isFormValid);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_send) {
            sendForm();
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    @OnClick(R.id.rulesLink)
    public void onRulesLinkClick() {
        startLoyaltyRulesActivity();
    }

    /**
     * Checks name and phone again on send, since the menu check does not look at the name.
     */
    private void sendForm() {
        String name = mName.getText().toString().trim();
        // Takes the displayed text, pattern characters included; the presenter removes the
        // non-digits before sending.
        String phone = mPhone.getText().toString().trim();
        // An empty or whitespace-only promo code is sent as null.
        String promoCode = TextUtils.isEmpty(mPromoCode.getText().toString().trim()) ?
                null : mPromoCode.getText().toString().trim();
        if (TextUtils.isEmpty(name) || TextUtils.isEmpty(phone)) {
            Toast.makeText(this, R.string.become_member_form_all_fields_required_message,
                    Toast.LENGTH_LONG).show();
            return;
        }

        BecomeMemberFormJson post = new BecomeMemberFormJson();
        // Reached only when send is enabled, which needs mClubs to be loaded.
        Club club = mClubs.get(mCurrentClub);
        post.clubId = club.getId();
        post.club = club.getTitle();
        post.name = name;
        post.phone = phone;
        post.promoCode = promoCode;

        getPresenter().sendForm(post);
    }

    /**
     * Shows the main content, stores the list and selects the saved default club, then rebuilds
     * the menu now that clubs are present.
     */
    void onClubsLoaded(List<Club> clubs) {
        mViewStateSwitcher.switchToMain(true);
        mClubs = clubs;
        mCurrentClub = getDefaultClubPosition(clubs);
        updateClubView();
        updateButtonState();
    }

    /**
     * Finds the club whose id equals the saved default club id and returns its index, or 0 when
     * none matches.
     */
    private int getDefaultClubPosition(List<Club> clubs) {
        final long defaultClubId = Prefs.getLong(R.string.pref_default_club_id);
        for (int i = 0; i < clubs.size(); ++i) {
            if (clubs.get(i).getId() == defaultClubId) {
                return i;
            }
        }
        return 0;
    }

    private void updateClubView() {
        mClubView.setText(mClubs.get(mCurrentClub).getTitle());
    }

    /**
     * Titles in list order, so dialog positions match indexes in mClubs.
     */
    private List<String> getClubNames() {
        List<String> result = new ArrayList<>();
        for (Club club : mClubs) {
            result.add(club.getTitle());
        }
        return result;
    }

    void onFormSent() {
        finish();
    }

    /**
     * requestCode is not checked because this screen opens only the club dialog.
     */
    @Override
    public void onSingleChoiceDialogResult(int requestCode, int clubPosition) {
        // Ignores results that arrive before clubs load or whose position lies outside the list.
        if (mClubs == null || clubPosition >= mClubs.size()) {
            return;
        }
        mCurrentClub = clubPosition;
        updateClubView();
    }
}
