package com.elsanor.mobifitnessdemo.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.text.util.Linkify;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.elsanor.mobifitnessdemo.R;
import com.elsanor.mobifitnessdemo.adapters.ImagePagerAdapter;
import com.elsanor.mobifitnessdemo.api.models.FullClub;
import com.elsanor.mobifitnessdemo.application.Config;
import com.elsanor.mobifitnessdemo.database.Club;
import com.elsanor.mobifitnessdemo.database.Photo;
import com.elsanor.mobifitnessdemo.logic.ShareLogic;
import com.elsanor.mobifitnessdemo.utils.LocationUpdater;
import com.elsanor.mobifitnessdemo.utils.Prefs;
import com.elsanor.mobifitnessdemo.utils.SpellingResHelper;
import com.elsanor.mobifitnessdemo.utils.ViewUtils;
import com.elsanor.mobifitnessdemo.views.CirclePageIndicator;
import com.elsanor.mobifitnessdemo.views.ClubDescriptionContainer;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * Details of one club: photos, address, hours, description and contact rows. The FAB makes the
 * club the default one or clears that choice; the distance to the club is shown once a location
 * fix arrives.
 */
public class ClubActivity extends BaseMvpActivity<ClubPresenter> implements LocationUpdater.AppLocationListener {

    /**
     * Lines of description shown before the text is expanded by a tap.
     */
    private static final int COLLAPSED_DESCRIPTION_LINES = 6;

    @BindView(R.id.pager)
    ViewPager mPager;
    @BindView(R.id.pageIndicator)
    CirclePageIndicator mPageIndicator;
    @BindView(R.id.title)
    TextView mTitleView;
    @BindView(R.id.address)
    TextView mAddressView;
    @BindView(R.id.description)
    TextView mDescriptionView;
    @BindView(R.id.workingHours)
    TextView mWorkingHoursView;
    @BindView(R.id.fab)
    FloatingActionButton mFab;
    @BindView(R.id.infoContainer)
    ViewGroup mInfoContainer;
    @BindView(R.id.descriptionContainer)
    ClubDescriptionContainer mDescriptionContainer;
    @BindView(R.id.descriptionCollapsedOverlay)
    ImageView mDescriptionCollapsedOverlay;

    private ImagePagerAdapter mAdapter;
    private Club mClub;
    private List<Photo> mPhotos = new ArrayList<>();
    private LocationUpdater mLocationUpdater;
    private boolean mIsDescriptionExpanded;

    public static Intent createIntent(Context context, long clubId) {
        return new Intent(context, ClubActivity.class).putExtra(EXTRA_ID, clubId);
    }

    @Override
    protected ClubPresenter createPresenter() {
        return new ClubPresenter(getClubId());
    }

    private long getClubId() {
        return hasExtra(EXTRA_ID) ? getIntentExtras().getLong(EXTRA_ID) : Prefs.getLong(R.string.pref_default_club_id);
    }

    @SuppressLint("MissingSuperCall")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.activity_club, "none", false);

        mAdapter = new ImagePagerAdapter();
        mAdapter.setOnSelectListener((url, position) -> {
            if (!TextUtils.isEmpty(url)) {
                startActivity(PhotoPagerActivity.createIntent(this, getPhotoUrls(true), position));
            }
        });
        mPager.setAdapter(mAdapter);
        mPageIndicator.setPager(mPager);
        mPager.getLayoutParams().height = (int) (ViewUtils.getScreenWidth(this) * 0.75f);

        mDescriptionContainer.setOnClickListener(v -> setDescriptionExpanded(!mIsDescriptionExpanded));
        mFab.setVisibility(View.GONE);

        attachToPresenter();
        getPresenter().loadClub();
    }

    @Override
    public String getActivityTitle() {
        return SpellingResHelper.getString(R.string.drawer_single_club);
    }

    @Override
    public void onPause() {
        super.onPause();
        stopLocationUpdate();
    }

    public void onClubLoaded(FullClub fullClub) {
        mClub = fullClub.getClub();
        mPhotos = fullClub.getPhotos() != null ? fullClub.getPhotos() : new ArrayList<>();

        mTitleView.setText(mClub.getTitle());
        setTextOrHide(mAddressView, mClub.getAddress());
        setTextOrHide(mWorkingHoursView, mClub.getWorkingHours());
        if (hasCoordinates()) {
            mAddressView.setOnClickListener(v -> startActivity(ClubsMapActivity.getIntentForSingleClub(this, mClub.getId())));
        }
        updateDescription(mClub.getDescription());
        updatePhotos();
        updateFab(isDefaultClub());
        updateInfo(mClub);

        // The distance is only looked up when the user has already allowed location access.
        if (hasCoordinates() && Config.hasPermission(Manifest.permission.ACCESS_FINE_LOCATION)) {
            getPresenter().startLocationUpdate();
        }
    }

    void findLocationImpl() {
        stopLocationUpdate();
        mLocationUpdater = new LocationUpdater(this, this);
    }

    private void stopLocationUpdate() {
        if (mLocationUpdater != null) {
            mLocationUpdater.stopUpdates();
            mLocationUpdater = null;
        }
    }

    @Override
    public void onLocationObtained(Location location) {
        stopLocationUpdate();
        if (mClub == null || !hasCoordinates()) {
            return;
        }
        float[] distance = new float[1];
        Location.distanceBetween(location.getLatitude(), location.getLongitude(),
                mClub.getLatitude(), mClub.getLongitude(), distance);
        String km = new DecimalFormat("#.#").format(distance[0] / 1000f);
        String address = TextUtils.isEmpty(mClub.getAddress()) ? "" : mClub.getAddress() + "\n";
        mAddressView.setText(address + getString(R.string.club_distance_template, km));
        mAddressView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onLocationUpdateFailed() {
        stopLocationUpdate();
    }

    public void onDefaultClubChangeFinished(boolean isDefault) {
        updateFab(isDefault);
    }

    @OnClick(R.id.fab)
    void onFabClick() {
        if (mClub == null) {
            return;
        }
        // Disabled until the server answers, so the state cannot be toggled twice at once.
        mFab.setEnabled(false);
        getPresenter().setAsDefaultClub(!isDefaultClub());
    }

    private boolean isDefaultClub() {
        return mClub != null && Prefs.getLong(R.string.pref_default_club_id) == mClub.getId();
    }

    private boolean hasCoordinates() {
        return mClub != null && mClub.getLatitude() != null && mClub.getLongitude() != null;
    }

    private void updateFab(boolean isDefault) {
        mFab.setVisibility(View.VISIBLE);
        mFab.setEnabled(true);
        int background = isDefault ? Prefs.getColorSettings().getAccentColor() : Prefs.getColorSettings().getWindowBackgroundColor();
        int icon = isDefault ? Color.WHITE : Prefs.getColorSettings().getIconColor();
        mFab.setBackgroundTintList(ColorStateList.valueOf(background));
        mFab.setImageDrawable(ViewUtils.getTintedDrawable(this, R.drawable.ic_star_24dp, icon));
    }

    private void updatePhotos() {
        List<String> urls = getPhotoUrls(false);
        mAdapter.setItems(urls);
        int visibility = urls.isEmpty() ? View.GONE : View.VISIBLE;
        mPager.setVisibility(visibility);
        // One photo needs no page dots.
        mPageIndicator.setVisibility(urls.size() > 1 ? View.VISIBLE : View.GONE);
    }

    /**
     * The pager shows the normal size; the full-screen viewer prefers the high-resolution copy.
     */
    private ArrayList<String> getPhotoUrls(boolean highResolution) {
        ArrayList<String> urls = new ArrayList<>();
        for (Photo photo : mPhotos) {
            String url = highResolution && !TextUtils.isEmpty(photo.getHigh()) ? photo.getHigh() : photo.getNormal();
            if (TextUtils.isEmpty(url)) {
                url = photo.getHigh();
            }
            if (!TextUtils.isEmpty(url)) {
                urls.add(url);
            }
        }
        return urls;
    }

    private void updateDescription(String description) {
        if (TextUtils.isEmpty(description)) {
            mDescriptionContainer.setVisibility(View.GONE);
            return;
        }
        mDescriptionContainer.setVisibility(View.VISIBLE);
        mDescriptionView.setText(description);
        Linkify.addLinks(mDescriptionView, Linkify.ALL);
        // Short texts are shown whole; long ones start collapsed behind the overlay.
        mDescriptionView.post(() -> {
            if (mDescriptionView == null) {
                return;
            }
            boolean isLong = mDescriptionView.getLineCount() > COLLAPSED_DESCRIPTION_LINES;
            setDescriptionExpanded(!isLong);
            mDescriptionContainer.setClickable(isLong);
        });
    }

    /**
     * Links in the description only take touches once the text is expanded.
     */
    private void setDescriptionExpanded(boolean expanded) {
        mIsDescriptionExpanded = expanded;
        mDescriptionView.setMaxLines(expanded ? Integer.MAX_VALUE : COLLAPSED_DESCRIPTION_LINES);
        mDescriptionCollapsedOverlay.setVisibility(expanded ? View.GONE : View.VISIBLE);
        mDescriptionContainer.setChildrenEnabled(expanded);
    }

    private void updateInfo(Club club) {
        mInfoContainer.removeAllViews();
        final long clubId = club.getId();

        addInfoItem(R.drawable.ic_calendar_check_grey600_24dp, SpellingResHelper.getString(R.string.club_schedule))
                .setOnClickListener(v -> startActivity(ScheduleActivity.getScheduleIntent(this, clubId, false)));

        if (Config.showTrainersInClubActivity()) {
            addInfoItem(R.drawable.ic_instructors_black_24px, SpellingResHelper.getString(R.string.club_trainers))
                    .setOnClickListener(v -> startActivity(new Intent(this, TrainerListActivity.class)
                            .putExtras(TrainerListActivity.getIntentExtras(clubId, false))));
        }

        if (!TextUtils.isEmpty(club.getPhone())) {
            addInfoItem(R.drawable.ic_phone_white_24dp, club.getPhone())
                    .setOnClickListener(v -> ShareLogic.startPhoneCall(this, club.getPhone()));
        }
        if (!TextUtils.isEmpty(club.getEmail())) {
            addInfoItem(R.drawable.ic_email_white_24dp, club.getEmail())
                    .setOnClickListener(v -> openUrl("mailto:" + club.getEmail()));
        }
        if (!TextUtils.isEmpty(club.getSiteUrl())) {
            addInfoItem(R.drawable.ic_information_grey600_24dp, club.getSiteUrl())
                    .setOnClickListener(v -> openUrl(club.getSiteUrl()));
        }
        if (!TextUtils.isEmpty(club.getVirtualTourUrl())) {
            addInfoItem(R.drawable.ic_club_24dp, SpellingResHelper.getString(R.string.drawer_virtual_club_tour))
                    .setOnClickListener(v -> startActivity(WebViewActivity.createIntentWithTitle(this,
                            SpellingResHelper.getString(R.string.drawer_virtual_club_tour), club.getVirtualTourUrl())));
        }
        if (!TextUtils.isEmpty(club.getCurrentLoad())) {
            addInfoItem(R.drawable.ic_people_outline_white_24dp,
                    SpellingResHelper.getString(R.string.club_payload) + ": " + club.getCurrentLoad());
        }
    }

    /**
     * Web pages fall back to the in-app browser when no app handles them.
     */
    private void openUrl(String url) {
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } catch (ActivityNotFoundException e) {
            if (!url.startsWith("mailto:")) {
                startActivity(WebViewActivity.createIntent(this, url));
            }
        }
    }

    private View addInfoItem(int iconRes, String text) {
        View infoItem = getLayoutInflater().inflate(R.layout.club_info_item, mInfoContainer, false);
        mInfoContainer.addView(infoItem);
        ((ImageView) infoItem.findViewById(R.id.icon))
                .setImageDrawable(ViewUtils.getTintedDrawable(this, iconRes, Prefs.getColorSettings().getIconColor()));
        ((TextView) infoItem.findViewById(R.id.text)).setText(text);
        return infoItem;
    }

    private static void setTextOrHide(TextView view, String text) {
        view.setText(text);
        view.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
    }
}
