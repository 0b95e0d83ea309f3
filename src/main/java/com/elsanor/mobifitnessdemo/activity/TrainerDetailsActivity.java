/*
 * Shows one trainer's profile: a photo pager, the name, post and description, an optional
 * personal-training button and optional social links. The trainer id and club id travel in extras
 * built by getIntentExtras. createPresenter reads them, and the presenter subscribes to
 * TrainerService's observable and calls onTrainerLoaded. onTrainerLoaded fills the views and keeps
 * the trainer in mTrainer, which the later social-media and make-schedule clicks read. When the
 * club extra is absent, the club id falls back to the stored default-club preference.
 */
package com.elsanor.mobifitnessdemo.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.text.util.Linkify;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.cocosw.bottomsheet.BottomSheet;
import com.elsanor.mobifitnessdemo.R;
import com.elsanor.mobifitnessdemo.activity.personal.CreateTrainingActivity;
import com.elsanor.mobifitnessdemo.adapters.ImagePagerAdapter;
import com.elsanor.mobifitnessdemo.database.Trainer;
import com.elsanor.mobifitnessdemo.database.TrainerShort;
import com.elsanor.mobifitnessdemo.settings.FranchiseSettingsService;
import com.elsanor.mobifitnessdemo.utils.Prefs;
import com.elsanor.mobifitnessdemo.utils.SpellingResHelper;
import com.elsanor.mobifitnessdemo.utils.ViewUtils;

import java.util.Collections;

public class TrainerDetailsActivity extends BaseMvpActivity<TrainerDetailsPresenter> {

    /**
     * The trainer id is stored under the literal "EXTRA_ID", so getIntentExtras and
     * createPresenter must use the same two keys.
     */
    private static final String EXTRA_CLUB_ID = "EXTRA_CLUB_ID";

    @BindView(R.id.pager)
    ViewPager mPager;

    @BindView(R.id.trainer_name)
    TextView nameView;

    @BindView(R.id.make_schedule_button)
    View makeScheduleButton;

    @BindView(R.id.trainer_desc)
    TextView descriptionView;

    @BindView(R.id.infoContainer)
    ViewGroup mInfoContainer;

    @BindView(R.id.photoContainer)
    View mPhotoContainer;

    private ImagePagerAdapter mAdapter;
    /**
     * Null until onTrainerLoaded runs; navigateToMakeSchedule checks for this, and the
     * social-media row only exists once a trainer is loaded.
     */
    private Trainer mTrainer;

    public static Bundle getIntentExtras(long clubId, String trainerId) {
        Bundle extras = new Bundle();
        extras.putString("EXTRA_ID", trainerId);
        extras.putLong(EXTRA_CLUB_ID, clubId);
        return extras;
    }

    @SuppressLint("MissingSuperCall")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.activity_trainer_details, "none", true);
        mAdapter = new ImagePagerAdapter();
        mAdapter.setScaleType(ImageView.ScaleType.FIT_CENTER);
        // Tapping a photo opens a pager holding just that one URL; an empty URL does nothing.
        mAdapter.setOnSelectListener((imageUrl, position) -> {
            if (TextUtils.isEmpty(imageUrl)) return;
            startActivity(PhotoPagerActivity.createIntent(this, Collections.singletonList(imageUrl), position));
        });
        mPager.setAdapter(mAdapter);
        setPhotoSize();

        // With no intent the screen closes without loading. Attaching before loadTrainer lets the
        // presenter's isViewAttached check pass when the trainer arrives.
        if (getIntent() != null) {
            attachToPresenter();
            getPresenter().loadTrainer();
        } else {
            finish();
        }
    }

    @Override
    public String getActivityTitle() {
        // A title supplied by the base class wins; otherwise the title comes from
        // SpellingResHelper.
        String defaultTitle = super.getActivityTitle();
        if (defaultTitle != null) {
            return defaultTitle;
        }
        return SpellingResHelper.getString(R.string.activity_title_trainer_details);
    }

    private void setPhotoSize() {
        int screenWidth = ViewUtils.getScreenWidth(this);
        // Height is three quarters of the screen width, so a 1080 px wide screen gives an 810 px
        // photo area.
        mPhotoContainer.getLayoutParams().height = (int) (screenWidth * 0.75f);
        mPhotoContainer.requestLayout();
    }

    @Override
    protected TrainerDetailsPresenter createPresenter() {
        // Without the extra the presenter is asked for trainer "0".
        String id = hasExtra("EXTRA_ID") ? getIntentExtras().getString("EXTRA_ID") : "0";
        return new TrainerDetailsPresenter(id, getClubId());
    }

    private long getClubId() {
        // Both the absent-key branch and the getLong default fall back to the stored default club
        // id.
        return hasExtra(EXTRA_CLUB_ID) ? getIntentExtras().getLong(EXTRA_CLUB_ID, Prefs.getLong(R.string.pref_default_club_id))
                : Prefs.getLong(R.string.pref_default_club_id);
    }

    public void onTrainerLoaded(Trainer trainer) {
        mTrainer = trainer;
        nameView.setText(trainer.getName());
        updateDescription(trainer);
        updateScheduleButton(trainer);

        // An empty photo URL leaves the pager adapter without items.
        if (!TextUtils.isEmpty(trainer.getPhotoUrl())) {
            mAdapter.setItems(Collections.singletonList(trainer.getPhotoUrl()));
        }

        // The divider and row are appended after whatever mInfoContainer already holds.
        if (trainer.hasSocialMedia()) {
            addDivider();
            View socialMediaView = addInfoItem(R.drawable.ic_emoticon_white_24dp, R.string.trainer_social_media);
            socialMediaView.setOnClickListener(v -> onSocialMediaClicked());
        }
    }

    /**
     * The trimmed post and the description are joined by a blank line: post " Coach " and
     * description "Yoga" give "Coach\n\nYoga". When both are empty the view is hidden.
     */
    private void updateDescription(Trainer trainer) {
        String description = "";
        if (!TextUtils.isEmpty(trainer.getPost())) {
            description += trainer.getPost().trim();
        }
        if (!TextUtils.isEmpty(trainer.getDescription())) {
            if (!description.isEmpty()) {
                description += "\n\n";
            }
            description += trainer.getDescription();
        }
        descriptionView.setVisibility(description.isEmpty() ? View.GONE : View.VISIBLE);
        descriptionView.setText(description);
        // Linkify runs after setText so that URLs, e-mail addresses and phone numbers in the final
        // text become clickable.
        Linkify.addLinks(descriptionView, Linkify.ALL);
    }

    private void updateScheduleButton(Trainer trainer) {
        // The button needs both the trainer's personal-training flag and a "personaltraining"
        // navigation action in the franchise settings.
        boolean canMakeSchedule = trainer.canTrainPersonally() && FranchiseSettingsService.getInstance().containsNavigationAction("personaltraining");
        makeScheduleButton.setVisibility(canMakeSchedule ? View.VISIBLE : View.GONE);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The toolbar's up arrow behaves exactly like the back button.
            case android.R.id.home:
                onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void addDivider() {
        // Inflating with attachToRoot false and then calling addView gives the divider layout
        // params built for mInfoContainer.
        View divider = getLayoutInflater().inflate(R.layout.list_divider, mInfoContainer, false);
        mInfoContainer.addView(divider);
    }

    private View addInfoItem(int iconRes, int textId) {
        return addInfoItem(iconRes, getString(textId));
    }

    /**
     * Reuses the club info row layout and returns the row so the caller can attach a click
     * handler.
     */
    private View addInfoItem(int iconRes, String text) {
        View infoItem = getLayoutInflater().inflate(R.layout.club_info_item, mInfoContainer, false);
        mInfoContainer.addView(infoItem);

        ImageView icon = (ImageView) infoItem.findViewById(R.id.icon);
        icon.setImageResource(iconRes);
        TextView infoTextView = ((TextView) infoItem.findViewById(R.id.text));
        infoTextView.setText(text);
        return infoItem;
    }

    private void onSocialMediaClicked() {
        // The sheet's items come from a menu resource; choosing one opens the matching URL with
        // ACTION_VIEW.
        BottomSheet sheet = new BottomSheet.Builder(this)
                .title(R.string.trainer_social_media).sheet(R.menu.social_networks_bottom_sheet)
                .listener(item -> {
                    String url = getSocialMediaUrl(item);
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                    return true;
                })
                .darkTheme().build();

        Menu menu = sheet.getMenu();
        // Twitter is always hidden, and each other network is hidden when its URL is empty, so
        // getSocialMediaUrl only sees the VK, Facebook and Instagram ids.
        menu.findItem(R.id.menu_share_twitter).setVisible(false);
        if (TextUtils.isEmpty(mTrainer.getVkUrl())) {
            menu.findItem(R.id.menu_share_vk).setVisible(false);
        }
        if (TextUtils.isEmpty(mTrainer.getFacebookUrl())) {
            menu.findItem(R.id.menu_share_facebook).setVisible(false);
        }
        if (TextUtils.isEmpty(mTrainer.getInstagramUrl())) {
            menu.findItem(R.id.menu_share_instagram).setVisible(false);
        }

        sheet.show();
    }

    private String getSocialMediaUrl(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_share_vk:
                return mTrainer.getVkUrl();
            case R.id.menu_share_facebook:
                return mTrainer.getFacebookUrl();
            case R.id.menu_share_instagram:
                return mTrainer.getInstagramUrl();
        }
        // Any other item id ends in a RuntimeException.
        throw new RuntimeException();
    }

    @OnClick(R.id.make_schedule_button)
    protected void navigateToMakeSchedule() {
        // Does nothing before a trainer has loaded or when the trainer has no id.
        if (mTrainer == null || TextUtils.isEmpty(mTrainer.getId())) return;

        TrainerShort trainerShort = new TrainerShort(mTrainer.getId(), mTrainer.getName(), mTrainer.getDescription());
        // The club id is resolved again with the same extra-or-preference fallback used to build
        // the presenter.
        startActivity(CreateTrainingActivity.getBasicIntent(this, getClubId(), trainerShort));
    }
}
