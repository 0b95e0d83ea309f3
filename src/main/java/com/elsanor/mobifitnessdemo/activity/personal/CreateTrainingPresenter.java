/*
 * Builds a personal-training booking from a template restored from preferences. The chosen club,
 * trainer, service and time slot are held both in that template and in BehaviorSubjects seeded
 * from it. Each update method writes the template first, then pushes the value to its subject and
 * recomputes whether the template is complete. The view subscribes to the change streams, which
 * deliver on the main thread and skip repeats, and reads current choices synchronously through
 * getters that take the subjects' latest values. Changing to a different club clears trainer,
 * service and time.
 */
package com.elsanor.mobifitnessdemo.activity.personal;

import com.elsanor.mobifitnessdemo.R;
import com.elsanor.mobifitnessdemo.api.services.ClubService;
import com.elsanor.mobifitnessdemo.database.Club;
import com.elsanor.mobifitnessdemo.database.PersonalTraining;
import com.elsanor.mobifitnessdemo.database.SkuShort;
import com.elsanor.mobifitnessdemo.database.SlotTime;
import com.elsanor.mobifitnessdemo.database.TrainerShort;
import com.elsanor.mobifitnessdemo.mvp.BlockingPresenter;
import com.elsanor.mobifitnessdemo.settings.FranchiseSettingsService;
import com.elsanor.mobifitnessdemo.utils.Prefs;

import org.joda.time.DateTime;

import java.util.List;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.subjects.BehaviorSubject;

public class CreateTrainingPresenter extends BlockingPresenter<CreateTrainingActivity> {

    private static final String TAG = "CreateTrainingPresenter";
    private final BehaviorSubject<Club> mClubChange;
    private final BehaviorSubject<TrainerShort> mTrainerChange;
    private final BehaviorSubject<SkuShort> mSkuChange;
    /**
     * Mutable booking draft written by every update method; the subjects mirror its fields.
     */
    private final PersonalTraining mTemplate;
    private final BehaviorSubject<SlotTime> mTimeChange;
    /**
     * Completeness flag, recomputed from the template after each update by checkTrainingState.
     */
    private final BehaviorSubject<Boolean> mIsTrainingFormed;

    public CreateTrainingPresenter(Long clubId, TrainerShort trainerShort) {
        // Falls back to a fresh instance when nothing is stored, so later calls can rely on a
        // non-null template.
        PersonalTraining pt = Prefs.getObject(R.string.pref_personal_training_template, PersonalTraining.class);
        mTemplate = pt != null ? pt : PersonalTraining.newInstance();
        // The trainer requirement is recomputed from cached franchise settings on each
        // construction, overriding whatever the stored template held.
        mTemplate.setTrainerNeeded(!FranchiseSettingsService.getInstance().getFranchiseSettingsFromCache().getFranchise().isBookingWithoutTrainerAllowed());
        // Seeding each subject with the template value lets every new subscriber receive the
        // current choice immediately.
        mClubChange = BehaviorSubject.create(mTemplate.getClub());
        mTrainerChange = BehaviorSubject.create(mTemplate.getTrainer());
        mSkuChange = BehaviorSubject.create(mTemplate.getSku());
        mTimeChange = BehaviorSubject.create(mTemplate.getSlotTime());
        mIsTrainingFormed = BehaviorSubject.create(mTemplate.isFormed());
        initData(clubId, trainerShort);
    }

    private void initData(Long clubId, TrainerShort trainerShort) {
        // A given club id is looked up in the database; without one the cached default club is
        // used.
        Observable<Club> clubObservable = (clubId != null)
                ? ClubService.getInstance().getClubFromDb(clubId)
                : Observable.just(ClubService.getInstance().getDefaultClubFromCache());
        clubObservable.subscribe(new PresenterRxObserver<Club>() {
            @Override
            public void onNext(Club club) {
                // The trainer is applied after the club because updateClub resets the trainer to
                // null whenever the club differs from the template's, which would otherwise wipe
                // the passed trainer.
                updateClub(club);
                updateTrainer(trainerShort);
            }
        });
    }

    public void loadClubs() {
        ClubService.getInstance().getClubsFromDb()
                .subscribe(new PresenterRxObserver<List<Club>>() {
                    @Override
                    public void onNext(List<Club> clubs) {
                        runViewAction(() -> getView().onClubsLoaded(clubs));
                    }
                });
    }

    public void updateClub(Club club) {
        // A club counts as changed when the template had none or the ids differ; re-selecting the
        // same club keeps trainer, service and time.
        boolean hasClubChanges = mTemplate.getClub() == null || mTemplate.getClub().getId() != club.getId();
        mTemplate.setClub(club);
        mClubChange.onNext(club);
        if(hasClubChanges) {
            // Dependent choices are cleared through their own update methods so each subject also
            // emits null.
            updateTrainer(null);
            updateSku(null);
            updateTime(null);
        }
        // Runs even when the club is unchanged, so the flag reflects the newly stored club object.
        checkTrainingState();
    }

    public void updateTrainer(TrainerShort trainerShort) {
        mTemplate.setTrainer(trainerShort);
        this.mTrainerChange.onNext(trainerShort);
        checkTrainingState();
    }

    public void updateSku(SkuShort skuShort) {
        mTemplate.setSku(skuShort);
        mSkuChange.onNext(skuShort);
        checkTrainingState();
    }

    public void updateTime(DateTime dateTime) {
        // Template and subject each get their own SlotTime built from the same DateTime; null
        // clears both.
        mTemplate.setSlotTime(dateTime == null ? null : new SlotTime(dateTime));
        mTimeChange.onNext(dateTime != null ? new SlotTime(dateTime) : null);
        checkTrainingState();
    }

    private void checkTrainingState() {
        // Pushed after every update; getIsFormedChanges drops repeats so listeners see only
        // transitions, e.g. false to true once the last missing field is set.
        mIsTrainingFormed.onNext(mTemplate.isFormed());
    }

    public Observable<Boolean> getIsFormedChanges() {
        // observeOn moves delivery to the Android main thread, so updates may come from any thread
        // while subscribers work with views.
        return mIsTrainingFormed
                .observeOn(AndroidSchedulers.mainThread())
                .distinctUntilChanged();
    }

    public Observable<Club> getClubChanges() {
        return mClubChange
                .observeOn(AndroidSchedulers.mainThread())
                .distinctUntilChanged();
    }

    public Observable<TrainerShort> getTrainerChanges() {
        return mTrainerChange
                .observeOn(AndroidSchedulers.mainThread())
                .distinctUntilChanged();
    }

    public Observable<SkuShort> getSkuChanges() {
        return mSkuChange
                .observeOn(AndroidSchedulers.mainThread())
                .distinctUntilChanged();
    }

    public Observable<SlotTime> getTimeChanges() {
        return mTimeChange
                .observeOn(AndroidSchedulers.mainThread())
                .distinctUntilChanged();
    }

    public boolean isTrainingFormed() {
        // Unboxes the subject's latest value, first seeded in the constructor from the template.
        return mIsTrainingFormed.getValue();
    }

    public long getSelectedClubId() {
        Club c = mClubChange.getValue();
        // 0 stands for no club selected.
        return c == null ? 0 : c.getId();
    }

    public String getSelectedTrainerId() {
        TrainerShort ts = mTrainerChange.getValue();
        return ts == null ? null : ts.getId();
    }

    public String getSelectedServiceId() {
        SkuShort ss = mSkuChange.getValue();
        return ss == null ? null : ss.getId();
    }

    public DateTime getSelectSlotTime() {
        SlotTime st = mTimeChange.getValue();
        return st == null ? null : st.getDateTime();
    }

    public String getSelectSlotTimeAsString() {
        SlotTime st = mTimeChange.getValue();
        // Joda's toString gives the ISO 8601 form, which DateTime.parse in
        // SelectSkuActivity.createPresenter reads back.
        return st == null ? null : st.getDateTime().toString();
    }
}
