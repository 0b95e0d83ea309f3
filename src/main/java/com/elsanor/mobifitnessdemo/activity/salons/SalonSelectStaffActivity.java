/*
 * Lets the user pick a salon staff member and returns the choice to the caller as a Gson JSON
 * result extra. The activity hosts a master list fragment in contentContainer. Tapping a row
 * selects it in the presenter and finishes at once, while the row's info button opens a details
 * fragment on the back stack whose accept button confirms the same selection. The presenter holds
 * the loaded list and the current selection, and the fragments reach both through the listener
 * interfaces this activity implements. A ViewStateSwitcher toggles the loading, main and error
 * views.
 */
package com.elsanor.mobifitnessdemo.activity.salons;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.text.util.LinkifyCompat;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.text.util.Linkify;
import android.view.LayoutInflater;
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
import com.elsanor.mobifitnessdemo.utils.ErrorUtils;
import com.elsanor.mobifitnessdemo.utils.LogHelper;
import com.elsanor.mobifitnessdemo.utils.SpellingResHelper;
import com.elsanor.mobifitnessdemo.utils.ViewStateSwitcher;
import com.elsanor.mobifitnessdemo.utils.ViewUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class SalonSelectStaffActivity extends BaseMvpActivity<SalonSelectStaffPresenter> implements OnStaffInfoListener, BaseDetailsFragment.OnDetailsListener<SalonStaff>, BaseMasterListFragment.OnMasterListener<SalonStaff> {

    /**
     * getStaffFromExtra reads what onDetailsConfirmed writes, so both must keep using this key.
     */
    private static final String RESULT_EXTRA_STAFF = "trainer";

    private static final String EXTRA_SERVICE_ID = "serviceId";
    private static final String EXTRA_DATETIME = "datetime";
    private static final String EXTRA_CLUB_ID = "clubId";

    private ViewStateSwitcher mViewStateSwitcher;

    /**
     * Any of the three values may be null: the presenter replaces a null club id with the stored
     * default and keeps the others as null.
     */
    public static Intent createBaseIntent(Context context, String clubId, String serviceId, String datetime) {
        return new Intent(context, SalonSelectStaffActivity.class)
                .putExtra(EXTRA_CLUB_ID, clubId)
                .putExtra(EXTRA_SERVICE_ID, serviceId)
                .putExtra(EXTRA_DATETIME, datetime);
    }

    /**
     * Returns null when the intent, its extras or the key is missing, or when the stored string is
     * null; otherwise it decodes the JSON back into a SalonStaff.
     */
    public static SalonStaff getStaffFromExtra(Intent intent) {
        boolean ok = intent != null
                && intent.getExtras() != null
                && intent.getExtras().containsKey(RESULT_EXTRA_STAFF);
        if (!ok) {
            return null;
        }
        String json = intent.getExtras().getString(RESULT_EXTRA_STAFF);
        return json == null ? null : new Gson().fromJson(json, SalonStaff.class);
    }

    @Override
    protected SalonSelectStaffPresenter createPresenter() {
        // Hands the three launch extras, each possibly null, to the presenter, which uses them to
        // choose which staff to request.
        return new SalonSelectStaffPresenter(getExtraClubId(), getServiceIdExtra(), getSelectedTimeExtra());
    }

    @Nullable
    private String getExtraClubId() {
        return hasExtra(EXTRA_CLUB_ID) ? getIntent().getExtras().getString(EXTRA_CLUB_ID) : null;
    }

    @Nullable
    private String getServiceIdExtra() {
        return hasExtra(EXTRA_SERVICE_ID) ? getIntent().getExtras().getString(EXTRA_SERVICE_ID) : null;
    }

    @Nullable
    private String getSelectedTimeExtra() {
        return hasExtra(EXTRA_DATETIME) ? getIntent().getExtras().getString(EXTRA_DATETIME) : null;
    }

    @Override
    public String getActivityTitle() {
        return SpellingResHelper.getString(R.string.salon_select_staff_activity_title);
    }

    @SuppressLint("MissingSuperCall")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Calls the base class's layout-taking onCreate overload rather than onCreate(Bundle),
        // which is why the MissingSuperCall lint check is suppressed.
        super.onCreate(savedInstanceState, R.layout.activity_select_personal_trainer, "none", false);

        mViewStateSwitcher = ViewStateSwitcher.createStandardSwitcher(this, findViewById(R.id.contentContainer), true);
        // Retry from the error view reloads with reset only while the list is showing; when
        // details are open it does nothing.
        ViewStateSwitcher.addStandardErrorView(mViewStateSwitcher, () -> {
            if (isMasterState()) {
                onMasterNeedData(true, null);
            }
        });

        // After recreation the fragment manager restores the master fragment under its tag, so
        // adding it only when it is absent avoids a second list.
        if (getMasterFragment() == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.contentContainer, new StaffMasterFragment(), StaffMasterFragment.class.getSimpleName())
                    .commit();
        }
    }

    @Override
    public void onMasterNeedData(boolean reset, String query) {
        // Shows the loading view first; the presenter's success path later calls onDataLoaded,
        // which switches back to the main view.
        mViewStateSwitcher.switchToLoading(true);
        getPresenter().onLoadData(reset);
    }

    /**
     * Pushes the presenter's current list into the master fragment if one exists, then shows the
     * main view even when no fragment was found.
     */
    public void onDataLoaded() {
        StaffMasterFragment masterFragment = getMasterFragment();
        if (masterFragment != null) {
            List<SalonStaff> data = getPresenter().getData();
            masterFragment.setData(data);
        }
        mViewStateSwitcher.switchToMain(true);
    }

    /**
     * With details open, errors go to the base activity's handler; on the list they replace the
     * content with the error view, whose retry reloads.
     */
    @Override
    public void onError(Throwable e) {
        if (!isMasterState()) {
            super.onError(e);
        } else {
            String errorText = ErrorUtils.getErrorMessageText(e);
            mViewStateSwitcher.setErrorText(errorText);
            mViewStateSwitcher.switchToError(true);
        }
    }

    /**
     * Master state is inferred solely from no fragment being found under the details tag.
     */
    private boolean isMasterState() {
        return getDetailsFragment() == null;
    }

    // BaseDetailsFragment.OnDetailsListener
    @Override
    public SalonStaff getData() {
        // The details fragment reads the item it shows from here, which is the presenter's current
        // selection.
        return getPresenter().getSelectedItem();
    }

    // BaseMasterListFragment.OnMasterListener
    @Override
    public void onMasterItemSelected(SalonStaff item) {
        // A plain row tap selects and confirms in one step and skips the details screen.
        getPresenter().onItemChanged(item);
        onDetailsConfirmed();
    }

    // OnStaffInfoListener
    @Override
    public void onStaffInfoActivated(SalonStaff item) {
        // The info button selects the item but only opens details; confirming there returns this
        // same selection.
        getPresenter().onItemChanged(item);
        showDetails();
    }

    private void showDetails() {
        LogHelper.d("TS", "Selected trainer " + getPresenter().getSelectedItem());
        // Replace plus addToBackStack lets Back pop the details and bring the list back without
        // finishing the activity.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.contentContainer, new StaffDetailsFragment(), StaffDetailsFragment.class.getSimpleName())
                .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                .addToBackStack(StaffDetailsFragment.class.getSimpleName())
                .commit();
    }

    @Override
    public void onDetailsCanceled() {}

    // + OnDetailsListener
    @Override
    public void onDetailsConfirmed() {
        // With no selection, Gson writes the text null, and getStaffFromExtra decodes that back to
        // null for the caller.
        SalonStaff selectedItem = getPresenter().getSelectedItem();
        String json = new Gson().toJson(selectedItem);

        Bundle extras = new Bundle();
        extras.putString(RESULT_EXTRA_STAFF, json);
        Intent data = new Intent();
        data.putExtras(extras);
        setResult(RESULT_OK, data);
        finish();
    }

    /**
     * These lookups depend on the class simple names matching the tags used when the fragments
     * were added.
     */
    private StaffMasterFragment getMasterFragment() {
        return (StaffMasterFragment) getSupportFragmentManager().findFragmentByTag(StaffMasterFragment.class.getSimpleName());
    }

    private StaffDetailsFragment getDetailsFragment() {
        return (StaffDetailsFragment) getSupportFragmentManager().findFragmentByTag(StaffDetailsFragment.class.getSimpleName());
    }

    /**
     * Shows one staff member: a photo pager sized to 4:3 of the screen width, the title, the
     * position and a linkified description. refreshData fills these from the listener's data, and
     * the accept button confirms the selection.
     */
    public static class StaffDetailsFragment extends BaseDetailsFragment<SalonStaff> {

        @BindView(R.id.pager)
        ViewPager mPager;
        @BindView(R.id.titleView)
        TextView mTitleView;
        @BindView(R.id.subtitleView)
        TextView mSubtitleView;
        @BindView(R.id.descriptionView)
        TextView mDescriptionView;

        private ImagePagerAdapter mAdapter;

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            return inflater.inflate(R.layout.fragment_trainer_details, container, false);
        }

        @Override
        public void onViewCreated(View view, Bundle savedInstanceState) {
            super.onViewCreated(view, savedInstanceState);
            mAdapter = new ImagePagerAdapter();
            mAdapter.setScaleType(ImageView.ScaleType.FIT_CENTER);
            // Tapping a photo opens the photo pager with just that URL; empty URLs are ignored.
            mAdapter.setOnSelectListener((url, position) -> {
                if (TextUtils.isEmpty(url)) {
                    return;
                }
                List<String> urls = Collections.singletonList(url);
                Intent intent = PhotoPagerActivity.createIntent(getContext(), urls, position);
                startActivity(intent);
            });
            mPager.setAdapter(mAdapter);
            setPhotoSize();
        }

        private void setPhotoSize() {
            int width = ViewUtils.getScreenWidth(getContext());
            // The height is three quarters of the screen width: for example, a 1080 px wide screen
            // gives an 810 px pager.
            float scale = 3f / 4;
            ViewGroup.LayoutParams params = mPager.getLayoutParams();
            params.height = (int) (width * scale);
            // The params object was changed in place rather than passed to setLayoutParams, so a
            // layout pass has to be requested explicitly.
            mPager.requestLayout();
        }

        @OnClick(R.id.acceptButton)
        void onAcceptButtonClicked() {
            getListener().onDetailsConfirmed();
        }

        @Override
        public void refreshData() {
            // With no listener attached or no selected item, the method returns and the views keep
            // whatever they showed before.
            if (!isListenerExists()) {
                return;
            }

            SalonStaff item = getListener().getData();
            if (item == null) {
                return;
            }

            mTitleView.setText(item.getTitle());
            mSubtitleView.setText(item.getPosition());
            mDescriptionView.setText(item.getDescription());
            // Linkify.ALL makes the patterns it covers, such as web addresses, emails and phone
            // numbers, in the description tappable.
            LinkifyCompat.addLinks(mDescriptionView, Linkify.ALL);

            // Without a photo the pager is hidden and still given an empty list, so no earlier
            // image stays in the adapter.
            boolean hasPhoto = !TextUtils.isEmpty(item.getPhoto());
            List<String> urls = new ArrayList<>();
            if (hasPhoto) {
                urls.add(item.getPhoto());
            }

            mPager.setVisibility(hasPhoto ? View.VISIBLE : View.GONE);
            mAdapter.setItems(urls);
        }
    }

    /**
     * Staff list: a row tap goes to the base master listener, while a row's info button goes to
     * OnStaffInfoListener, which is taken from the host context only when the host implements it.
     */
    public static class StaffMasterFragment extends BaseMasterListFragment<SalonStaff> {

        private OnStaffInfoListener onStaffInfoListener;

        /**
         * Pixel size for avatar loads; it is set in onActivityCreated and stays 0 until then.
         */
        private int avatarSize = 0;

        @Override
        public void onAttach(Context context) {
            super.onAttach(context);
            if (context instanceof OnStaffInfoListener) {
                onStaffInfoListener = (OnStaffInfoListener) context;
            }
        }

        @Override
        public void onDetach() {
            // Cleared on detach so the fragment keeps no reference to the host once it leaves it.
            onStaffInfoListener = null;
            super.onDetach();
        }

        @Override
        public void onActivityCreated(Bundle savedInstanceState) {
            super.onActivityCreated(savedInstanceState);

            avatarSize = getResources().getDimensionPixelSize(R.dimen.list_avatar_size);
        }

        @Override
        protected ViewHolderFactory<BaseViewHolder<SalonStaff>> createViewHolderFactory() {
            // Every holder's callbacks are method references to this fragment, so each click uses
            // the listener attached at that moment rather than one captured when the row was
            // built.
            return (parent, viewType) -> {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_personal_trainer, parent, false);
                TrainerViewHolder holder = new TrainerViewHolder(view);
                holder.setListener(StaffMasterFragment.this::onItemClicked);
                holder.setOnStaffInfoListener(StaffMasterFragment.this::onItemInfoClicked);
                return holder;
            };
        }

        private void onItemClicked(SalonStaff item) {
            // Taps made while no master listener is attached are dropped.
            if (!isListenerExists()) {
                return;
            }
            getListener().onMasterItemSelected(item);
        }

        private void onItemInfoClicked(SalonStaff item) {
            if (onStaffInfoListener != null) {
                onStaffInfoListener.onStaffInfoActivated(item);
            }
        }

        /**
         * An inner class, so refreshData can read the enclosing fragment's avatarSize.
         */
        class TrainerViewHolder extends BaseMasterListFragment.BaseViewHolder<SalonStaff> {

            @BindView(R.id.trainer_preview_photo)
            ImageView imageView;
            @BindView(R.id.trainer_preview_name)
            TextView titleView;
            @BindView(R.id.trainer_preview_desc)
            TextView subtitleView;

            private OnStaffInfoListener onStaffInfoListener;

            TrainerViewHolder(View view) {
                super(view);
            }

            @Override
            protected void refreshData() {
                SalonStaff item = getItem();
                titleView.setText(item.getTitle());
                subtitleView.setText(item.getPosition());
                // Clearing the Glide request before nulling the drawable stops an earlier load for
                // a recycled row from landing in this view later.
                if (TextUtils.isEmpty(item.getPhoto())) {
                    GlideApp.with(imageView).clear(imageView);
                    imageView.setImageDrawable(null);
                } else {
                    // Loads a square of avatarSize pixels, crops it to a circle and cross-fades it
                    // in.
                    GlideApp.with(imageView)
                            .load(item.getPhoto())
                            .override(avatarSize, avatarSize)
                            .circleCrop()
                            .transition(DrawableTransitionOptions.withCrossFade())
                            .into(imageView);
                }
            }

            public void setOnStaffInfoListener(OnStaffInfoListener onStaffInfoListener) {
                this.onStaffInfoListener = onStaffInfoListener;
            }

            @OnClick(R.id.trainer_info_button)
            protected void onInfoClicked() {
                // Forwards the row's current item; with no listener set, the click does nothing.
                if (onStaffInfoListener != null) {
                    onStaffInfoListener.onStaffInfoActivated(getItem());
                }
            }
        }
    }
}
