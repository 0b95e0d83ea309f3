/*
 * Lets the user pick one bookable time slot for a club (with an optional trainer and duration) and
 * returns it to the caller as a string extra. On each resume, and on pull-to-refresh or a
 * week-view day change, refreshData fades the list out and asks the presenter for bookable dates.
 * onDatesLoaded marks those days and requests the current day's slots, and onTimesLoaded fills the
 * morning, afternoon and evening grids, then fades the list back in. The selected slot lives in
 * the presenter: the adapters read it to paint the highlight, and the commit button is enabled
 * only while it is non-null. onCommit writes the slot's DateTime as a string, and
 * getDateTimeFromExtra parses it back for the caller.
 */
package com.elsanor.mobifitnessdemo.activity.salons;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.NestedScrollView;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewPropertyAnimator;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.elsanor.mobifitnessdemo.R;
import com.elsanor.mobifitnessdemo.activity.BaseMvpActivity;
import com.elsanor.mobifitnessdemo.api.models.ColorSettings;
import com.elsanor.mobifitnessdemo.database.SlotTime;
import com.elsanor.mobifitnessdemo.utils.Prefs;
import com.elsanor.mobifitnessdemo.utils.ViewUtils;
import com.elsanor.mobifitnessdemo.views.AppGridView;
import com.elsanor.mobifitnessdemo.views.WeekView;

import java.util.List;
import java.util.Set;

import org.joda.time.DateTime;

public class SalonSelectTimeActivity extends BaseMvpActivity<SalonSelectTimePresenter> {

	/**
	 * Keys of the launch extras written by createBaseIntent and read by the three getters below.
	 */
	private static final String EXTRA_CLUB_ID = "club";
	private static final String EXTRA_TRAINER_ID = "trainer";
	private static final String EXTRA_DURATION = "duration";

    /**
     * Key of the result extra, shared by onCommit (writer) and getDateTimeFromExtra (reader).
     */
    private static final String RESULT_EXTRA_TIME = "time";

    @BindView(R.id.morningFrame) View mMorningFrame;
    @BindView(R.id.morningGridView) AppGridView mMorningGridView;

    @BindView(R.id.afternoonFrame) View mAfternoonFrame;
    @BindView(R.id.afternoonGridView) AppGridView mAfternoonGridView;

    @BindView(R.id.eveningFrame) View mEveningFrame;
    @BindView(R.id.eveningGridView) AppGridView mEveningGridView;

    @BindView(R.id.weekView) WeekView mWeekView;
    @BindView(R.id.swipeRefreshLayout) SwipeRefreshLayout mSwipeRefreshLayout;
    @BindView(R.id.emptyText) TextView mEmptyView;
    @BindView(R.id.commit) View mCommitButton;
    @BindView(R.id.nested_scroll) NestedScrollView mScrollView;

    /**
     * Pending fade-in built by showData; it is started either at once or by hideData's end action,
     * and set back to null when it finishes.
     */
    private ViewPropertyAnimator mShowAnimation;

    /**
     * Trainer and duration may be null; the presenter passes them on to the service as they are.
     */
    public static Intent createBaseIntent(Context context, String clubId, String trainerId, Integer duration) {
        Intent intent = new Intent(context, SalonSelectTimeActivity.class);
        intent.putExtra(EXTRA_CLUB_ID, clubId);
        intent.putExtra(EXTRA_TRAINER_ID, trainerId);
        intent.putExtra(EXTRA_DURATION, duration);
        return intent;
    }

    /**
     * Returns null when there is no intent, no extras, no time key or a null value; otherwise it
     * parses the string that onCommit built with DateTime.toString.
     */
    @Nullable
    public static DateTime getDateTimeFromExtra(Intent data) {
        if (data == null || data.getExtras() == null) return null;
        if (!data.getExtras().containsKey(RESULT_EXTRA_TIME)) return null;

        String dateTimeStr = data.getExtras().getString(RESULT_EXTRA_TIME);
        if (dateTimeStr == null) return null;

        return DateTime.parse(dateTimeStr);
    }

	@Override
	protected SalonSelectTimePresenter createPresenter() {
		// Each extra is read through the getters, so an absent extra reaches the presenter as
		// null; mFranchiseSettings comes from the base class.
		return new SalonSelectTimePresenter(mFranchiseSettings, getExtraClubId(), getTrainerIdExtra(), getDurationExtra());
	}

	@Nullable
	public String getExtraClubId() {
		return hasExtra(EXTRA_CLUB_ID) ? getIntent().getExtras().getString(EXTRA_CLUB_ID) : null;
	}

	@Nullable
	public String getTrainerIdExtra() {
		return hasExtra(EXTRA_TRAINER_ID) ? getIntent().getExtras().getString(EXTRA_TRAINER_ID) : null;
	}

	@Nullable
	public Integer getDurationExtra() {
		return hasExtra(EXTRA_DURATION) ? getIntent().getExtras().getInt(EXTRA_DURATION) : null;
	}

    @SuppressLint("MissingSuperCall")
    @Override
	protected void onCreate(Bundle savedInstanceState) {
		// The base-class overload taking a layout is called instead of onCreate(Bundle), hence the
		// lint suppression; the bound views are used right after it.
		super.onCreate(savedInstanceState, R.layout.activity_select_personal_time, "none", false);

		// Pull-to-refresh reloads the date list as well as the current day's slots, not just the
		// slots.
		mSwipeRefreshLayout.setOnRefreshListener(this::refreshData);
        mScrollView.setNestedScrollingEnabled(true);
		// Stays disabled until selectSlotTime or onDatesLoaded finds a selected slot.
		mCommitButton.setEnabled(false);

        mMorningGridView.setIsFixedSized(true);
        mAfternoonGridView.setIsFixedSized(true);
        mEveningGridView.setIsFixedSized(true);

        mWeekView.setFixedWeeks(false);
        mWeekView.setVisibleWeeksCount(mFranchiseSettings.getFranchise().getVisibleWeeksCount());
        mWeekView.setCurrentDay(new DateTime());
        // A day change runs the full refresh, so dates are fetched again before the new day's
        // slots.
        mWeekView.setListener(this::refreshData);
	}

    @Override
    protected void loadDataOnResume() {
        super.loadDataOnResume();
        // Data is refetched on every resume, so the grids never show slots older than the last
        // resume.
        refreshData();
    }

    /**
     * With an empty set the week view is hidden, the message is shown and the spinner stops; no
     * slot request is made, so the grids stay faded out.
     */
    public void onDatesLoaded(Set<String> dates) {
        if (dates.isEmpty()) {
            mEmptyView.setVisibility(View.VISIBLE);
            mWeekView.setVisibility(View.GONE);
            mEmptyView.setText(R.string.no_dates_allowed);
            mSwipeRefreshLayout.setRefreshing(false);
            return;
        }

        mWeekView.setVisibility(View.VISIBLE);
        mWeekView.setActiveDays(dates);
        mWeekView.updateDateRange(DateTime.now());
        // The presenter clears its selection here if the day changed, so the check on the next
        // line already reflects that.
        getPresenter().onCurrentDateChanged(mWeekView.getCurrentDay());

        mCommitButton.setEnabled(getPresenter().getSelectedSlotTime() != null);
    }

    private void refreshData() {
        // The order is spinner on, fade out, hide the message, fetch; onTimesLoaded or onError
        // later stops the spinner.
        mSwipeRefreshLayout.setRefreshing(true);
        hideData();
        mEmptyView.setVisibility(View.GONE);
        getPresenter().loadDates();
    }

    public void onTimesLoaded(DateTime loadedDate, SalonSelectTimePresenter.DayContainer dayContainer) {
        // Ignore results for a day that is no longer selected
        if (!mWeekView.getCurrentDay().isEqual(loadedDate)) return;

        // New adapters are set for all three grids on every load, even for sections hidden below.
        mMorningGridView.setAdapter(new SlotTimeAdapter(dayContainer.getMorning()));
        mAfternoonGridView.setAdapter(new SlotTimeAdapter(dayContainer.getAfternoon()));
        mEveningGridView.setAdapter(new SlotTimeAdapter(dayContainer.getEvening()));

        if (!dayContainer.getMorning().isEmpty()) {
            // The listener indexes the same list the adapter was built from, so a click position
            // maps straight to its SlotTime.
            mMorningGridView.setOnItemClickListener((parent, view, position, id) -> selectSlotTime(dayContainer.getMorning().get(position)));
            mMorningFrame.setVisibility(View.VISIBLE);
        } else {
            mMorningFrame.setVisibility(View.GONE);
        }
        if (!dayContainer.getAfternoon().isEmpty()) {
            mAfternoonGridView.setOnItemClickListener((parent, view, position, id) -> selectSlotTime(dayContainer.getAfternoon().get(position)));
            mAfternoonFrame.setVisibility(View.VISIBLE);
        } else {
            mAfternoonFrame.setVisibility(View.GONE);
        }
        if (!dayContainer.getEvening().isEmpty()) {
            mEveningGridView.setOnItemClickListener((parent, view, position, id) -> selectSlotTime(dayContainer.getEvening().get(position)));
            mEveningFrame.setVisibility(View.VISIBLE);
        } else {
            mEveningFrame.setVisibility(View.GONE);
        }

        // The message shows only when all three lists are empty; then all three frames are GONE as
        // well.
        mEmptyView.setVisibility(dayContainer.isEmpty() ? View.VISIBLE : View.GONE);
        if (dayContainer.isEmpty()) {
            mEmptyView.setText(R.string.no_slots_available);
        }

        showData();
        mSwipeRefreshLayout.setRefreshing(false);
    }

    /**
     * Fades the scroll view to transparent over 250 ms and disables it at the start, so stale
     * slots can't be tapped while new ones load.
     */
    private void hideData() {
        if (mScrollView.getAnimation() != null && !mScrollView.getAnimation().hasEnded()) {
            mScrollView.getAnimation().cancel();
        }

        mScrollView.animate()
                .withStartAction(() -> mScrollView.setEnabled(false))
                .withEndAction(() -> {
                    // If showData queued a fade-in while this fade-out ran, it is started only
                    // now, so the two fades play one after the other.
                    if (mShowAnimation != null) {
                        mShowAnimation.start();
                    }
                })
                .setDuration(250)
                .alpha(0f)
                .start();
    }

    /**
     * Builds the 250 ms fade-in and keeps it in mShowAnimation; the view is re-enabled and the
     * field cleared only when the fade-in ends.
     */
    private void showData() {
        mShowAnimation = mScrollView.animate()
                .alpha(1f)
                .withEndAction(() -> {
                    mScrollView.setEnabled(true);
                    mShowAnimation = null;
                })
                .setDuration(250);
        // Starts at once only when no view Animation is running; otherwise hideData's end action
        // starts it.
        if (mScrollView.getAnimation() == null || mScrollView.getAnimation().hasEnded()) {
            mShowAnimation.start();
        }
    }

    @Override
    public void onError(Throwable e) {
        super.onError(e);

        mSwipeRefreshLayout.setRefreshing(false);
        // The week view is hidden; the next refresh shows it again through onDatesLoaded.
        mWeekView.setVisibility(View.GONE);
    }

    /**
     * Clicking the selected slot again clears the selection, because the presenter toggles it.
     */
    private void selectSlotTime(SlotTime slotTime) {
        getPresenter().setSelectedSlotTime(slotTime);
        ((ArrayAdapter) mMorningGridView.getAdapter()).notifyDataSetInvalidated();
        ((ArrayAdapter) mAfternoonGridView.getAdapter()).notifyDataSetInvalidated();
        ((ArrayAdapter) mEveningGridView.getAdapter()).notifyDataSetInvalidated();
        mCommitButton.setEnabled(getPresenter().getSelectedSlotTime() != null);
    }

    @OnClick(R.id.commit) public void onCommit() {
        // Guards against a click arriving after the selection was cleared.
        if (getPresenter().getSelectedSlotTime() == null) return;

        Bundle bundle = new Bundle();
        // The slot's DateTime is sent as its toString form, which getDateTimeFromExtra reads back
        // with DateTime.parse.
        bundle.putString(RESULT_EXTRA_TIME, getPresenter().getSelectedSlotTime().getDateTime().toString());
        Intent intent = new Intent();
        intent.putExtras(bundle);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    /**
     * Paints each slot cell from the saved color settings, showing the presenter's current
     * selection.
     */
    private class SlotTimeAdapter extends ArrayAdapter<SlotTime> {

        /**
         * Colors are read once per adapter, so a change to the settings shows only after the next
         * onTimesLoaded.
         */
        private final ColorSettings settings = Prefs.getColorSettings();
        /**
         * The button_corner_radius dimension is used as the border's stroke width.
         */
        private final int strokeWidth = getResources().getDimensionPixelSize(R.dimen.button_corner_radius);

        SlotTimeAdapter(List<SlotTime> timeList) {
            super(SalonSelectTimeActivity.this, R.layout.item_time, R.id.text, timeList);
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // A null convertView makes every call build a fresh cell, so no old cell's background
            // carries over.
            final View view = super.getView(position, null, parent);

            final TextView text = view.findViewById(R.id.text);

            boolean isSelected = getPresenter().getSelectedSlotTime() != null && getPresenter().getSelectedSlotTime().equals(getItem(position));
            // mutate() gives this cell its own drawable state, so setting its color doesn't
            // recolor other cells that share the resource; layer 0 is treated as the fill shape.
            LayerDrawable ld = (LayerDrawable) ViewUtils.getDrawable(getContext(), R.drawable.item_selectable_with_borders).mutate();
            GradientDrawable bg = (GradientDrawable) ld.getDrawable(0);
            // A selected cell gets the accent fill and button text color; every other cell gets
            // the window background and primary text color, with the same secondary-color border.
            bg.setColor(isSelected ? settings.getAccentColor() : settings.getWindowBackgroundColor());
            bg.setStroke(strokeWidth, settings.getTextSecondaryColor());
            text.setBackground(ld);
            text.setTextColor(isSelected ? settings.getButtonTextColor() : settings.getTextPrimaryColor());

            return view;
        }
    }
}
