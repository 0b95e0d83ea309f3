/*
 * Lets the user pick a service SKU for a personal training at a club, optionally narrowed by
 * trainer and time slot, and returns it as JSON to the caller. Two fragments share one container:
 * a sectioned list of nomenclatures with their SKUs, and a details page opened from an item's info
 * button and put on the back stack. The list asks the activity for data, the activity asks
 * SelectSkuPresenter, and the presenter calls back onDataLoaded. The current selection lives in
 * the presenter and is read by the details page and by onDetailsConfirmed; a row tap or the
 * details accept button finishes with RESULT_OK.
 */
package com.elsanor.mobifitnessdemo.activity.personal;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.text.util.LinkifyCompat;
import android.text.TextUtils;
import android.text.util.Linkify;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.annimon.stream.Stream;
import com.google.gson.Gson;
import com.elsanor.mobifitnessdemo.R;
import com.elsanor.mobifitnessdemo.activity.BaseMvpActivity;
import com.elsanor.mobifitnessdemo.adapters.BaseSectionedAdapter;
import com.elsanor.mobifitnessdemo.database.Nomenclature;
import com.elsanor.mobifitnessdemo.database.Sku;
import com.elsanor.mobifitnessdemo.database.SkuShort;
import com.elsanor.mobifitnessdemo.fragment.BaseDetailsFragment;
import com.elsanor.mobifitnessdemo.fragment.BaseSectionedListFragment;
import com.elsanor.mobifitnessdemo.utils.ErrorUtils;
import com.elsanor.mobifitnessdemo.utils.SpellingResHelper;
import com.elsanor.mobifitnessdemo.utils.Utils;
import com.elsanor.mobifitnessdemo.utils.ViewStateSwitcher;

import java.util.List;

import org.joda.time.DateTime;

public class SelectSkuActivity extends BaseMvpActivity<SelectSkuPresenter> implements OnSkuInfoListener,
        BaseDetailsFragment.OnDetailsListener<Sku>,
        BaseSectionedListFragment.OnFragmentListener<Sku> {


    private static final String EXTRA_CLUB_ID = "clubId";
    private static final String EXTRA_TRAINER_ID = "trainerId";
    private static final String EXTRA_SELECTED_SLOT_TIME = "slot";
    private static final String RESULT_EXTRA_DATA = "data";

    /**
     * All three values travel as strings; selectedTime must be empty or parseable by Joda's
     * DateTime.parse, since createPresenter reads it that way.
     */
    public static Intent createBaseIntent(Context sourceContext, String clubId, String trainerId, String selectedTime) {
        return new Intent(sourceContext, SelectSkuActivity.class)
                .putExtra(EXTRA_CLUB_ID, clubId)
                .putExtra(EXTRA_TRAINER_ID, trainerId)
                .putExtra(EXTRA_SELECTED_SLOT_TIME, selectedTime);

    }

    /**
     * Reverses onDetailsConfirmed: returns null for a missing intent, missing extras, absent key
     * or null value, otherwise the SkuShort decoded from JSON by Gson.
     */
    public static SkuShort getDataFromExtra(Intent data) {
        if(data == null || data.getExtras() == null) {
            return null;
        }
        if(!data.getExtras().containsKey(RESULT_EXTRA_DATA)) {
            return null;
        }
        String serialized = data.getExtras().getString(RESULT_EXTRA_DATA);
        if(serialized == null) {
            return null;
        }
        return new Gson().fromJson(serialized, SkuShort.class);
    }

    @Override
    protected SelectSkuPresenter createPresenter() {
        String slot = getSelectedSlotExtra();
        // An empty or absent slot extra gives a null time; anything else is parsed as ISO 8601,
        // and a malformed string throws here.
        DateTime dt = TextUtils.isEmpty(slot) ? null : DateTime.parse(slot);
        return new SelectSkuPresenter(getClubIdExtra(), getTrainerIdExtra(), dt);
    }

    private String getClubIdExtra() {
        return hasExtra(EXTRA_CLUB_ID) ? getIntentExtras().getString(EXTRA_CLUB_ID) : null;
    }

    private String getTrainerIdExtra() {
        return hasExtra(EXTRA_TRAINER_ID) ? getIntentExtras().getString(EXTRA_TRAINER_ID) : null;
    }

    private String getSelectedSlotExtra() {
        return hasExtra(EXTRA_SELECTED_SLOT_TIME) ? getIntentExtras().getString(EXTRA_SELECTED_SLOT_TIME) : null;
    }

    @Override
    public String getActivityTitle() {
        return SpellingResHelper.getString(R.string.select_personal_class_activity_title);
    }

//<editor-fold desc="1. base life cycle of activity">
    private ViewStateSwitcher mViewStateSwitcher;

    @Override
    @SuppressLint("MissingSuperCall")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.activity_select_personal_sku, "none", false);

        mViewStateSwitcher = ViewStateSwitcher.createStandardSwitcher(this, findViewById(R.id.contentContainer), true);
        // The retry reloads only while the list is showing; on the details page it does nothing.
        ViewStateSwitcher.addStandardErrorView(mViewStateSwitcher, () -> {
            if (isMasterState())
                onFragmentNeedData(true, null);
        });

        // After recreation the fragment manager restores the tagged list fragment, so one is added
        // only when none is found, which avoids a duplicate list.
        if (getMasterFragment() == null) {
            NomenclatureListMasterFragment fragment = new NomenclatureListMasterFragment();
            getSupportFragmentManager()
                    .beginTransaction()
                    .replace(R.id.contentContainer, fragment, NomenclatureListMasterFragment.class.getSimpleName())
                    .commit();
        }
    }
//</editor-fold>

//<editor-fold desc="2. implement OnFragmentListener">
    @Override
    public void onFragmentNeedData(boolean refreshing, String searchQuery) {
        // searchQuery is ignored; the loading state stays until the presenter calls onDataLoaded
        // or an error is shown.
        mViewStateSwitcher.switchToLoading(true);
        getPresenter().onLoadData(refreshing);
    }

    public void onDataLoaded() {
        // The list fragment is looked up by tag and skipped if absent; the switcher still moves to
        // the main content.
        NomenclatureListMasterFragment fragment = getMasterFragment();
        if (fragment != null) {
            fragment.setNomenclatures(getPresenter().getData());
        }
        mViewStateSwitcher.switchToMain(true);
    }

    @Override
    public void onError(Throwable e) {
        // Errors while the details page is showing go to the base activity handling; on the list
        // they replace the content with an error view whose retry calls onFragmentNeedData.
        if (!isMasterState()) {
            super.onError(e);
            return;
        }
        String errorText = ErrorUtils.getErrorMessageText(e);
        mViewStateSwitcher.setErrorText(errorText);
        mViewStateSwitcher.switchToError(true);
    }
//</editor-fold>

    private boolean isMasterState() {
        // Looks for the details fragment by its tag; none found means the list is the current
        // screen.
        SkuDetailsFragment fragment = getDetailsFragment();
        return fragment == null;
    }

//<editor-fold desc="3. implement OnDetailsListener">
    @Override
    public Sku getData() {
        // Feeds SkuDetailsFragment.refreshData with the presenter's current selection.
        return getPresenter().getSelectedItem();
    }

    @Override
    public void onDetailsConfirmed() {
        Bundle intentExtras = new Bundle();
        Sku item = getPresenter().getSelectedItem();
        // Without a selection the activity stays open and sets no result.
        if (item == null) {
            return;
        }
        // The full Sku is reduced to id, title, price and description before Gson serializes it;
        // getDataFromExtra reads it back under the same key.
        SkuShort skuShort = new SkuShort(item.getId(), item.getTitle(), item.getPrice(), item.getDescription());

        String serialized = new Gson().toJson(skuShort);
        intentExtras.putString(RESULT_EXTRA_DATA, serialized);
        Intent resultIntent = new Intent();
        resultIntent.putExtras(intentExtras);
        setResult(RESULT_OK, resultIntent);
        finish();
    }

    @Override
    public void onDetailsCanceled() {

    }
//</editor-fold>

//<editor-fold desc="4. next step - select SKU from list">
    @Override
    public void onFragmentItemSelected(Sku item) {
        // A plain row tap both selects and confirms, finishing the activity without showing
        // details.
        getPresenter().onItemChanged(item);
        onDetailsConfirmed();
    }

    @Override
    public void onSkuInfoActivated(Sku sku) {
        // The selection is stored before the details fragment is created, because that fragment
        // draws whatever getData returns.
        getPresenter().onItemChanged(sku);
        showDetails();
    }
//</editor-fold>

//<editor-fold desc="5. show service details">
    private void showDetails() {
        // Replaces the list in the same container and joins the back stack, so Back returns to the
        // list; the tag is what getDetailsFragment and isMasterState search for.
        SkuDetailsFragment fragment = new SkuDetailsFragment();
        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.contentContainer, fragment, SkuDetailsFragment.class.getSimpleName())
                .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                .addToBackStack(SkuDetailsFragment.class.getSimpleName())
                .commit();
    }
//</editor-fold>

//<editor-fold desc="6. helpers">
    private NomenclatureListMasterFragment getMasterFragment() {
        String tag = NomenclatureListMasterFragment.class.getSimpleName();
        return (NomenclatureListMasterFragment) getSupportFragmentManager().findFragmentByTag(tag);
    }

    private SkuDetailsFragment getDetailsFragment() {
        String tag = SkuDetailsFragment.class.getSimpleName();
        return (SkuDetailsFragment) getSupportFragmentManager().findFragmentByTag(tag);
    }
//</editor-fold>

//<editor-fold desc="7. service list fragment">
    public static class NomenclatureListMasterFragment extends BaseSectionedListFragment<String, Sku, Void> {

        /**
         * Host activity as OnSkuInfoListener, set only when the host implements it and cleared on
         * detach so info taps after detach are ignored.
         */
        private OnSkuInfoListener l;

        @Override
        public void onAttach(Context context) {
            super.onAttach(context);
            if (context instanceof OnSkuInfoListener)
                l = (OnSkuInfoListener) context;
        }

        @Override
        public void onDetach() {
            super.onDetach();
            l = null;
        }

        @Override
        protected BaseSectionedAdapter.BaseViewHolder<String> getHeaderViewHolder(ViewGroup parent, int viewType) {
            View headerView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_personal_nomenclature_header, parent, false);
            return new HeaderViewHolder(headerView);
        }

        @Override
        protected BaseSectionedAdapter.BaseViewHolder<Sku> getItemViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_personal_sku, parent, false);
            ItemViewHolder itemViewHolder = new ItemViewHolder(itemView);
            // Each row's info button is routed through this fragment, which forwards to the host
            // only while attached.
            itemViewHolder.setOnSkuInfoListener(this::onSkuInfoActivated);
            return itemViewHolder;
        }

        private void onSkuInfoActivated(Sku sku) {
            if (l != null)
                l.onSkuInfoActivated(sku);
        }

        public void setNomenclatures(List<Nomenclature> data) {
            // Each Nomenclature becomes one section with its title as header, its SKU list as
            // items and no footer.
            setData(
                    Stream.of(data)
                            .map(SalonServiceSection::new)
                            .toList()
            );
        }
        public static class ItemViewHolder extends BaseSectionedAdapter.BaseViewHolder<Sku> {

            private TextView titleView;
            private TextView subtitleView;
            private View infoButton;
            private OnSkuInfoListener l;

            public ItemViewHolder(View itemView) {
                super(itemView);
                titleView = (TextView) itemView.findViewById(R.id.title_view);
                subtitleView = (TextView) itemView.findViewById(R.id.subtitle_view);
                infoButton = itemView.findViewById(R.id.info_button);
                // Reads the holder's data at click time, so a recycled row reports the SKU it
                // currently shows.
                infoButton.setOnClickListener(v -> {
                    if (l != null)
                        l.onSkuInfoActivated(getData());
                });
            }

            public void setOnSkuInfoListener(OnSkuInfoListener l) {
                this.l = l;
            }

            @Override
            public void refreshData() {
                Sku item = getData();
                String title = null;
                String subtitle = null;
                boolean hasPrice = false;
                // A null item clears both texts and hides the subtitle.
                if (item != null) {
                    Context context = itemView.getContext();
                    title = item.getTitle();
                    hasPrice = item.hasPrice();
                    if (hasPrice) {
                        // A price whose float value is exactly zero shows the free label; e.g.
                        // price 0 shows cost_free, while any non-zero price goes through
                        // Utils.getHumanReadablePrice.
                        subtitle = item.getPrice().floatValue() == 0.0F
                                ? context.getString(R.string.cost_free)
                                : Utils.getHumanReadablePrice(item.getPrice());
                    }
                }
                titleView.setText(title);
                subtitleView.setText(subtitle);
                // Without a price the subtitle is removed from the layout rather than left blank.
                subtitleView.setVisibility(hasPrice ? View.VISIBLE : View.GONE);
            }
        }

        public static class HeaderViewHolder extends BaseSectionedAdapter.BaseViewHolder<String> {

            private TextView titleView;

            public HeaderViewHolder(View itemView) {
                super(itemView);
                titleView = (TextView) itemView.findViewById(R.id.title_view);
            }

            @Override
            public void refreshData() {
                String title = getData();
                // Headers with a null or empty title are hidden, so untitled sections show only
                // their items.
                boolean hasTitle = title != null && !title.isEmpty();
                titleView.setText(title);
                titleView.setVisibility(hasTitle ? View.VISIBLE : View.GONE);
            }
        }

        public static class SalonServiceSection implements BaseSectionedAdapter.SectionItem<String, Sku, Void> {

            private Nomenclature item;

            public SalonServiceSection(Nomenclature item) {
                this.item = item;
            }

            @Override
            public String getHeader() {
                return item.getTitle();
            }

            @Override
            public List<Sku> getItems() {
                return item.getSkuList();
            }

            @Override
            public Void getFooter() {
                return null;
            }
        }
    }
//</editor-fold>

//<editor-fold desc="8. services details fragment">
    public static class SkuDetailsFragment extends BaseDetailsFragment<Sku> {

        @BindView(R.id.titleView)
        TextView mTitleView;
        @BindView(R.id.subtitleView)
        TextView mSubtitleView;
        @BindView(R.id.descriptionView)
        TextView mDescriptionView;

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            return inflater.inflate(R.layout.fragment_sku_detail, container, false);
        }

        @Override
        public void onViewCreated(View view, Bundle savedInstanceState) {
            super.onViewCreated(view, savedInstanceState);
            // ButterKnife fills the three text fields and wires the accept click through
            // SelectSkuActivity$SkuDetailsFragment_ViewBinding.
            ButterKnife.bind(this, view);
        }

        @Override
        protected void refreshData() {
            // Nothing is drawn when no listener is attached or the host has no selection.
            if (!isListenerExists())
                return;
            Sku item = getListener().getData();
            if (item == null)
                return;
            mTitleView.setText(item.getTitle());
            mDescriptionView.setText(item.getDescription());
            // Linkify.ALL turns web addresses, email addresses, phone numbers and map addresses in
            // the description into tappable links.
            LinkifyCompat.addLinks(mDescriptionView, Linkify.ALL);
            // Built as the cost label, a colon and the price, e.g. cost, ": ", then cost_free for
            // a zero price; null when the SKU has no price, and the view is then hidden.
            String subtitle = !item.hasPrice() ? null
                    : getString(R.string.cost) + ": " + (item.getPrice().floatValue() == 0.0F
                    ? getString(R.string.cost_free)
                    : Utils.getHumanReadablePrice(item.getPrice()));
            mSubtitleView.setVisibility(item.hasPrice() ? View.VISIBLE : View.GONE);
            mSubtitleView.setText(subtitle);
        }

        @OnClick(R.id.acceptButton)
        void onAcceptButtonClicked() {
            // Hands confirmation to the host, which returns the selection and finishes.
            getListener().onDetailsConfirmed();
        }
    }
//</editor-fold>
}
