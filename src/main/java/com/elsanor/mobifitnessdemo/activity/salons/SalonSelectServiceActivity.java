/*
 * Lets the user pick a salon service and returns the choice to the caller as a JSON result extra.
 * The intent carries a club, a trainer and a time slot, which createPresenter passes to the
 * presenter. onCreate puts a sectioned list fragment into the content container. Loading goes
 * through onFragmentNeedData to the presenter, which calls back onDataLoaded to fill the list.
 * Tapping a row selects it and finishes at once. Tapping its info icon stores the selection in the
 * presenter and pushes a details fragment, which reads it back through getData. Its accept button
 * then confirms the choice.
 */
package com.elsanor.mobifitnessdemo.activity.salons;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.text.util.LinkifyCompat;
import android.text.TextUtils;
import android.text.util.Linkify;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.annimon.stream.Stream;
import com.google.gson.Gson;
import com.elsanor.mobifitnessdemo.R;
import com.elsanor.mobifitnessdemo.activity.BaseMvpActivity;
import com.elsanor.mobifitnessdemo.adapters.BaseSectionedAdapter;
import com.elsanor.mobifitnessdemo.api.models.SalonService;
import com.elsanor.mobifitnessdemo.api.models.SalonServicesGroup;
import com.elsanor.mobifitnessdemo.fragment.BaseDetailsFragment;
import com.elsanor.mobifitnessdemo.fragment.BaseSectionedListFragment;
import com.elsanor.mobifitnessdemo.utils.ErrorUtils;
import com.elsanor.mobifitnessdemo.utils.Utils;
import com.elsanor.mobifitnessdemo.utils.ViewStateSwitcher;

import java.util.List;

import org.joda.time.DateTime;

public class SalonSelectServiceActivity extends BaseMvpActivity<SalonSelectServicePresenter>
	   implements OnServiceInfoListener, BaseDetailsFragment.OnDetailsListener<SalonService>,
	  BaseSectionedListFragment.OnFragmentListener<SalonService> {


	/**
	 * Intent extra keys: the three inputs and the result payload.
	 */
	private static final String EXTRA_CLUB_ID = "clubId";
	private static final String RESULT_EXTRA_DATA = "data";
	private static final String EXTRA_TRAINER_ID = "trainerId";
	/**
	 * The slot string must be accepted by DateTime.parse; an empty or missing slot means no time
	 * filter.
	 */
	private static final String EXTRA_TIME = "slot";
	private ViewStateSwitcher mViewStateSwitcher;

	public static Intent createBaseIntent(Context context, String clubId, String trainerId, String slot) {
		return new Intent(context, SalonSelectServiceActivity.class)
				.putExtra(EXTRA_CLUB_ID, clubId)
				.putExtra(EXTRA_TRAINER_ID, trainerId)
				.putExtra(EXTRA_TIME, slot);
	}

	/**
	 * Reverses onDetailsConfirmed. It returns null when the intent, its extras, the key or the
	 * string is missing, and otherwise deserializes the JSON with Gson.
	 */
	public static SalonService getDataFromExtra(Intent data) {
		if (data == null || data.getExtras() == null || !data.getExtras().containsKey(RESULT_EXTRA_DATA)) {
			return null;
		}
		String json = data.getExtras().getString(RESULT_EXTRA_DATA);
		if (json == null) {
			return null;
		}
		return new Gson().fromJson(json, SalonService.class);
	}

	@Override
	protected SalonSelectServicePresenter createPresenter() {
		String selectedSlotExtra = getSelectedSlotExtra();
		// TextUtils.isEmpty covers both null and "", so only a non-empty slot is parsed; malformed
		// text makes DateTime.parse throw during presenter creation.
		return new SalonSelectServicePresenter(
			getExtraClubId(),
			getTrainerIdExtra(),
			TextUtils.isEmpty(selectedSlotExtra) ?
			null :
			DateTime.parse(selectedSlotExtra));
	}

	@Nullable
	private String getExtraClubId() {
		return hasExtra(EXTRA_CLUB_ID) ? getIntent().getExtras().getString(EXTRA_CLUB_ID) : null;
	}

	@Nullable
	private String getTrainerIdExtra() {
		return hasExtra(EXTRA_TRAINER_ID) ? getIntent().getExtras().getString(EXTRA_TRAINER_ID) : null;
	}

	@Nullable
	private String getSelectedSlotExtra() {
		return hasExtra(EXTRA_TIME) ? getIntent().getExtras().getString(EXTRA_TIME) : null;
	}

	@Override
	public String getActivityTitle() {
		return getString(R.string.salon_select_service_activity_title);
	}

	/**
	 * A base-class overload of onCreate is called instead of onCreate(Bundle), which is why the
	 * lint check is suppressed.
	 */
	@SuppressLint("MissingSuperCall") @Override protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState, R.layout.activity_select_personal_sku, "none", false);

		mViewStateSwitcher = ViewStateSwitcher
			.createStandardSwitcher(this, findViewById(R.id.contentContainer), true);

		// The retry action on the error view reloads with updatePage true. It only does so while
		// the list, not the details page, is shown.
		ViewStateSwitcher.addStandardErrorView(mViewStateSwitcher, () -> {
			if (isMasterState()) {
				onFragmentNeedData(true, null);
			}
		});

		// After recreation the fragment manager restores the existing list fragment by its tag, so
		// a new one is added only when none is found; this avoids stacking two lists.
		if (getMasterFragment() == null) {
			getSupportFragmentManager().beginTransaction()
				.replace(R.id.contentContainer, new ServicesMasterFragment(),
					ServicesMasterFragment.class.getSimpleName())
				.commit();
		}
	}

	@Override
	public void onFragmentNeedData(boolean updatePage, String dateStart) {
		mViewStateSwitcher.switchToLoading(true);
		getPresenter().onLoadData(updatePage);
	}


	/**
	 * Called by the presenter after loading. The null check skips filling the list when no
	 * fragment with the list tag is found, but the main view is still shown.
	 */
	public void onDataLoaded() {
		ServicesMasterFragment masterFragment = getMasterFragment();
		if (masterFragment != null) {
			masterFragment.setGroups(getPresenter().getData());
		}

		mViewStateSwitcher.switchToMain(true);
	}

	@Override
	public void onError(Throwable throwable) {
		// Errors while the details page is open go to the base handler. Only in list state are
		// they shown in the container's error view, whose retry reloads.
		if (!isMasterState()) {
			super.onError(throwable);
			return;
		}
		String errorText = ErrorUtils.getErrorMessageText(throwable);
		mViewStateSwitcher.setErrorText(errorText);
		mViewStateSwitcher.switchToError(true);
	}

	private boolean isMasterState() {
		// The details fragment's tag is found only after showDetails committed it, so its absence
		// marks list state.
		return getDetailsFragment() == null;
	}


	@Override
	public void onDetailsConfirmed() {
		// With nothing selected no result is set and the activity stays open.
		SalonService selectedItem = getPresenter().getSelectedItem();
		if (selectedItem == null) {
			return;
		}
		Bundle extras = new Bundle();
		// The whole selected service is serialized with Gson under the result key, for
		// getDataFromExtra to read back.
		extras.putString(RESULT_EXTRA_DATA, new Gson().toJson(selectedItem));

		Intent data = new Intent();
		data.putExtras(extras);

		setResult(RESULT_OK, data);
		finish();
	}

	@Override
	public void onDetailsCanceled() {
	}

	@Override
	public SalonService getData() {
		return getPresenter().getSelectedItem();
	}

	private ServicesMasterFragment getMasterFragment() {
		return (ServicesMasterFragment) getSupportFragmentManager()
			.findFragmentByTag(ServicesMasterFragment.class.getSimpleName());
	}

	@Nullable
	private ServiceDetailsFragment getDetailsFragment() {
		return (ServiceDetailsFragment) getSupportFragmentManager()
			.findFragmentByTag(ServiceDetailsFragment.class.getSimpleName());
	}

	@Override
	public void onFragmentItemSelected(SalonService item) {
		getPresenter().onItemChanged(item);
		onDetailsConfirmed();
	}

	@Override
	public void onServiceInfoActivated(SalonService service) {
		getPresenter().onItemChanged(service);
		showDetails();
	}

	private void showDetails() {
		// The details fragment replaces the list in the same container and goes on the back stack,
		// so Back returns to the list. Its tag is what isMasterState looks for.
		getSupportFragmentManager().beginTransaction()
			.replace(R.id.contentContainer, new ServiceDetailsFragment(),
				ServiceDetailsFragment.class.getSimpleName())
			.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
			.addToBackStack(ServiceDetailsFragment.class.getSimpleName())
			.commit();
	}

	/**
	 * A sectioned list of services grouped by title. Info-icon taps are forwarded to the host
	 * activity when the host implements OnServiceInfoListener.
	 */
	public static class ServicesMasterFragment extends BaseSectionedListFragment<String, SalonService, Void> {
		private OnServiceInfoListener onServiceInfoListener;

		@Override
		public void onAttach(Context context) {
			super.onAttach(context);
			// If the host does not implement the interface, the listener stays null and info taps
			// are ignored.
			if (context instanceof OnServiceInfoListener) {
				onServiceInfoListener = (OnServiceInfoListener) context;
			}
		}

		@Override
		public void onDetach() {
			// Cleared before detaching so taps arriving after detach do not reach a departed
			// activity.
			onServiceInfoListener = null;
			super.onDetach();
		}

		@Override protected BaseSectionedAdapter.BaseViewHolder<String> getHeaderViewHolder(ViewGroup parent, int viewType) {
			View v = LayoutInflater.from(parent.getContext())
				.inflate(R.layout.item_salon_service_header, parent, false);
			return new HeaderViewHolder(v);
		}

		@Override protected BaseSectionedAdapter.BaseViewHolder<SalonService> getItemViewHolder(ViewGroup parent, int viewType) {
			View v = LayoutInflater.from(parent.getContext())
				.inflate(R.layout.item_2lines_with_underline_and_info, parent, false);
			ItemViewHolder holder = new ItemViewHolder(v);
			// Each holder reports through this fragment rather than straight to the activity, so
			// the null check after detach applies to every row.
			holder.setOnServiceInfoListener(this::onItemInfoClicked);
			return holder;
		}

		private void onItemInfoClicked(SalonService salonService) {
			if (onServiceInfoListener != null) {
				onServiceInfoListener.onServiceInfoActivated(salonService);
			}
		}

		public void setGroups(List<SalonServicesGroup> data) {
			// Each group becomes one section whose header is the group title, whose items are its
			// services and whose footer is always null.
			setData(Stream.of(data).map(SalonServiceSection::new).toList());
		}

		public static class SalonServiceSection implements BaseSectionedAdapter.SectionItem<String, SalonService, Void> {
			private SalonServicesGroup item;

			public SalonServiceSection(SalonServicesGroup item) {
				this.item = item;
			}

			@Override public String getHeader() {
				return item.getTitle();
			}

			@Override public List<SalonService> getItems() {
				return item.getServices();
			}

			@Override public Void getFooter() {
				return null;
			}
		}

		public static class HeaderViewHolder extends BaseSectionedAdapter.BaseViewHolder<String> {

			private TextView titleView;

			public HeaderViewHolder(View itemView) {
				super(itemView);
				titleView = (TextView) itemView.findViewById(R.id.title_view);
			}

			@Override public void refreshData() {
				String title = getData();
				// A null or empty title hides the header view (GONE), so that section shows no
				// header row.
				boolean isVisible = title != null && !title.isEmpty();
				titleView.setText(title);
				titleView.setVisibility(isVisible ? View.VISIBLE : View.GONE);
			}
		}
		public static class ItemViewHolder extends BaseSectionedAdapter.BaseViewHolder<SalonService> {

			private TextView titleView;
			private TextView subtitleView;
			private ImageView infoView;
			private OnServiceInfoListener onServiceInfoListener;

			public ItemViewHolder(View itemView) {
				super(itemView);
				titleView = (TextView) itemView.findViewById(R.id.title_view);
				subtitleView = (TextView) itemView.findViewById(R.id.subtitle_view);
				infoView = (ImageView) itemView.findViewById(R.id.info_view);
				// The click reads getData at tap time, so a recycled holder reports the service it
				// currently shows.
				infoView.setOnClickListener(v -> {
					if (onServiceInfoListener != null) {
						onServiceInfoListener.onServiceInfoActivated(getData());
					}
				});

			}

			@Override public void refreshData() {
				SalonService item = getData();
				String title = null;
				String subtitle = null;
				// A null item leaves title and subtitle null, which clears the text left over from
				// a recycled row.
				if (item != null) {
					Context context = itemView.getContext();
					title = item.getTitle();

					// The price prefix appears only when the service has a minimum price.
					// Otherwise the subtitle is just the duration: a 45-minute service yields the
					// plural form of R.plurals.minutes for 45, formatted with 45.
					String price = !item.hasMinPrice() ? "" : Utils.getPossibleFreePrice((float) item.getMinPrice());
					subtitle = ((price.isEmpty() ? "" : price + ", ")) +
						context.getResources().getQuantityString(R.plurals.minutes, item.getDuration(), item.getDuration());
				}

				titleView.setText(title);
				subtitleView.setText(subtitle);
			}

			public void setOnServiceInfoListener(OnServiceInfoListener onServiceInfoListener) {
				this.onServiceInfoListener = onServiceInfoListener;
			}
		}

	}

	/**
	 * Detail page for the service the host holds as its current data: title, the same
	 * price/duration subtitle as the list row, and a description with links.
	 */
	public static class ServiceDetailsFragment extends BaseDetailsFragment<SalonService> {

		@BindView(R.id.titleView) TextView mTitleView;
		@BindView(R.id.subtitleView) TextView mSubtitleView;
		@BindView(R.id.descriptionView) TextView mDescriptionView;

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			return inflater.inflate(R.layout.fragment_sku_detail, container, false);
		}

		@Override
		public void onViewCreated(View view, Bundle savedInstanceState) {
			super.onViewCreated(view, savedInstanceState);
			// Binding happens after the base onViewCreated, so the bound view fields are set only
			// from this point.
			ButterKnife.bind(this, view);
		}

		@Override
		protected void refreshData() {
			// Without a listener or a selected item, the views keep their layout defaults.
			if (!isListenerExists()) {
				return;
			}

			final SalonService item = getListener().getData();
			if (item == null) {
				return;
			}

			String price = !item.hasMinPrice() ? "" : Utils.getPossibleFreePrice((float) item.getMinPrice());
			String subtitle = (price.isEmpty() ? "" : price + ", ") +
				getResources().getQuantityString(R.plurals.minutes, item.getDuration(), item.getDuration());

			mTitleView.setText(item.getTitle());
			mSubtitleView.setText(subtitle);
			mDescriptionView.setText(item.getDescription());
			// Linkify.ALL turns web addresses, email addresses, phone numbers and map addresses in
			// the description into clickable links.
			LinkifyCompat.addLinks(mDescriptionView, Linkify.ALL);
		}

		@OnClick(R.id.acceptButton)
		void onAcceptButtonClicked() {
			// The accept button is wired by the binding class to this method, which hands off to
			// the base fragment's confirm.
			super.confirm();
		}
	}
}
