/*
 * Runs a trainer picker: a list of trainers loaded through SelectTrainerPresenter, an optional
 * details screen, and a result intent that carries the chosen trainer as JSON. Callers build the
 * launch intent with createBaseIntent and read the outcome with getTrainerFromExtra. Tapping a row
 * selects that trainer and returns at once. Tapping its info button selects the trainer, asks the
 * presenter for the full record and pushes TrainerDetailsFragment onto the back stack, whose
 * accept button returns the same way. Fragments are looked up by their class simple names as tags,
 * and whether the details fragment exists decides how errors are shown.
 */
package com.elsanor.mobifitnessdemo.activity.personal;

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
import com.elsanor.mobifitnessdemo.application.GlideApp;
import com.elsanor.mobifitnessdemo.database.Trainer;
import com.elsanor.mobifitnessdemo.database.TrainerShort;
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

public class SelectTrainerActivity
        extends BaseMvpActivity<SelectTrainerPresenter>
        implements OnTrainerInfoListener,
        BaseDetailsFragment.OnDetailsListener<Trainer>,
        BaseMasterListFragment.OnMasterListener<Trainer> {
    /**
     * Extra keys shared by createBaseIntent and the private getters that read them back.
     */
    private static final String EXTRA_CLUB_ID = "clubId";
    private static final String EXTRA_SERVICE_ID = "serviceId";
    private static final String EXTRA_SLOT = "slot";

    /**
     * The value under this key is JSON of a TrainerShort, or null when the entry with an empty id
     * was chosen.
     */
    private static final String RESULT_EXTRA_TRAINER = "trainer";

    private ViewStateSwitcher mViewStateSwitcher;

    /**
     * Because clubId is a Long object, putExtra resolves to the Serializable overload, which is
     * why getExtraClubId reads it with getSerializable. A null clubId is allowed.
     */
    public static Intent createBaseIntent(Context context,
                                          Long clubId,
                                          String serviceId,
                                          String selectedSlot) {
        return new Intent(context, SelectTrainerActivity.class)
                .putExtra(EXTRA_CLUB_ID, clubId)
                .putExtra(EXTRA_SERVICE_ID, serviceId)
                .putExtra(EXTRA_SLOT, selectedSlot);
    }

    /**
     * Returns null when the intent, its extras or the key is missing, and also when the stored
     * string is null. onDetailsConfirmed writes null for the "trainer not important" entry, so
     * that choice also reads back as null.
     */
    @Nullable
    public static TrainerShort getTrainerFromExtra(Intent intent) {
        if (intent == null || intent.getExtras() == null) {
            return null;
        }
        if (!intent.getExtras().containsKey(RESULT_EXTRA_TRAINER)) {
            return null;
        }
        String trainerJson = intent.getExtras().getString(RESULT_EXTRA_TRAINER);
        if (trainerJson == null) {
            return null;
        }
        return new Gson().fromJson(trainerJson, TrainerShort.class);
    }

    @Override
    protected SelectTrainerPresenter createPresenter() {
        // Each missing extra is passed as null, and the presenter falls back to the default club
        // id.
        return new SelectTrainerPresenter(getExtraClubId(), getServiceIdExtra(), getSelectedSlotExtra());
    }

    private Long getExtraClubId() {
        // The cast holds because createBaseIntent stored the club id as a Serializable Long.
        return hasExtra(EXTRA_CLUB_ID) ? (Long) getIntent().getExtras().getSerializable(EXTRA_CLUB_ID) : null;
    }

    @Nullable
    private String getServiceIdExtra() {
        return hasExtra(EXTRA_SERVICE_ID) ? getIntent().getExtras().getString(EXTRA_SERVICE_ID) : null;
    }

    @Nullable
    private String getSelectedSlotExtra() {
        return hasExtra(EXTRA_SLOT) ? getIntent().getExtras().getString(EXTRA_SLOT) : null;
    }

    @Override
    public String getActivityTitle() {
        return SpellingResHelper.getString(R.string.select_personal_trainer_activity_title);
    }

    @Override
    @SuppressLint("MissingSuperCall")
    protected void onCreate(Bundle savedInstanceState) {
        // The layout goes through the base activity's own onCreate overload instead of the plain
        // super call, hence the lint suppression.
        super.onCreate(savedInstanceState, R.layout.activity_select_personal_trainer, "none", false);

        mViewStateSwitcher = ViewStateSwitcher.createStandardSwitcher(this, findViewById(R.id.contentContainer), true);
        // Retry from the error view reloads only while the list is showing; with details on screen
        // it does nothing.
        ViewStateSwitcher.addStandardErrorView(mViewStateSwitcher, () -> {
            if (isMasterState()) {
                // forced is true so the presenter refetches instead of replaying its cached list.
                onMasterNeedData(true, null);
            }
        });

        // After recreation the fragment manager restores the existing master fragment, so adding
        // one only when none is found avoids two stacked lists.
        if (getMasterFragment() == null) {
            getSupportFragmentManager()
                    .beginTransaction()
                    .replace(R.id.contentContainer, new TrainerMasterFragment(), TrainerMasterFragment.class.getSimpleName())
                    .commit();
        }
    }

    @Override
    public void onMasterNeedData(boolean forced, String searchQuery) {
        // Loading shows first, and the presenter later calls onDataLoaded or, through the base
        // observer, onError.
        mViewStateSwitcher.switchToLoading(true);
        getPresenter().onLoadData(forced);
    }

    /**
     * Builds the rows shown by the list. Example: three trainers loaded with booking without a
     * trainer allowed gives four rows, the placeholder first. A null or empty load gives no rows
     * at all, so the placeholder never appears alone.
     */
    public void onDataLoaded() {
        TrainerMasterFragment masterFragment = getMasterFragment();
        List<Trainer> loadedItems = getPresenter().getData();
        boolean hasData = loadedItems != null && !loadedItems.isEmpty();
        boolean isOptionalTrainer = mFranchiseSettings.getFranchise().isBookingWithoutTrainerAllowed();
        List<Trainer> masterItems = new ArrayList<>();
        if (hasData) {
            if (isOptionalTrainer) {
                // The empty id is what marks the placeholder: TrainerViewHolder hides its info
                // button, and onDetailsConfirmed returns null instead of JSON for it.
                Trainer optionalTrainer = new Trainer();
                optionalTrainer.setId("");
                optionalTrainer.setName(SpellingResHelper.getString(R.string.trainer_not_important));
                masterItems.add(optionalTrainer);
            }
            masterItems.addAll(loadedItems);
        }
        // If no master fragment is found the rows are dropped, but the main view is still shown.
        if (masterFragment != null) {
            masterFragment.setData(masterItems);
        }
        mViewStateSwitcher.switchToMain(true);
    }

    @Override
    public void onError(Throwable throwable) {
        // With details on screen, errors go to the base activity's handling, which keeps the
        // content instead of replacing it with the error view.
        if (!isMasterState()) {
            super.onError(throwable);
            return;
        }
        String errorText = ErrorUtils.getErrorMessageText(throwable);
        mViewStateSwitcher.setErrorText(errorText);
        mViewStateSwitcher.switchToError(true);
    }

    /**
     * The list counts as current whenever no fragment carries the details tag.
     */
    private boolean isMasterState() {
        return getDetailsFragment() == null;
    }

    /**
     * Supplies TrainerDetailsFragment.refreshData. This holds the list entry until the detail
     * fetch replaces it with the full trainer.
     */
    @Override
    public Trainer getData() {
        return getPresenter().getSelectedItem();
    }

    @Override
    public void onMasterItemSelected(Trainer item) {
        // A plain row tap sets the selection and returns it immediately, without opening details.
        getPresenter().onItemChanged(item);
        onDetailsConfirmed();
    }

    @Override
    public void onTrainerInfoActivated(Trainer trainer) {
        // onItemChanged starts the detail fetch, and the details screen refreshes when
        // onTrainerDetailsLoaded fires.
        getPresenter().onItemChanged(trainer);
        showDetails();
    }

    private void showDetails() {
        LogHelper.d("TS", "Selected trainer " + this.getPresenter().getSelectedItem().toString());
        // Adding to the back stack lets Back return to the list. While this fragment exists,
        // isMasterState is false.
        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.contentContainer, new TrainerDetailsFragment(), TrainerDetailsFragment.class.getSimpleName())
                .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                .addToBackStack(TrainerDetailsFragment.class.getSimpleName())
                .commit();
    }

    /**
     * Called after the detail fetch finishes; it does nothing if the details screen has already
     * been left.
     */
    public void onTrainerDetailsLoaded() {
        TrainerDetailsFragment detailsFragment = getDetailsFragment();
        if (detailsFragment != null) {
            detailsFragment.refreshData();
        }
    }

    @Override
    public void onDetailsConfirmed() {
        Bundle bundle = new Bundle();
        Trainer selectedTrainer = getPresenter().getSelectedItem();
        // With no selection, no result is set and the activity stays open.
        if (selectedTrainer == null) return;
        String json = TextUtils.isEmpty(selectedTrainer.getId()) ? null :
                new Gson().toJson(new TrainerShort(selectedTrainer.getId(),
                        selectedTrainer.getName(),
                        selectedTrainer.getDescription()));
        bundle.putString(RESULT_EXTRA_TRAINER, json);
        Intent data = new Intent();
        data.putExtras(bundle);
        setResult(RESULT_OK, data);
        finish();
    }

    @Override
    public void onDetailsCanceled() {
    }

    /**
     * The tags match the class simple names used in the fragment transactions.
     */
    private TrainerMasterFragment getMasterFragment() {
        return (TrainerMasterFragment) getSupportFragmentManager().findFragmentByTag(TrainerMasterFragment.class.getSimpleName());
    }

    private TrainerDetailsFragment getDetailsFragment() {
        return (TrainerDetailsFragment) getSupportFragmentManager().findFragmentByTag(TrainerDetailsFragment.class.getSimpleName());
    }

    /**
     * Shows one trainer's name, post, linkified description and photo. The data is pulled from the
     * listener's getData, not passed in.
     */
    public static class TrainerDetailsFragment extends BaseDetailsFragment<Trainer> {

        @BindView(R.id.pager) ViewPager mPager;
        @BindView(R.id.titleView) TextView mTitleView;
        @BindView(R.id.subtitleView) TextView mSubtitleView;
        @BindView(R.id.descriptionView) TextView mDescriptionView;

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
            // Tapping the photo opens PhotoPagerActivity with a one-item list; empty URLs are
            // ignored.
            mAdapter.setOnSelectListener((item, position) -> {
                if (TextUtils.isEmpty(item)) return;
                List<String> photos = Collections.singletonList(item);
                startActivity(PhotoPagerActivity.createIntent(getContext(), photos, position));
            });
            mPager.setAdapter(mAdapter);
            setPhotoSize();
        }

        /**
         * The pager is three quarters of the screen width tall, for example 810 px on a 1080 px
         * wide screen.
         */
        private void setPhotoSize() {
            int width = ViewUtils.getScreenWidth(getContext());
            mPager.getLayoutParams().height = (int) (width * 0.75f);
            mPager.requestLayout();
        }

        @Override
        public void refreshData() {
            // Returns without change when no listener is attached or no trainer is selected yet.
            if (!isListenerExists()) {
                return;
            }
            Trainer trainer = getListener().getData();
            if (trainer == null) {
                return;
            }
            mTitleView.setText(trainer.getName());
            mSubtitleView.setText(trainer.getPost());
            mDescriptionView.setText(trainer.getDescription());
            // Links are added after setText because addLinks scans the text already in the view;
            // ALL covers web, email, phone and map patterns.
            LinkifyCompat.addLinks(mDescriptionView, Linkify.ALL);
            boolean hasPhoto = !TextUtils.isEmpty(trainer.getPhotoUrl());
            List<String> photos = new ArrayList<>();
            if (hasPhoto) {
                photos.add(trainer.getPhotoUrl());
            }
            // With no photo URL the pager is hidden and the adapter gets an empty list.
            mPager.setVisibility(hasPhoto ? View.VISIBLE : View.GONE);
            mAdapter.setItems(photos);
        }

        @OnClick(R.id.acceptButton)
        void onAcceptButtonClicked() {
            getListener().onDetailsConfirmed();
        }

    }

    /**
     * The list of trainers. Row taps go through the base master listener, and info taps go through
     * the host cast to OnTrainerInfoListener in onAttach.
     */
    public static class TrainerMasterFragment extends BaseMasterListFragment<Trainer> {
        private OnTrainerInfoListener onTrainerInfoListener;

        /**
         * Stays 0 until onActivityCreated reads the dimension; rows pass it to Glide's override as
         * the avatar size.
         */
        private int avatarSize = 0;

        @Override
        public void onActivityCreated(Bundle savedInstanceState) {
            super.onActivityCreated(savedInstanceState);
            avatarSize = getResources().getDimensionPixelSize(R.dimen.list_avatar_size);
        }

        @Override
        public void onAttach(Context context) {
            super.onAttach(context);
            try {
                // The host must implement OnTrainerInfoListener; otherwise attaching fails with a
                // clearer message.
                onTrainerInfoListener = (OnTrainerInfoListener) context;
            } catch (ClassCastException ex) {
                throw new ClassCastException("Activity must implement OnTrainerInfoListener for use fragment");
            }
        }

        @Override
        public void onDetach() {
            // Cleared so a detached fragment cannot call into the old activity.
            onTrainerInfoListener = null;
            super.onDetach();
        }

        @Override
        protected ViewHolderFactory<BaseViewHolder<Trainer>> createViewHolderFactory() {
            // Each new holder gets two callbacks, for the row and for the info button, both routed
            // through this fragment's listener checks.
            return (parent, viewType) -> {
                 View view = LayoutInflater.from(parent.getContext())
                         .inflate(R.layout.item_personal_trainer, parent, false);
                TrainerViewHolder holder = new TrainerViewHolder(view);
                TrainerViewHolder viewHolder = holder;
                holder.setListener(trainer -> onItemClicked(trainer));
                viewHolder.setOnInfoListener(trainer -> onItemInfoClicked(trainer));
                return holder;
            };
        }

        private void onItemClicked(Trainer item) {
            // Row taps are ignored while no master listener is attached.
            if (!isListenerExists()) {
                return;
            }
            getListener().onMasterItemSelected(item);
        }

        private void onItemInfoClicked(Trainer item) {
            if (onTrainerInfoListener != null) {
                onTrainerInfoListener.onTrainerInfoActivated(item);
            }
        }

        /**
         * An inner, non-static class, so rows can read the fragment's avatarSize.
         */
        class TrainerViewHolder extends BaseViewHolder<Trainer> {
            private OnTrainerInfoListener onInfoListener;

            @BindView(R.id.trainer_preview_photo) ImageView imageView;
            @BindView(R.id.trainer_preview_name) TextView titleView;
            @BindView(R.id.trainer_preview_desc) TextView subtitleView;
            @BindView(R.id.trainer_info_button) View infoButton;

            TrainerViewHolder(View itemView) {
                super(itemView);
            }

            @Override
            protected void refreshData() {
                Trainer trainer = getItem();
                // A null item or an empty id is treated as the placeholder entry, which hides the
                // info button.
                boolean isOptionalTrainer = trainer == null || TextUtils.isEmpty(trainer.getId());
                String name = null, post = null, photoUrl = null;
                if (trainer != null) {
                    name = trainer.getName();
                    post = trainer.getPost();
                    photoUrl = trainer.getCoverPhotoUrl();
                }
                titleView.setText(name);
                subtitleView.setText(post);
                infoButton.setVisibility(isOptionalTrainer ? View.GONE : View.VISIBLE);
                // Empty texts collapse their views, so the placeholder shows only its name.
                titleView.setVisibility(TextUtils.isEmpty(name) ? View.GONE : View.VISIBLE);
                subtitleView.setVisibility(TextUtils.isEmpty(post) ? View.GONE : View.VISIBLE);
                if (TextUtils.isEmpty(photoUrl)) {
                    // Clearing cancels any pending load so a recycled row does not show the
                    // previous trainer's photo.
                    GlideApp.with(imageView).clear(imageView);
                    imageView.setImageDrawable(null);
                } else {
                    // Loads the cover photo as an avatarSize square, cropped to a circle, with a
                    // cross-fade.
                    GlideApp.with(imageView)
                            .load(photoUrl)
                            .override(avatarSize, avatarSize)
                            .circleCrop()
                            .transition(DrawableTransitionOptions.withCrossFade())
                            .into(imageView);
                }
            }

            public void setOnInfoListener(OnTrainerInfoListener listener) {
                this.onInfoListener = listener;
            }

            @OnClick(R.id.trainer_info_button)
            void onInfoClicked() {
                // Clicks before a listener is set are ignored.
                if (onInfoListener != null) {
                    onInfoListener.onTrainerInfoActivated(getItem());
                }
            }
        }
    }
}
