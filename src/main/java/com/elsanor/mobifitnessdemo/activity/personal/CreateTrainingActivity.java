/*
 * Runs the form for booking a personal training session: the user picks a club from a toolbar
 * spinner, then a trainer, a service (sku) and a time slot, each in its own picker activity opened
 * for a result. The presenter holds every selection. onCreate subscribes to the presenter's change
 * streams, and each handler redraws one row of the form; another stream enables the create button
 * once the form is complete. Picker results come back through onActivityResult and go to the
 * presenter's update methods. The create button opens a reserve dialog, and when it reports
 * success the screen opens the schedule and closes. The launch intent may carry a club id and a
 * trainer stored as Gson JSON, and these become the presenter's starting selection.
 */
package com.elsanor.mobifitnessdemo.activity.personal;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.google.gson.Gson;
import com.elsanor.mobifitnessdemo.R;
import com.elsanor.mobifitnessdemo.activity.BaseMvpActivity;
import com.elsanor.mobifitnessdemo.activity.ScheduleActivity;
import com.elsanor.mobifitnessdemo.database.Club;
import com.elsanor.mobifitnessdemo.database.SkuShort;
import com.elsanor.mobifitnessdemo.database.SlotTime;
import com.elsanor.mobifitnessdemo.database.TrainerShort;
import com.elsanor.mobifitnessdemo.dialogs.ReserveDialogFragment;
import com.elsanor.mobifitnessdemo.utils.Prefs;
import com.elsanor.mobifitnessdemo.utils.SpellingResHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class CreateTrainingActivity extends BaseMvpActivity<CreateTrainingPresenter>
        implements ReserveDialogFragment.ReserveCallback {

    /**
     * Keys for the launch extras; the trainer extra holds JSON text rather than a parcel, and
     * getTrainerFromExtra reads it back.
     */
    private static final String ARG_CLUB_ID = "arg_clubId";
    private static final String ARG_TRAINER = "arg_trainer";

    /**
     * Each of the trainer, sku and time rows has a "next" view, shown while nothing is picked, and
     * a "clear" view, shown once something is picked; the handlers below always show exactly one
     * of the two.
     */
    @BindView(R.id.clubSpinner) Spinner mClubSpinner;
    @BindView(R.id.create_personal_training) Button mCreateTrainingButton;
    @BindView(R.id.clear_selected_trainer) View mClearTrainerSelectionView;
    @BindView(R.id.next_selected_trainer) View mNextTrainerSelectionView;
    @BindView(R.id.selected_trainer) TextView mSelectedTrainerTextView;
    @BindView(R.id.clear_selected_sku) View mClearSkuSelectionView;
    @BindView(R.id.next_selected_sku) View mNextSkuSelectionView;
    @BindView(R.id.selected_sku) TextView mSelectedSkuTextView;
    @BindView(R.id.clear_selected_time) View mClearTimeSelectionView;
    @BindView(R.id.next_selected_time) View mNextTimeSelectionView;
    @BindView(R.id.selected_time) TextView mSelectedTimeTextView;
    @BindView(R.id.call_club) TextView mCallClubTextView;
    @BindView(R.id.call_feedback) TextView mCallFeedbackTextView;

    /**
     * Backs the club spinner; configureSpinner fills it, and updateSelectedClubTitle scans it for
     * the presenter's selected club.
     */
    private ArrayAdapter<Club> clubAdapter;

    /**
     * A null argument leaves its extra out, so createPresenter receives null for it. The trainer
     * is written with Gson and must stay readable by getTrainerFromExtra.
     */
    public static Intent getBasicIntent(Context context, Long clubId, TrainerShort trainer) {
        Intent intent = new Intent(context, CreateTrainingActivity.class);
        if (clubId != null) {
            intent.putExtra(ARG_CLUB_ID, clubId);
        }
        if (trainer != null) {
            intent.putExtra(ARG_TRAINER, new Gson().toJson(trainer));
        }
        return intent;
    }

    /**
     * Starts with no club or trainer extra, so the presenter begins with null for both.
     */
    public static Intent getBasicIntent(Context context) {
        return new Intent(context, CreateTrainingActivity.class);
    }

    /**
     * Returns null if the intent, the extra or its string is missing; otherwise Gson rebuilds the
     * TrainerShort from the JSON written by getBasicIntent.
     */
    private static TrainerShort getTrainerFromExtra(Intent intent) {
        if (intent == null || !intent.hasExtra(ARG_TRAINER)) {
            return null;
        }
        String trainerAsString = intent.getStringExtra(ARG_TRAINER);
        if (trainerAsString == null) {
            return null;
        }
        return new Gson().fromJson(trainerAsString, TrainerShort.class);
    }

    @Override
    protected CreateTrainingPresenter createPresenter() {
        // The presenter's starting club and trainer come only from the launch extras.
        return new CreateTrainingPresenter(
                getClubIdFromExtra(getIntent()),
                getTrainerFromExtra(getIntent())
        );
    }

    private Long getClubIdFromExtra(Intent intent) {
        // The hasExtra check is needed because getLong returns 0 for a missing key; with it, an
        // absent club id becomes null instead of 0.
        boolean hasClubExtra = intent != null && intent.getExtras() != null && intent.hasExtra(ARG_CLUB_ID);
        return hasClubExtra ? intent.getExtras().getLong(ARG_CLUB_ID) : null;
    }

    @Override
    @SuppressLint("MissingSuperCall")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.activity_create_personal_training,
                "personaltraining", true);

        // The spinner must exist before the club subscription and loadClubs below, since both read
        // clubAdapter.
        initClubSpinner();

        ((TextView) findViewById(R.id.select_trainer_label))
                .setText(SpellingResHelper.getString(R.string.select_personal_trainer));

        mCallClubTextView.setText(SpellingResHelper.getString(R.string.call_club));
        mCallClubTextView.setTextColor(Prefs.getColorSettings().getPositiveColor());
        mCallFeedbackTextView.setTextColor(Prefs.getColorSettings().getPositiveColor());

        // The streams are subscribed after attachToPresenter. loadClubs comes last, so the spinner
        // is filled once these handlers are in place.
        attachToPresenter();
        getPresenter().getIsFormedChanges().subscribe(this::updateCreateTrainingButton);
        getPresenter().getClubChanges().subscribe(this::updateClub);
        getPresenter().getTrainerChanges().subscribe(this::updateTrainerFrame);
        getPresenter().getSkuChanges().subscribe(this::updateWorkoutFrame);
        getPresenter().getTimeChanges().subscribe(this::updateTimeFrame);

        getPresenter().loadClubs();
    }

    private void initClubSpinner() {
        clubAdapter = new ArrayAdapter<>(
                this, R.layout.item_toolbar_club_spinner_item, new ArrayList<>());
        clubAdapter.setDropDownViewResource(R.layout.item_toolbar_club_spinner_dropdown_item);
        mClubSpinner.setAdapter(clubAdapter);
        mClubSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                Club club = (Club) parent.getAdapter().getItem(position);
                // Skips the update when the picked club already matches the presenter's selection.
                // This stops the setSelection call in updateSelectedClubTitle from sending the
                // same club back to the presenter.
                if (club != null && club.getId() != getPresenter().getSelectedClubId()) {
                    getPresenter().updateClub(club);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    /**
     * Redraws the title and spinner by looking up the presenter's selected club id in clubAdapter.
     */
    private void updateClub(Club club) {
        updateSelectedClubTitle();
    }

    /**
     * With no trainer, the label shows the "trainer not important" text if the franchise allows
     * booking without a trainer, and is hidden if not. With a trainer, it shows the trainer's
     * title.
     */
    private void updateTrainerFrame(TrainerShort trainer) {
        boolean hasTrainer = trainer != null;
        mClearTrainerSelectionView.setVisibility(hasTrainer ? View.VISIBLE : View.GONE);
        mNextTrainerSelectionView.setVisibility(hasTrainer ? View.GONE : View.VISIBLE);

        String titleText = hasTrainer ? trainer.getTitle() : null;
        if (!hasTrainer && mFranchiseSettings.getFranchise().isBookingWithoutTrainerAllowed()) {
            titleText = SpellingResHelper.getString(R.string.trainer_not_important);
        }

        mSelectedTrainerTextView.setText(titleText);
        mSelectedTrainerTextView.setVisibility(titleText == null ? View.GONE : View.VISIBLE);
    }

    /**
     * Same pattern as the trainer row: a null sku shows the next arrow and hides the title and the
     * clear control.
     */
    private void updateWorkoutFrame(SkuShort sku) {
        mNextSkuSelectionView.setVisibility(sku != null ? View.GONE : View.VISIBLE);
        mClearSkuSelectionView.setVisibility(sku == null ? View.GONE : View.VISIBLE);
        mSelectedSkuTextView.setText(sku == null ? null : sku.getTitle());
        mSelectedSkuTextView.setVisibility(sku == null ? View.GONE : View.VISIBLE);
    }

    private void updateTimeFrame(SlotTime time) {
        mNextTimeSelectionView.setVisibility(time != null ? View.GONE : View.VISIBLE);
        mClearTimeSelectionView.setVisibility(time == null ? View.GONE : View.VISIBLE);
        // Formats the slot as day, full month name and 24-hour time, for example "05 March,
        // 14:30".
        mSelectedTimeTextView.setText(time == null ?
                null : time.getDateTime().toString("dd MMMM, HH:mm"));
        mSelectedTimeTextView.setVisibility(time == null ? View.GONE : View.VISIBLE);
    }

    /**
     * The button is enabled only while the presenter's formed stream last emitted true.
     */
    private void updateCreateTrainingButton(boolean isFormed) {
        mCreateTrainingButton.setEnabled(isFormed);
    }

    @Override
    public String getActivityTitle() {
        // Falls back to the create-training string when the base title is null or empty.
        String title = super.getActivityTitle();
        if (TextUtils.isEmpty(title)) {
            title = SpellingResHelper.getString(R.string.create_training_activity_title);
        }
        return title;
    }

    @OnClick(R.id.clear_selected_trainer)
    public void clearTrainer() {
        // The row is not changed here; it follows what the presenter then emits on its trainer
        // stream.
        getPresenter().updateTrainer(null);
    }

    @OnClick(R.id.clear_selected_sku)
    public void clearWorkout() {
        getPresenter().updateSku(null);
    }

    @OnClick(R.id.clear_selected_time)
    public void clearTime() {
        getPresenter().updateTime(null);
    }

    @OnClick(R.id.select_trainer_frame)
    public void selectTrainer() {
        // Passes the current club, service and time to the trainer picker; the result comes back
        // in onActivityResult under this request code.
        startActivityForResult(
                SelectTrainerActivity.createBaseIntent(
                        this,
                        getPresenter().getSelectedClubId(),
                        getPresenter().getSelectedServiceId(),
                        getPresenter().getSelectSlotTimeAsString()
                ),
                REQUEST_PERSONAL_TRAINING_TRAINER
        );
    }

    @OnClick(R.id.select_sku_frame)
    public void selectSku() {
        // Unlike selectTrainer, this picker and the time picker take the club id as a String.
        startActivityForResult(
                SelectSkuActivity.createBaseIntent(
                        this,
                        Long.toString(getPresenter().getSelectedClubId()),
                        getPresenter().getSelectedTrainerId(),
                        getPresenter().getSelectSlotTimeAsString()
                ),
                REQUEST_PERSONAL_TRAINING_SKU
        );
    }

    @OnClick(R.id.select_time_frame)
    public void selectTime() {
        startActivityForResult(
                SelectTimeActivity.createBaseIntent(
                        this,
                        Long.toString(getPresenter().getSelectedClubId()),
                        getPresenter().getSelectedTrainerId(),
                        getPresenter().getSelectedServiceId()
                ),
                REQUEST_PERSONAL_TRAINING_TIME
        );
    }

    @OnClick(R.id.call_club)
    public void onCallClub() {
        callClub();
    }

    @OnClick(R.id.call_feedback)
    public void onCallFeedback() {
        applyNavigationAction("feedback");
    }

    @OnClick(R.id.create_personal_training)
    public void createTraining() {
        // The dialog gets the current selections, and its result comes back through
        // onReserveDialogFinishWithResult because this activity is its ReserveCallback.
        ReserveDialogFragment dialogFragment = ReserveDialogFragment.reservePersonalTraining(
                getPresenter().getSelectedTrainerId(),
                getPresenter().getSelectedServiceId(),
                getPresenter().getSelectSlotTime(),
                getPresenter().getSelectedClubId()
        );
        dialogFragment.show(getSupportFragmentManager(), ReserveDialogFragment.class.getSimpleName());
    }

    /**
     * Called from the presenter after loadClubs. The spinner must be filled before the title
     * lookup, which scans the adapter.
     */
    void onClubsLoaded(List<Club> clubs) {
        configureSpinner(clubs);
        updateSelectedClubTitle();
    }

    private void configureSpinner(List<Club> clubs) {
        // A null list is treated as empty: the adapter is cleared, and updateSelectedClubTitle
        // then hides the spinner.
        if (clubs == null) {
            clubs = Collections.emptyList();
        }
        clubAdapter.clear();
        clubAdapter.addAll(clubs);
        clubAdapter.notifyDataSetChanged();
    }

    private void updateSelectedClubTitle() {
        // Finds the first adapter position whose id equals the presenter's club. If nothing
        // matches, the title is cleared and the spinner hidden. For example, three clubs with the
        // selected one at position 1 give a visible spinner set to 1 and no toolbar title; one
        // club gives a hidden spinner and that club's title.
        int selectedPosition = -1;
        Club selectedClub = null;
        for (int position = 0; position < clubAdapter.getCount(); position++) {
            Club club = clubAdapter.getItem(position);
            if (club != null && club.getId() == getPresenter().getSelectedClubId()) {
                selectedClub = club;
                selectedPosition = position;
                break;
            }
        }

        if (selectedClub == null) {
            setTitle("");
            mClubSpinner.setVisibility(View.GONE);
        } else {
            // The spinner replaces the toolbar title only when there is more than one club to pick from
            boolean hasSelectedClub = clubAdapter.getCount() > 1;
            mClubSpinner.setVisibility(hasSelectedClub ? View.VISIBLE : View.GONE);
            if (getSupportActionBar() != null) {
                getSupportActionBar().setDisplayShowTitleEnabled(!hasSelectedClub);
            }

            if (hasSelectedClub) {
                mClubSpinner.setSelection(selectedPosition);
            } else {
                setTitle(selectedClub.getTitle());
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A cancelled picker leaves the current selection unchanged.
        if (resultCode == RESULT_CANCELED) {
            return;
        }

        // The request codes must match those used in selectTrainer, selectSku and selectTime.
        if (requestCode == REQUEST_PERSONAL_TRAINING_TRAINER) {
            getPresenter().updateTrainer(SelectTrainerActivity.getTrainerFromExtra(data));
        } else if (requestCode == REQUEST_PERSONAL_TRAINING_SKU) {
            getPresenter().updateSku(SelectSkuActivity.getDataFromExtra(data));
        } else if (requestCode == REQUEST_PERSONAL_TRAINING_TIME) {
            getPresenter().updateTime(SelectTimeActivity.getDateTimeFromExtra(data));
        }
    }

    /**
     * Opens the schedule for the selected club, then finishes, so going back does not return to
     * the filled form.
     */
    public void onReserveSuccess() {
        Intent intent = ScheduleActivity.getScheduleIntent(
                this,
                getPresenter().getSelectedClubId(),
                true
        );
        startActivity(intent);
        finish();
    }

    @Override
    public void onReserveDialogFinishWithResult(boolean isSuccess) {
        // A failed reservation leaves the form open as it was.
        if (isSuccess) {
            onReserveSuccess();
        }
    }
}
