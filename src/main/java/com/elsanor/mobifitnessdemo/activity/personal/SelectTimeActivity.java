/*
 * Lets the user pick one personal-training time slot and hands it back to the caller as an
 * activity result. Each refresh fades out the slot grids and asks the presenter for the days that
 * have slots. The presenter answers through onDatesLoaded, which marks those days on the week view
 * and requests the current day's slots. The slots come back through onTimesLoaded, which fills
 * three grids split by time of day. The presenter keeps the selected slot; the grid adapters read
 * it to colour the chosen cell, and commit turns it into the result.
 */
package com.elsanor.mobifitnessdemo.activity.personal;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Bundle;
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
import com.elsanor.mobifitnessdemo.utils.TimeUtils;
import com.elsanor.mobifitnessdemo.utils.ViewUtils;
import com.elsanor.mobifitnessdemo.views.AppGridView;
import com.elsanor.mobifitnessdemo.views.WeekView;

import java.util.List;
import java.util.Set;

import org.joda.time.DateTime;

/**
 * Renders what SelectTimePresenter loads and forwards taps to it; the selection lives in the
 * presenter, not here.
 */
public class SelectTimeActivity extends BaseMvpActivity<SelectTimePresenter> {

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
     * Fade-in built by showData but held back while hideData's fade-out is still running; it is
     * cleared once it has run, so an old one is not restarted.
     */
    private ViewPropertyAnimator mShowAnimation;

    private static final String EXTRA_CLUB_ID = "club";
    private static final String EXTRA_TRAINER_ID = "trainer";
    private static final String EXTRA_SERVICE_ID = "service";
    /**
     * Result key; its value is the slot time as a server date-time string, written by onCommit and
     * parsed by getDateTimeFromExtra.
     */
    private static final String RESULT_EXTRA_TIME = "time";

    /**
     * Returns null when there is no intent, no time key, or a null value under that key.
     */
    public static DateTime getDateTimeFromExtra(Intent intent) {
        if (intent == null) return null;
        if (!intent.getExtras().containsKey(RESULT_EXTRA_TIME)) return null;
        String time = intent.getExtras().getString(RESULT_EXTRA_TIME);
        if (time == null) return null;
        return TimeUtils.fromServerDateTime(time);
    }

    /**
     * Any id may be null; a null club id makes the presenter fall back to the default club from
     * preferences.
     */
    public static Intent createBaseIntent(Context context, String clubId, String trainerId, String serviceId) {
        Intent intent = new Intent(context, SelectTimeActivity.class);
        intent.putExtra(EXTRA_CLUB_ID, clubId);
        intent.putExtra(EXTRA_TRAINER_ID, trainerId);
        intent.putExtra(EXTRA_SERVICE_ID, serviceId);
        return intent;
    }

    @Override
    protected SelectTimePresenter createPresenter() {
        // The franchise settings give the presenter the morning, afternoon and evening bounds used
        // to split slots.
        return new SelectTimePresenter(mFranchiseSettings, getClubIdFromExtra(), getTrainerIdExtra(), getServiceIdExtra());
    }

    private String getClubIdFromExtra() {
        return hasExtra(EXTRA_CLUB_ID) ?
                getIntentExtras().getString(EXTRA_CLUB_ID) : null;
    }

    /**
     * Returns null rather than failing when the intent, its extras or the key is absent.
     */
    public String getTrainerIdExtra() {
        if (getIntent() == null || getIntent().getExtras() == null || !getIntent().getExtras().containsKey(EXTRA_TRAINER_ID)) {
            return null;
        }
        return getIntent().getExtras().getString(EXTRA_TRAINER_ID);
    }

    public String getServiceIdExtra() {
        if (getIntent() == null || getIntent().getExtras() == null || !getIntent().getExtras().containsKey(EXTRA_SERVICE_ID)) {
            return null;
        }
        return getIntent().getExtras().getString(EXTRA_SERVICE_ID);
    }

    @SuppressLint("MissingSuperCall")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Uses the base class's layout-taking overload instead of the framework's one-argument
        // super call, which the MissingSuperCall suppression silences.
        super.onCreate(savedInstanceState, R.layout.activity_select_personal_time,
                "none", false);

        // Pull-to-refresh and a week-view change both run the full refresh, which reloads the
        // active dates before any slots.
        mSwipeRefreshLayout.setOnRefreshListener(this::refreshData);

        mScrollView.setNestedScrollingEnabled(true);
        // Commit stays disabled until a slot is selected; onDatesLoaded and selectSlotTime
        // re-check this.
        mCommitButton.setEnabled(false);

        mMorningGridView.setIsFixedSized(true);
        mAfternoonGridView.setIsFixedSized(true);
        mEveningGridView.setIsFixedSized(true);

        mWeekView.setFixedWeeks(false);
        mWeekView.setVisibleWeeksCount(mFranchiseSettings.getFranchise().getVisibleWeeksCount());
        mWeekView.setCurrentDay(new DateTime());
        mWeekView.setListener(this::refreshData);
    }

    @Override
    protected void loadDataOnResume() {
        super.loadDataOnResume();
        // Each call of this hook starts a full refresh, so the screen shows current availability.
        refreshData();
    }

    /**
     * Receives the active days as "yyyy-MM-dd" strings. With none, no slot request follows, so the
     * spinner is stopped here. Otherwise the spinner is stopped later, in onTimesLoaded.
     */
    public void onDatesLoaded(Set<String> activeDates) {
        if (activeDates.isEmpty()) {
            mEmptyView.setVisibility(View.VISIBLE);
            mWeekView.setVisibility(View.GONE);
            mEmptyView.setText(R.string.no_dates_allowed);
            mSwipeRefreshLayout.setRefreshing(false);
        } else {
            mWeekView.setVisibility(View.VISIBLE);
            mWeekView.setActiveDays(activeDates);
            mWeekView.updateDateRange(DateTime.now());
            getPresenter().onCurrentDateChanged(mWeekView.getCurrentDay());
            // The presenter keeps the selection only when the day is unchanged, so the commit
            // state is read again right after.
            mCommitButton.setEnabled(getPresenter().getSelectedSlotTime() != null);
        }
    }

    private void refreshData() {
        // The spinner starts and the grids fade out before the request, so stale slots are not
        // shown while loading.
        mSwipeRefreshLayout.setRefreshing(true);
        hideData();
        mEmptyView.setVisibility(View.GONE);
        getPresenter().loadDates();
    }

    /**
     * A response may arrive after the user has moved on; the presenter passes back the requested
     * date so it can be compared with the week view's day.
     */
    public void onTimesLoaded(DateTime date, SelectTimePresenter.DayContainer container) {
        // Ignore results for a day that is no longer selected
        if (!mWeekView.getCurrentDay().isEqual(date)) {
            return;
        }

        // The click listeners below index the same container lists as these adapters, so a grid
        // position maps straight to its slot; for example, tapping position 2 in the afternoon
        // grid selects container.getAfternoon().get(2).
        mMorningGridView.setAdapter(new SlotTimeAdapter(container.getMorning()));
        mAfternoonGridView.setAdapter(new SlotTimeAdapter(container.getAfternoon()));
        mEveningGridView.setAdapter(new SlotTimeAdapter(container.getEvening()));

        // An empty section keeps its old click listener, but its frame is hidden, so it cannot be
        // tapped.
        if (!container.getMorning().isEmpty()) {
            mMorningGridView.setOnItemClickListener((adapterView, view1, position, id) ->
                    selectSlotTime(container.getMorning().get(position)));
            mMorningFrame.setVisibility(View.VISIBLE);
        } else {
            mMorningFrame.setVisibility(View.GONE);
        }

        if (!container.getAfternoon().isEmpty()) {
            mAfternoonGridView.setOnItemClickListener((adapterView, view1, position, id) ->
                    selectSlotTime(container.getAfternoon().get(position)));
            mAfternoonFrame.setVisibility(View.VISIBLE);
        } else {
            mAfternoonFrame.setVisibility(View.GONE);
        }

        if (!container.getEvening().isEmpty()) {
            mEveningGridView.setOnItemClickListener((adapterView, view1, position, id) ->
                    selectSlotTime(container.getEvening().get(position)));
            mEveningFrame.setVisibility(View.VISIBLE);
        } else {
            mEveningFrame.setVisibility(View.GONE);
        }

        // The message shows only when all three sections are empty; a day with evening slots only
        // shows just the evening frame.
        mEmptyView.setVisibility(container.isEmpty() ? View.VISIBLE : View.GONE);
        if (container.isEmpty()) {
            mEmptyView.setText(R.string.no_slots_available);
        }

        showData();
        mSwipeRefreshLayout.setRefreshing(false);
    }

    /**
     * Fades the scroll view out over 250 ms and disables it while hidden. If data arrived during
     * the fade, showData left its fade-in pending, and the end action here starts it so the two
     * fades do not overlap.
     */
    private void hideData() {
        if (mScrollView.getAnimation() != null && !mScrollView.getAnimation().hasEnded())
            mScrollView.getAnimation().cancel();
        // A pending show animation starts once the fade-out has finished
        mScrollView.animate()
                .withStartAction(() -> mScrollView.setEnabled(false))
                .withEndAction(() -> {
                    if (mShowAnimation != null) {
                        mShowAnimation.start();
                    }
                })
                .setDuration(250)
                .alpha(0f)
                .start();
    }

    /**
     * Prepares a 250 ms fade-in that re-enables the scroll view and clears the pending reference.
     * It starts at once only when the scroll view reports no running animation; otherwise
     * hideData's end action starts it.
     */
    private void showData() {
        mShowAnimation = mScrollView.animate()
                .alpha(1f)
                .withEndAction(() -> {
                    mScrollView.setEnabled(true);
                    mShowAnimation = null;
                })
                .setDuration(250);

        if (mScrollView.getAnimation() == null || mScrollView.getAnimation().hasEnded()) {
            mShowAnimation.start();
        }
    }

    @Override
    public void onError(Throwable throwable) {
        // After the base handling, the spinner stops and the week view is hidden.
        super.onError(throwable);
        mSwipeRefreshLayout.setRefreshing(false);
        mWeekView.setVisibility(View.GONE);
    }

    /**
     * The presenter toggles, so tapping the selected slot again clears it. All three adapters are
     * invalidated because the old and new selection can sit in different sections.
     */
    private void selectSlotTime(SlotTime slotTime) {
        getPresenter().setSelectedSlotTime(slotTime);
        ((ArrayAdapter) mMorningGridView.getAdapter()).notifyDataSetInvalidated();
        ((ArrayAdapter) mAfternoonGridView.getAdapter()).notifyDataSetInvalidated();
        ((ArrayAdapter) mEveningGridView.getAdapter()).notifyDataSetInvalidated();

        mCommitButton.setEnabled(getPresenter().getSelectedSlotTime() != null);
    }

    /**
     * Does nothing without a selection; otherwise it returns RESULT_OK with the slot time as a
     * server-format string and closes the screen.
     */
    @OnClick(R.id.commit)
    public void onCommit() {
        if (getPresenter().getSelectedSlotTime() == null) return;
        Bundle bundle = new Bundle();
        bundle.putString(RESULT_EXTRA_TIME, TimeUtils.toServerDateTime(getPresenter().getSelectedSlotTime().getDateTime()));
        Intent intent = new Intent();
        intent.putExtras(bundle);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    /**
     * Colours each cell by comparing it with the presenter's current selection, so invalidating
     * the adapter is enough to move the highlight.
     */
    private class SlotTimeAdapter extends ArrayAdapter<SlotTime> {

        private final ColorSettings settings;
        private final int strokeWidth;

        SlotTimeAdapter(List<SlotTime> slotTimes) {
            super(SelectTimeActivity.this, R.layout.item_time, R.id.text, slotTimes);
            // Colours are read once per adapter; a new adapter is built on every slot load.
            settings = Prefs.getColorSettings();
            strokeWidth = getResources().getDimensionPixelSize(R.dimen.button_corner_radius);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // convertView is ignored, so each call inflates a fresh item with its own background.
            final View view = super.getView(position, null, parent);
            final TextView textView = (TextView) view.findViewById(R.id.text);
            final boolean isSelected = getPresenter().getSelectedSlotTime() != null && getPresenter().getSelectedSlotTime().equals(getItem(position));

            // mutate() gives this cell its own drawable state, so changing the fill does not
            // recolour other cells built from the same resource; layer 0 is taken as the bordered
            // shape.
            final LayerDrawable background = (LayerDrawable) ViewUtils.getDrawable(getContext(), R.drawable.item_selectable_with_borders).mutate();
            final GradientDrawable border = (GradientDrawable) background.getDrawable(0);
            // Selected cells get the accent fill and button text colour; the others use the window
            // background and primary text colour.
            border.setColor(isSelected ? settings.getAccentColor() : settings.getWindowBackgroundColor());
            border.setStroke(strokeWidth, settings.getTextSecondaryColor());

            textView.setBackground(background);
            textView.setTextColor(isSelected ? settings.getButtonTextColor() : settings.getTextPrimaryColor());
            return view;
        }
    }
}
