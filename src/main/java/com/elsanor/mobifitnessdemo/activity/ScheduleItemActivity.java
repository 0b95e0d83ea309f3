/*
 * Shows one timetable entry identified by the item id in the extras. The entry is loaded by a
 * presenter built with that id and a club id, taken from the extras or else from the stored
 * default club. Each load or local change goes through onItemLoaded, which stores the item in
 * mItem and rebuilds the title, room line, price, change notice, FAB and info rows from it. Local
 * flag changes (reserved, reminder) are made on mItem, saved through the presenter and redrawn at
 * once. Confirmation and reservation dialogs report back through request codes and
 * ReserveCallback, and a booking without login runs the login flow first.
 */
package com.elsanor.mobifitnessdemo.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.text.TextUtils;
import android.text.util.Linkify;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.elsanor.mobifitnessdemo.R;
import com.elsanor.mobifitnessdemo.database.ScheduleChange;
import com.elsanor.mobifitnessdemo.database.ScheduleItem;
import com.elsanor.mobifitnessdemo.database.Trainer;
import com.elsanor.mobifitnessdemo.dialogs.AlertDialogFragment;
import com.elsanor.mobifitnessdemo.dialogs.CallForPreEntryDialog;
import com.elsanor.mobifitnessdemo.dialogs.ReserveDialogFragment;
import com.elsanor.mobifitnessdemo.logic.PreEntryLogic;
import com.elsanor.mobifitnessdemo.logic.ScheduleChangeLogic;
import com.elsanor.mobifitnessdemo.utils.Prefs;
import com.elsanor.mobifitnessdemo.utils.SpellingResHelper;
import com.elsanor.mobifitnessdemo.utils.TimeUtils;
import com.elsanor.mobifitnessdemo.utils.Utils;
import com.elsanor.mobifitnessdemo.utils.ViewUtils;

import org.joda.time.DateTime;

/**
 * One class of the timetable: what, where, when and with whom, plus the actions on it. The FAB
 * adds the class to or removes it from My classes; a booking row reserves a pre-entry class or
 * cancels the reservation while cancellation is still allowed.
 */
public class ScheduleItemActivity extends BaseMvpActivity<ScheduleItemPresenter>
        implements ReserveDialogFragment.ReserveCallback {

    /**
     * Optional extra; when it is absent, getClubId falls back to the stored default club.
     */
    private static final String EXTRA_CLUB_ID = "EXTRA_CLUB_ID";

    @BindView(R.id.workoutName)
    TextView mWorkoutName;
    @BindView(R.id.roomName)
    TextView mRoomName;
    @BindView(R.id.priceInfo)
    TextView mPriceInfo;
    @BindView(R.id.infoContainer)
    ViewGroup mInfoContainer;
    @BindView(R.id.contentScrollView)
    ScrollView mContentScrollView;
    @BindView(R.id.fab)
    FloatingActionButton mFab;
    @BindView(R.id.changeContainer)
    View mChangeContainer;
    @BindView(R.id.changeHeader)
    TextView mChangeHeader;
    @BindView(R.id.changeDescription)
    TextView mChangeDescription;

    /**
     * Null until the first load, and every callback checks for that. The reservation and reminder
     * handlers change this object in place before saving it.
     */
    private ScheduleItem mItem;

    /**
     * A null club id leaves the extra out; the default club is used then.
     */
    public static Bundle getIntentExtras(String itemId, Long clubId) {
        Bundle extras = new Bundle();
        // EXTRA_ID is required: onCreate closes the screen without it.
        extras.putString(EXTRA_ID, itemId);
        if (clubId != null) {
            extras.putLong(EXTRA_CLUB_ID, clubId);
        }
        return extras;
    }

    @Override
    protected ScheduleItemPresenter createPresenter() {
        // A missing id gives null here; onCreate then finishes before attaching or loading.
        String itemId = hasExtra(EXTRA_ID) ? getIntentExtras().getString(EXTRA_ID) : null;
        return new ScheduleItemPresenter(itemId, getClubId());
    }

    private long getClubId() {
        // Example: extras built with a null club id hold no EXTRA_CLUB_ID, so this returns the
        // default club preference. The result also keys trainer pages and is the booking fallback
        // when the item has no club.
        return hasExtra(EXTRA_CLUB_ID) ? getIntentExtras().getLong(EXTRA_CLUB_ID)
                : Prefs.getLong(R.string.pref_default_club_id);
    }

    @SuppressLint("MissingSuperCall")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.activity_schedule_item, "none", false);
        // Nothing can be toggled or shown until the item arrives.
        mFab.setVisibility(View.GONE);
        mChangeContainer.setVisibility(View.GONE);
        mPriceInfo.setVisibility(View.GONE);

        if (!hasExtra(EXTRA_ID)) {
            // The return keeps the presenter unattached and nothing loaded for a screen that is
            // closing.
            finish();
            return;
        }
        attachToPresenter();
        getPresenter().loadItem();
    }

    /**
     * Called for the stored copy and again for the network copy, so every part is rebuilt.
     */
    public void onItemLoaded(ScheduleItem item) {
        mItem = item;
        // The title uses the same shifted start date as the time row in updateInfo.
        setTitle(TimeUtils.getDayWithMonthAndDayOfWeek(item.getDateAccountingForChangeInCurrentTimeZone()));

        mWorkoutName.setText(item.getWorkout() != null ? item.getWorkout().getTitle() : null);
        updateRoom(item);
        updatePrice(item);
        updateChange(item);
        // updateFab also re-enables the FAB, which is what ends the lock set in onFabClick.
        updateFab(item);
        updateInfo(item);
    }

    public void onItemLoadingError(Throwable error) {
        // With nothing loaded there is nothing to show, so the error closes the screen; a shown
        // stored copy stays.
        onError(error);
        if (mItem == null) {
            finish();
        }
    }

    public void onUpdatedUserSchedule(ScheduleItem item) {
        // Rebuilding redraws the FAB with the new My classes state.
        onItemLoaded(item);
        // A pre-entry class taken into My classes may need a call to the club to be booked.
        CallForPreEntryDialog.showDialog(this, item, false);
    }

    public void onUserScheduleUpdateFailed() {
        if (mItem != null) {
            // Redraws the FAB from the unchanged item, restoring its colours and making it
            // tappable again.
            updateFab(mItem);
        }
    }

    public void onReserveCanceled() {
        if (mItem == null) {
            return;
        }
        // The flag is changed on the shown item, stored through the presenter and drawn at once,
        // so the booking row reflects it without a new load.
        mItem.setReserved(false);
        getPresenter().saveItem(mItem);
        onItemLoaded(mItem);
    }

    @Override
    public void onReserveDialogFinishWithResult(boolean success) {
        // A failed or dismissed reservation, or a result that arrives before any item, changes
        // nothing.
        if (!success || mItem == null) {
            return;
        }
        mItem.setReserved(true);
        getPresenter().saveItem(mItem);
        onItemLoaded(mItem);
    }

    @OnClick(R.id.fab)
    void onFabClick() {
        // A tap before the item has loaded does nothing.
        if (mItem == null) {
            return;
        }
        // Disabled until the presenter reports back, so one tap makes one request.
        mFab.setEnabled(false);
        getPresenter().toggleUserSchedule(mItem);
    }

    /**
     * Login asked for by a booking attempt: a cancelled login keeps the screen open, and a
     * successful one goes on with the booking.
     */
    @Override
    protected void onAuthFinished(boolean isSuccess) {
        // This override skips the base handling. reserve() checks login again before opening the
        // reservation dialog.
        if (isSuccess && mItem != null) {
            reserve();
        }
    }

    @Override
    public void onPositiveButtonClicked(int requestCode, Bundle args) {
        // This is the yes answer of askToCancelReserve; other codes keep the base behaviour.
        if (requestCode == DIALOG_CANCEL_RESERVE && mItem != null) {
            getPresenter().cancelReserve(mItem);
        } else {
            super.onPositiveButtonClicked(requestCode, args);
        }
    }

    private void updateRoom(ScheduleItem item) {
        // Example: room "Hall A", an empty age and level "Beginner" give "Hall A", the divider, a
        // space and "Beginner"; with all three empty, the line is hidden.
        StringBuilder room = new StringBuilder();
        appendWithDivider(room, item.getRoom() != null ? item.getRoom().getTitle() : null);
        appendWithDivider(room, item.getAge());
        appendWithDivider(room, item.getLevel());
        mRoomName.setText(room);
        mRoomName.setVisibility(room.length() == 0 ? View.GONE : View.VISIBLE);
    }

    private void appendWithDivider(StringBuilder builder, String part) {
        // Empty parts are skipped, and a divider is written only when something precedes it, so
        // there are no leading or doubled dividers.
        if (TextUtils.isEmpty(part)) {
            return;
        }
        if (builder.length() > 0) {
            builder.append(getString(R.string.schedule_item_room_divider)).append(' ');
        }
        builder.append(part);
    }

    private void updatePrice(ScheduleItem item) {
        boolean hasPrice = item.getPrice() != null;
        // A null price hides the line; otherwise the cost label and the value from
        // Utils.getPossibleFreePrice are shown.
        mPriceInfo.setVisibility(hasPrice ? View.VISIBLE : View.GONE);
        if (hasPrice) {
            mPriceInfo.setText(getString(R.string.cost) + ": " + Utils.getPossibleFreePrice(item.getPrice()));
        }
    }

    private void updateChange(ScheduleItem item) {
        ScheduleChange change = item.getChange();
        // Silent changes are stored but not announced; a change without a type or title has no
        // text to show.
        boolean showChange = change != null && !change.isSilent()
                && (change.getType() != null || !TextUtils.isEmpty(change.getTitle()));
        mChangeContainer.setVisibility(showChange ? View.VISIBLE : View.GONE);
        if (!showChange) {
            return;
        }
        mChangeHeader.setText(ScheduleChangeLogic.getChangeAnnouncement(change));
        String description = ScheduleChangeLogic.getChangeDescriptionText(item);
        mChangeDescription.setText(description);
        // The notice header can stand alone when the description is empty.
        mChangeDescription.setVisibility(TextUtils.isEmpty(description) ? View.GONE : View.VISIBLE);
    }

    private void updateFab(ScheduleItem item) {
        // Canceled classes, and franchises without favourites, get no FAB.
        boolean canAdd = mFranchiseSettings.getFranchise().isAddToFavouritesEnabled() && !item.isCanceled();
        mFab.setVisibility(canAdd ? View.VISIBLE : View.GONE);
        mFab.setEnabled(true);
        // Same colours as the timetable row: accent with a white star when in My classes.
        int background = item.isSubscribed() ? Prefs.getColorSettings().getAccentColor()
                : Prefs.getColorSettings().getWindowBackgroundColor();
        int icon = item.isSubscribed() ? Color.WHITE : Prefs.getColorSettings().getIconColor();
        mFab.setBackgroundTintList(ColorStateList.valueOf(background));
        mFab.setImageDrawable(ViewUtils.getTintedDrawable(this, R.drawable.ic_star_24dp, icon));
    }

    private void updateInfo(ScheduleItem item) {
        // Cleared first because onItemLoaded runs many times. Rows then go in order: time,
        // trainers, club, first-free and popular notes, booking, then descriptions.
        mInfoContainer.removeAllViews();

        DateTime start = item.getDateAccountingForChangeInCurrentTimeZone();
        // End is start plus the duration in minutes: a start at 18:00 with 55 minutes reads 18:00
        // – 18:55.
        DateTime end = start.plusMinutes(item.getDuration());
        String time = TimeUtils.getDayWithMonthAndDayOfWeek(start) + ", "
                + TimeUtils.getTimeAs24Hours(start) + " – " + TimeUtils.getTimeAs24Hours(end);
        View timeRow = addInfoItem(R.drawable.ic_calendar_check_grey600_24dp, time);
        // Tapping the time row hands the item id to the calendar insert helper.
        timeRow.setOnClickListener(v -> Utils.startCalendarInsertEvent(this, item.getId()));

        // Canceled classes show no trainers.
        if (item.getTrainers() != null && !item.getTrainers().isEmpty() && !item.isCanceled()) {
            View trainerRow = addInfoItem(R.drawable.ic_people_outline_white_24dp, item.getTrainersNames());
            // A single trainer opens the trainer's page.
            if (item.getTrainers().size() == 1) {
                Trainer trainer = item.getTrainers().get(0);
                // The trainer page gets getClubId(), which is the extra or the default club, not
                // the item's own club.
                trainerRow.setOnClickListener(v -> startActivity(new Intent(this, TrainerDetailsActivity.class)
                        .putExtras(TrainerDetailsActivity.getIntentExtras(getClubId(), trainer.getId()))));
            }
        }

        if (item.getClub() != null && !TextUtils.isEmpty(item.getClub().getTitle())) {
            String club = item.getClub().getTitle();
            // The address goes on a second line only when present; a club without a title gets no
            // row at all.
            if (!TextUtils.isEmpty(item.getClub().getAddress())) {
                club += "\n" + item.getClub().getAddress();
            }
            addInfoItem(R.drawable.ic_club_24dp, club);
        }

        if (item.isFirstFree()) {
            addInfoItem(R.drawable.ic_bullhorn_24dp, SpellingResHelper.getString(R.string.is_first_free_class));
        }
        if (item.isPopular()) {
            addInfoItem(R.drawable.ic_thumb_up_outline_24dp, SpellingResHelper.getString(R.string.popular_class));
        }

        addReserveRow(item);

        // The workout description comes before the item's note; each non-empty one gets its own
        // divider and row.
        String description = item.getWorkout() != null ? item.getWorkout().getDescription() : null;
        addDescription(description);
        addDescription(item.getNote());
    }

    /**
     * Booking is offered for pre-entry classes whose entry window is open; a reservation can be
     * cancelled until the franchise's cancellation limit before the start.
     */
    private void addReserveRow(ScheduleItem item) {
        // Entry times are in the club's zone, so an item without its club cannot be judged.
        if (item.isCanceled() || item.getClub() == null || !PreEntryLogic.isPreEntryEnabled(mFranchiseSettings, item)) {
            return;
        }
        // Three exclusive cases: already reserved, booking open for a class still ahead, or
        // booking opening later. When none of them matches, nothing is added.
        if (PreEntryLogic.isReserved(item)) {
            addInfoItem(R.drawable.ic_success, getString(R.string.pre_entry_message_reserved));
            // The cancel button appears only while the franchise's cancellation limit allows it,
            // and a tap asks for confirmation first.
            if (PreEntryLogic.isCancellationAvailable(item, mFranchiseSettings.getFranchise().getReserveCancellation())) {
                View cancel = ViewUtils.addIconedButton(mInfoContainer, R.drawable.ic_close_white_24dp,
                        getString(R.string.schedule_item_cancel_reserve));
                cancel.findViewById(R.id.button).setOnClickListener(v -> askToCancelReserve());
            }
        } else if (PreEntryLogic.isPreEntryRunning(item) && item.getRealDate().isAfterNow()) {
            View reserve = ViewUtils.addIconedButton(mInfoContainer, R.drawable.ic_phone_white_24dp,
                    getString(R.string.schedule_item_reserve));
            reserve.findViewById(R.id.button).setOnClickListener(v -> reserve());
        } else if (PreEntryLogic.isPreEntryStartsLater(item)) {
            // Turns the reminder that booking has opened (NotificationService) on or off.
            boolean isReminded = PreEntryLogic.isNotifyEntryStartedNeeded(item);
            View remind = ViewUtils.addIconedButton(mInfoContainer,
                    isReminded ? R.drawable.ic_close_white_24dp : R.drawable.ic_bullhorn_24dp,
                    getString(isReminded ? R.string.schedule_item_pre_entry_remind_off : R.string.schedule_item_pre_entry_remind,
                            TimeUtils.getDayMonthTimeAs24Hours(item.getPreEntryRealStartDate())));
            remind.findViewById(R.id.button).setOnClickListener(v -> {
                // mItem is the same object as item here, since onItemLoaded sets it before
                // updateInfo. Flipping the flag, saving and redrawing swaps the button's icon and
                // text.
                mItem.setNotifyPreEntryStarted(!isReminded);
                getPresenter().saveItem(mItem);
                onItemLoaded(mItem);
            });
        }
    }

    private void reserve() {
        // Without login the auth flow starts; onAuthFinished calls reserve again after a
        // successful login.
        if (!Prefs.isLoggedIn()) {
            startAuthActivity();
            return;
        }
        // The workout is the activity whose services can pay for the class.
        String activityId = mItem.getWorkout() != null ? mItem.getWorkout().getId() : null;
        // The item's own club is preferred; getClubId() covers items without one.
        long clubId = mItem.getClub() != null ? mItem.getClub().getId() : getClubId();
        ReserveDialogFragment.reserveGroupTraining(mItem.getId(), activityId, clubId)
                .show(getSupportFragmentManager(), ReserveDialogFragment.class.getSimpleName());
    }

    private void askToCancelReserve() {
        // The answer returns to onPositiveButtonClicked under DIALOG_CANCEL_RESERVE.
        new AlertDialogFragment.AlertDialogBuilder(this)
                .setRequestCode(DIALOG_CANCEL_RESERVE)
                .setMessage(R.string.customer_records_dialog_cancel_booking_message)
                .setPositiveButtonText(R.string.yes)
                .setNegativeButtonText(R.string.no)
                .build()
                .show(getSupportFragmentManager(), null);
    }

    private void addDescription(String text) {
        // An empty text adds neither a divider nor a row.
        if (TextUtils.isEmpty(text)) {
            return;
        }
        ViewUtils.addDivider(mInfoContainer);
        TextView description = addInfoItem(R.drawable.ic_description_white_24dp, text).findViewById(R.id.text);
        // Linkify.ALL turns web addresses, email addresses, phone numbers and map addresses into
        // tappable links.
        Linkify.addLinks(description, Linkify.ALL);
    }

    private View addInfoItem(int iconRes, String text) {
        // Inflated against the container for its layout params but added by hand; the row is
        // returned so callers can attach click handlers.
        View infoItem = getLayoutInflater().inflate(R.layout.club_info_item, mInfoContainer, false);
        mInfoContainer.addView(infoItem);
        ImageView icon = infoItem.findViewById(R.id.icon);
        // Icons take the icon colour from the colour settings.
        icon.setImageDrawable(ViewUtils.getTintedDrawable(this, iconRes, Prefs.getColorSettings().getIconColor()));
        ((TextView) infoItem.findViewById(R.id.text)).setText(text);
        return infoItem;
    }
}
