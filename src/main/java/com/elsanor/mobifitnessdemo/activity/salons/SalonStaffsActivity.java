/*
 * Lets the user pick one salon staff member and returns that member to the caller as JSON in the
 * activity result. A list fragment is shown first, and the activity asks the presenter for data,
 * which reports back through onDataLoaded or onError. The toolbar search view feeds the
 * presenter's filter. Picking a row stores it in the presenter and swaps in a details fragment on
 * the back stack, which reads that staff member through getData(). Confirming puts the selection
 * under the "trainer" key, sets RESULT_OK and finishes, and getStaffFromExtra decodes it on the
 * caller's side. Both fragments are found by their class simple name used as a tag, and whether
 * the details fragment exists decides how errors are shown.
 */
package com.elsanor.mobifitnessdemo.activity.salons;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.text.util.LinkifyCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.SearchView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.google.gson.Gson;
import com.elsanor.mobifitnessdemo.R;
import com.elsanor.mobifitnessdemo.activity.BaseMvpActivity;
import com.elsanor.mobifitnessdemo.activity.PhotoPagerActivity;
import com.elsanor.mobifitnessdemo.adapters.ImagePagerAdapter;
import com.elsanor.mobifitnessdemo.api.models.SalonStaff;
import com.elsanor.mobifitnessdemo.application.GlideApp;
import com.elsanor.mobifitnessdemo.fragment.BaseDetailsFragment;
import com.elsanor.mobifitnessdemo.fragment.BaseMasterListFragment;
import com.elsanor.mobifitnessdemo.settings.FranchiseSettingsService;
import com.elsanor.mobifitnessdemo.utils.ErrorUtils;
import com.elsanor.mobifitnessdemo.utils.LogHelper;
import com.elsanor.mobifitnessdemo.utils.SpellingResHelper;
import com.elsanor.mobifitnessdemo.utils.ViewStateSwitcher;
import com.elsanor.mobifitnessdemo.utils.ViewUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Acts as the listener of both fragments, which reach it through getListener().
 */
public class SalonStaffsActivity extends BaseMvpActivity<SalonStaffsPresenter> implements BaseDetailsFragment.OnDetailsListener<SalonStaff>, BaseMasterListFragment.OnMasterListener<SalonStaff> {

    /**
     * Same key is written by onDetailsConfirmed and read by getStaffFromExtra, so both must stay
     * in step.
     */
    private static final String RESULT_EXTRA_STAFF = "trainer";
    private static final String EXTRA_CLUB_ID = "clubId";
    private ViewStateSwitcher mViewStateSwitcher;

    /**
     * A null club id is allowed, because the presenter then falls back to the default club id
     * stored in preferences.
     */
    public static Intent createBaseIntent(Context context, String clubId) {
        return new Intent(context, SalonStaffsActivity.class)
                .putExtra(EXTRA_CLUB_ID, clubId);
    }


    @Override
    protected SalonStaffsPresenter createPresenter() {
        return new SalonStaffsPresenter(getExtraClubId());
    }

    /**
     * Returns null when the intent lacks the club id extra.
     */
    private String getExtraClubId() {
        return hasExtra(EXTRA_CLUB_ID) ? getIntent().getExtras().getString(EXTRA_CLUB_ID) : null;
    }

    // Function to get trainer from activity result
    @Nullable
    public static SalonStaff getStaffFromExtra(Intent data) {
        // Returns null when the intent, its extras or the key is missing, or when the stored
        // string is null; otherwise Gson rebuilds the staff member from the JSON.
        if (data != null && data.getExtras() != null && data.getExtras().containsKey(RESULT_EXTRA_STAFF)) {
            String trainerJson = data.getExtras().getString(RESULT_EXTRA_STAFF);
            if (trainerJson == null) {
                return null;
            }
            return new Gson().fromJson(trainerJson, SalonStaff.class);
        }
        return null;
    }

    @SuppressLint("MissingSuperCall")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Uses the base class's four-argument onCreate overload, which is why the lint check for a
        // missing plain super call is suppressed.
        super.onCreate(savedInstanceState, R.layout.activity_select_personal_trainer, "staff", false);
        mViewStateSwitcher = ViewStateSwitcher.createStandardSwitcher(this, findViewById(R.id.contentContainer), true);
        // Retry from the error view forces a fresh load, but only while no details fragment
        // exists; in the details state it does nothing.
        ViewStateSwitcher.addStandardErrorView(mViewStateSwitcher, () -> {
            if (isMasterState()) {
                onMasterNeedData(true, null);
            }
        });

        // After recreation the fragment manager restores the list fragment under its tag, so a new
        // one is added only on first creation and no duplicate is stacked.
        if (getMasterFragment() == null) {
            final StaffMasterFragment fragment = new StaffMasterFragment();
            getSupportFragmentManager()
                    .beginTransaction()
                    .replace(R.id.contentContainer, fragment, fragment.getClass().getSimpleName())
                    .setPrimaryNavigationFragment(fragment)
                    .commit();
        }

        // Shows search on the list and hides it on the details screen; a missing primary fragment
        // or any other class leaves the menu as it is.
        getSupportFragmentManager().addOnBackStackChangedListener(() -> {
            Fragment activeFragment = getSupportFragmentManager().getPrimaryNavigationFragment();
            if (activeFragment == null) {
                return;
            }
            if (activeFragment.getClass() == StaffDetailsFragment.class) {
                showSearchBar(false);
            } else if (activeFragment.getClass() == StaffMasterFragment.class) {
                showSearchBar(true);
            }
        });
    }

    @NonNull
    @Override
    public String getActivityTitle() {
        // Falls back to the string resource when the base title is null or empty.
        String title = super.getActivityTitle();
        return TextUtils.isEmpty(title) ? SpellingResHelper.getString(R.string.salon_select_staff_activity_title) : title;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.salon_staffs_activity_menu, menu);
        initSearchView(menu);
        return true;
    }

    private void initSearchView(Menu menu) {
        final MenuItem searchMenuItem = menu.findItem(R.id.menu_search);
        if (searchMenuItem == null) {
            return;
        }
        SearchView searchView = (SearchView) searchMenuItem.getActionView();
        if (searchView == null) {
            return;
        }

        searchMenuItem.setOnActionExpandListener(new MenuItem.OnActionExpandListener() {
            @Override
            public boolean onMenuItemActionExpand(MenuItem item) {
                return true;
            }

            @Override
            public boolean onMenuItemActionCollapse(MenuItem item) {
                // Collapsing the search clears the filter, so the full list comes back once the
                // presenter's 250 ms delayed pass runs.
                getPresenter().setFilter("");
                return true;
            }
        });

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Returning false leaves submit to the SearchView's default handling, since
                // filtering already follows every text change.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Each change cancels the presenter's pending filter pass and restarts its 250 ms
                // timer, so typing "a" then "an" within 250 ms filters only once, by "an".
                getPresenter().setFilter(newText);
                return true;
            }
        });
    }

    @Override
    public void onDetailsCanceled() {

    }

    /**
     * The query argument is not used, because filtering goes through setFilter instead. When
     * forceUpdate is false and the presenter already holds a non-empty filtered list, that list is
     * reused without a network call.
     */
    @SuppressWarnings("unchecked")
    @Override
    public void onMasterNeedData(boolean forceUpdate, @Nullable String query) {
        mViewStateSwitcher.switchToLoading(true);
        getPresenter().onLoadData(forceUpdate);
    }


    /**
     * Runs after a load and after each filter pass; if no fragment carries the list tag the data
     * is skipped, but the switcher still leaves the loading state.
     */
    public void onDataLoaded() {
        final StaffMasterFragment fragment = getMasterFragment();
        if (fragment != null) {
            fragment.setData(getPresenter().getData());
        }
        mViewStateSwitcher.switchToMain(true);
    }

    @Override
    public void onError(Throwable error) {
        // The error view replaces the content only in the list state; while details are shown the
        // base class handles the error, so the details screen stays visible.
        if (!isMasterState()) {
            super.onError(error);
            return;
        }
        final String message = ErrorUtils.getErrorMessageText(error);
        mViewStateSwitcher.setErrorText(message);
        mViewStateSwitcher.switchToError(true);
    }

    private boolean isMasterState() {
        return getDetailsFragment() == null;
    }

    @Override
    public SalonStaff getData() {
        return getPresenter().getSelectedItem();
    }

    @Override
    public void onMasterItemSelected(SalonStaff staff) {
        // The selection must be stored before the details fragment is created, because the
        // fragment's refreshData reads it back through getData().
        getPresenter().onItemChanged(staff);
        showDetails();
    }

    private void showDetails() {
        LogHelper.d("TS", "Selected trainer " + getPresenter().getSelectedItem());
        final StaffDetailsFragment fragment = StaffDetailsFragment.newInstance(getExtraClubId());
        // Adding to the back stack makes Back return to the list. Marking the fragment as primary
        // lets the back-stack listener in onCreate detect the details screen and hide search.
        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.contentContainer, fragment, fragment.getClass().getSimpleName())
                .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                .addToBackStack(StaffDetailsFragment.class.getSimpleName())
                .setPrimaryNavigationFragment(fragment)
                .commit();
    }

    @Override
    public void onDetailsConfirmed() {
        // The returned JSON is whatever the presenter holds as selection at confirmation time.
        final SalonStaff staff = getPresenter().getSelectedItem();
        final String trainerJson = new Gson().toJson(staff);
        final Bundle bundle = new Bundle();
        bundle.putString(RESULT_EXTRA_STAFF, trainerJson);

        final Intent intent = new Intent();
        intent.putExtras(bundle);
        setResult(RESULT_OK, intent);
        finish();
    }

    private void showSearchBar(boolean shown) {
        if (getToolbar() == null || getToolbar().getMenu() == null) {
            return;
        }
        MenuItem searchItem = getToolbar().getMenu().findItem(R.id.menu_search);
        if (searchItem == null) {
            return;
        }
        // If the search was expanded, collapsing it fires the collapse listener, which resets the
        // filter before the item is hidden or shown.
        searchItem.collapseActionView();
        searchItem.setVisible(shown);
    }

    /**
     * Tags match the simple class names passed to replace(), which is how both lookups find their
     * fragment.
     */
    private StaffMasterFragment getMasterFragment() {
        return ((StaffMasterFragment) getSupportFragmentManager()
                .findFragmentByTag(StaffMasterFragment.class.getSimpleName()));
    }

    private StaffDetailsFragment getDetailsFragment() {
        return ((StaffDetailsFragment) getSupportFragmentManager()
                .findFragmentByTag(StaffDetailsFragment.class.getSimpleName()));
    }

    public static class StaffMasterFragment extends BaseMasterListFragment<SalonStaff> {
        /**
         * Stays 0 until onActivityCreated reads the avatar dimension; rows use it as the Glide
         * target size.
         */
        private int avatarSize = 0;

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            return inflater.inflate(R.layout.fragment_salon_staff_list, container, false);
        }

        @Override
        public void onActivityCreated(Bundle savedInstanceState) {
            super.onActivityCreated(savedInstanceState);
            avatarSize = getResources().getDimensionPixelSize(R.dimen.list_avatar_size);
        }

        @NonNull
        @Override
        protected ViewHolderFactory<BaseViewHolder<SalonStaff>> createViewHolderFactory() {
            // Each new row gets a listener that hands the row's staff member to onItemClicked.
            return (parent, type) -> {
                View itemView = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.item_personal_trainer, parent, false);
                TrainerViewHolder holder = new TrainerViewHolder(itemView);
                holder.setListener(StaffMasterFragment.this::onItemClicked);
                return holder;
            };
        }

        private void onItemClicked(SalonStaff staff) {
            // Without an attached listener the click is ignored.
            if (!isListenerExists()) {
                return;
            }
            getListener().onMasterItemSelected(staff);
        }

        class TrainerViewHolder extends BaseViewHolder<SalonStaff> {

            @BindView(R.id.trainer_preview_photo)
            ImageView imageView;

            @BindView(R.id.trainer_preview_name)
            TextView titleView;

            @BindView(R.id.trainer_preview_desc)
            TextView subtitleView;

            TrainerViewHolder(View itemView) {
                super(itemView);
            }

            @Override
            protected void refreshData() {
                final SalonStaff staff = getItem();
                titleView.setText(staff.getTitle());
                subtitleView.setText(staff.getPosition());

                // The photo is loaded only for a non-empty URL, and otherwise the image view is
                // left as it is.
                final String imageUrl = staff.getFacePhoto();
                if (!TextUtils.isEmpty(imageUrl)) {
                    // Scales to an avatarSize square, crops it to a circle and cross-fades it in;
                    // with avatarSize 96 the request is for 96 by 96 pixels.
                    GlideApp.with(imageView)
                            .load(imageUrl)
                            .override(avatarSize, avatarSize)
                            .circleCrop()
                            .transition(DrawableTransitionOptions.withCrossFade())
                            .into(imageView);
                }
            }
        }
    }


    public static class StaffDetailsFragment extends BaseDetailsFragment<SalonStaff> {

        private static final String ARG_CLUB_ID = "arg_club_id";

        @BindView(R.id.pager)
        protected ViewPager mPager;

        @BindView(R.id.titleView)
        protected TextView mTitleView;

        @BindView(R.id.subtitleView)
        protected TextView mSubtitleView;

        @BindView(R.id.descriptionView)
        protected TextView mDescriptionView;

        @BindView(R.id.create_reserve)
        protected View createReserveButton;

        private ImagePagerAdapter mAdapter;

        /**
         * Keeping the club id in the arguments bundle lets it survive the fragment being recreated
         * by the framework.
         */
        public static StaffDetailsFragment newInstance(String clubId) {
            Bundle args = new Bundle();
            args.putString(ARG_CLUB_ID, clubId);
            StaffDetailsFragment fragment = new StaffDetailsFragment();
            fragment.setArguments(args);
            return fragment;
        }

        private String getArgClubId() {
            return getArguments() != null ? getArguments().getString(ARG_CLUB_ID) : null;
        }


        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            return inflater.inflate(R.layout.fragment_salon_staff_details, container, false);
        }

        @Override
        public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
            super.onViewCreated(view, savedInstanceState);
            mAdapter = new ImagePagerAdapter();
            mAdapter.setScaleType(ImageView.ScaleType.FIT_CENTER);
            // Tapping a page opens the photo viewer with only that image; refreshData never sets
            // more than one URL, so position is 0.
            mAdapter.setOnSelectListener((imageUrl, position) -> {
                if (TextUtils.isEmpty(imageUrl)) {
                    return;
                }
                final List<String> array = Collections.singletonList(imageUrl);
                startActivity(PhotoPagerActivity.createIntent(getContext(), array, position));
            });
            mPager.setAdapter(mAdapter);
            // Pager height is three quarters of the screen width, so a 1080 px wide screen gives
            // an 810 px tall pager.
            setPhotoSize();
        }

        private void setPhotoSize() {
            final int width = ViewUtils.getScreenWidth(getContext());
            mPager.getLayoutParams().height = (int) (width * 0.75f);
            mPager.requestLayout();
        }

        @Override
        public void refreshData() {
            // Visibility is decided before the null check, so the button is hidden whenever there
            // is no listener or no selected staff member.
            createReserveButton.setVisibility(canReserve() ? View.VISIBLE : View.GONE);
            final SalonStaff staff = isListenerExists() ? getListener().getData() : null;
            if (staff == null) {
                return;
            }
            mTitleView.setText(staff.getTitle());
            mSubtitleView.setText(staff.getPosition());
            mDescriptionView.setText(staff.getDescription());
            LinkifyCompat.addLinks(mDescriptionView, 15);

            // The adapter gets an empty list when there is no photo, so an image from an earlier
            // staff member is removed and the pager is hidden.
            boolean hasPhoto = !TextUtils.isEmpty(staff.getPhoto());
            final List<String> imageUrls = new ArrayList<>();
            if (hasPhoto) {
                imageUrls.add(staff.getPhoto());
            }
            mPager.setVisibility(hasPhoto ? View.VISIBLE : View.GONE);
            mAdapter.setItems(imageUrls);
        }

        private boolean canReserve() {
            // Needs an attached listener, a selected staff member, and a "salon" navigation action
            // in the franchise settings.
            return isListenerExists() && getListener().getData() != null && FranchiseSettingsService.getInstance().containsNavigationAction("salon");
        }

        @SuppressWarnings("unused")
        @OnClick(R.id.create_reserve)
        protected void onCreateReserveButtonClicked() {
            // Same check as the button's visibility; the click does nothing if it fails now.
            if (!canReserve()) {
                return;
            }

            final String argClubId = getArgClubId();
            // When present, the argument must hold a decimal number, or parseLong throws; an
            // absent argument passes a null club id on.
            final Long clubId = argClubId != null ? Long.parseLong(argClubId) : null;
            final SalonStaff staff = getListener().getData();
            startActivity(SalonCreateReserveActivity.getBasicIntent(getContext(), clubId, staff));
        }
    }

}
