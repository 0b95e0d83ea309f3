/*
 * Keeps a draft reservation made of a club and a list of salon records. The draft is restored from
 * Prefs or started fresh, then changed by calls from the activity. Each change is published
 * through three BehaviorSubjects: the club, a snapshot of the record list, and whether the draft
 * is complete ("formed"). The view observes these on the main thread. Edits to staff, services and
 * time apply to the record last chosen with activateRecord. Every record change passes through
 * notifyRecordsChanged, which renumbers record ids, emits the list and re-checks completeness.
 * reserve sends the draft through SalonRecordingService, holds the blocking flag while the request
 * runs and reports the outcome to the view.
 */
package com.elsanor.mobifitnessdemo.activity.salons;

import com.annimon.stream.Stream;
import com.elsanor.mobifitnessdemo.R;
import com.elsanor.mobifitnessdemo.api.models.SalonService;
import com.elsanor.mobifitnessdemo.api.models.SalonStaff;
import com.elsanor.mobifitnessdemo.api.services.ClubService;
import com.elsanor.mobifitnessdemo.api.services.SalonRecordingService;
import com.elsanor.mobifitnessdemo.database.Club;
import com.elsanor.mobifitnessdemo.database.SalonRecordModel;
import com.elsanor.mobifitnessdemo.database.SalonRecordingsModel;
import com.elsanor.mobifitnessdemo.mvp.BlockingPresenter;
import com.elsanor.mobifitnessdemo.utils.Prefs;

import java.util.ArrayList;
import java.util.List;

import org.joda.time.DateTime;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.subjects.BehaviorSubject;

public class SalonCreateReservePresenter extends BlockingPresenter<SalonCreateReserveActivity> {

    private final String TAG = getClass().getSimpleName();

    /**
     * The single mutable draft; every public method reads or edits this object in place.
     */
    private final SalonRecordingsModel mTemplate;

    private final BehaviorSubject<Club> mClubChange;
    private final BehaviorSubject<List<SalonRecordModel>> mRecordsChange;
    private final BehaviorSubject<Boolean> mIsReservingFormed;

    /**
     * Selects a record by its id. Ids are 1-based positions, so after a removal this id matches
     * whichever record now holds that position, or none.
     */
    private String mActivatedRecordId;

    public SalonCreateReservePresenter(Long clubId, SalonStaff forStaff) {
        super();

        SalonRecordingsModel savedTemplate = Prefs.getObject(R.string.pref_salon_reserve_recordings_template, SalonRecordingsModel.class);
        mTemplate = savedTemplate == null ? new SalonRecordingsModel() : savedTemplate;

        // Runs before the subjects are created, so their seed values below reflect the fallbacks
        // applied there.
        prepareInitTemplate(clubId, forStaff);

        mClubChange = BehaviorSubject.create(mTemplate.getClub());
        mRecordsChange = BehaviorSubject.create(mTemplate.getRecords());
        mIsReservingFormed = BehaviorSubject.create(mTemplate.isFormed());
    }

    @SuppressWarnings("unchecked")
    private void prepareInitTemplate(Long clubId, SalonStaff forStaff) {
        Observable<Club> clubObservable = clubId != null ?
                ClubService.getInstance().getClubFromDb(clubId) :
                Observable.just(ClubService.getInstance().getDefaultClubFromCache()).observeOn(AndroidSchedulers.mainThread());

        clubObservable.subscribe(new PresenterRxObserver<Club>() {

            @Override
            public void onNext(Club club) {
                // Computed before updateClub, which overwrites the stored club. If the club
                // differs, updateClub has already replaced the records with one fresh record, so
                // index 0 exists. Example: same club and forStaff null keeps the saved staff,
                // while a new club or a given forStaff puts forStaff (possibly null) on the first
                // record.
                boolean clubWasChanged = mTemplate.getClub() == null || mTemplate.getClub().getId() != club.getId();
                updateClub(club);
                if (clubWasChanged || forStaff != null)
                    mTemplate.getRecords().get(0).setStaff(forStaff);
                notifyRecordsChanged();
            }
        });

        // These fallbacks run directly in this call, so the draft has a club and at least one
        // record even if the lookup above has not delivered yet.
        if (mTemplate.getClub() == null) {
            mTemplate.setClub(ClubService.getInstance().getDefaultClubFromCache());
        }

        if (mTemplate.getRecords().isEmpty()) {
            // With an empty list, getNewRecord gives this record id "1".
            mTemplate.getRecords().add(getNewRecord());
        }
    }

    public void updateClub(Long clubId) {
        // A null id is ignored. Otherwise the club is loaded and applied through updateClub(Club)
        // when it arrives.
        if (clubId == null)
            return;

        ClubService.getInstance().getClubFromDb(clubId)
                .subscribe(new PresenterRxObserver<Club>() {

                    @Override
                    public void onNext(Club club) {
                        updateClub(club);
                    }
                });
    }

    public void updateClub(Club club) {
        // A missing stored club counts as a change, so the first club set always resets the
        // records.
        boolean clubWasChanged = mTemplate.getClub() == null || mTemplate.getClub().getId() != club.getId();

        mTemplate.setClub(club);

        mClubChange.onNext(club);

        // Switching clubs discards all records and leaves one empty record. addRecord emits the
        // new list, while an unchanged club emits no records.
        if (clubWasChanged) {
            mTemplate.getRecords().clear();
            addRecord();
        }

        checkReserveState();
    }

    public void removeRecord(SalonRecordModel salonRecord) {
        // Removal matches by equals and notifies only when something was removed. The remaining
        // records are renumbered, e.g. removing "2" from "1","2","3" turns the old "3" into "2".
        if (mTemplate.getRecords().remove(salonRecord))
            notifyRecordsChanged();
    }

    public void addRecord() {
        updateRecord(getNewRecord());
    }

    private SalonRecordModel getNewRecord() {
        // The id anticipates the record's position after it is appended. notifyRecordsChanged
        // renumbers all ids anyway.
        int size = mTemplate.getRecords().size() + 1;

        SalonRecordModel recordModel = new SalonRecordModel();
        recordModel.setId(String.valueOf(size));

        return recordModel;
    }

    public void updateRecord(SalonRecordModel salonRecord) {
        List<SalonRecordModel> records = mTemplate.getRecords();
        // A record already in the list, matched by equals, is not added twice; it is edited in
        // place and only re-emitted.
        if (!records.contains(salonRecord)) {
            records.add(salonRecord);
        }

        notifyRecordsChanged();
    }

    private void notifyRecordsChanged() {
        reinitRecordsId();

        // A copy is emitted so that later adds or removals on the draft list do not change a list
        // the view already received. The record objects themselves are shared.
        mRecordsChange.onNext(new ArrayList<>(mTemplate.getRecords()));

        checkReserveState();
    }

    private void reinitRecordsId() {
        List<SalonRecordModel> records = mTemplate.getRecords();
        // Ids always equal 1-based list positions as strings, e.g. three records get "1", "2",
        // "3".
        for (int i = 0; i < records.size(); i++) {
            SalonRecordModel recordModel = records.get(i);
            recordModel.setId(String.valueOf(i + 1));
        }
    }

    private void checkReserveState() {
        mIsReservingFormed.onNext(mTemplate.isFormed());
    }

    public Observable<Boolean> getIsFormedChanges() {
        return mIsReservingFormed
                .observeOn(AndroidSchedulers.mainThread())
                .distinctUntilChanged();
    }

    public Observable<Club> getClub() {
        return mClubChange
                .observeOn(AndroidSchedulers.mainThread())
                .distinctUntilChanged();
    }

    public Observable<List<SalonRecordModel>> getRecords() {
        return mRecordsChange
                .observeOn(AndroidSchedulers.mainThread());
    }

    public int getRecordsCounts() {
        return mTemplate.getRecords().size();
    }

    public String getSelectedClubId() {
        // Relies on the club set during construction; there is no null check here.
        return String.valueOf(mTemplate.getClub().getId());
    }

    public void setStaffForActivatedRecord(SalonStaff staff) {
        SalonRecordModel activatedRecord = getActivatedRecord();
        if (activatedRecord != null) {
            activatedRecord.setStaff(staff);
            updateRecord(activatedRecord);
        }
    }

    public void clearStaffFromActivatedRecord() {
        SalonRecordModel activatedRecord = getActivatedRecord();
        if (activatedRecord == null)
            return;

        activatedRecord.setStaff(null);
        activatedRecord.getServices().clear();

        updateRecord(activatedRecord);
    }

    public void setServiceForActivatedRecord(SalonService service) {
        SalonRecordModel activatedRecord = getActivatedRecord();
        if (activatedRecord == null || service == null)
            return;

        // Services are matched by id, so adding one with an id already on the record does nothing
        // and emits nothing.
        boolean recordHasService = getActivatedRecordService(service.getId()) != null;
        if (!recordHasService) {
            activatedRecord.getServices().add(service);
            updateRecord(activatedRecord);
        }
    }

    public void removeServiceFromActivatedRecord(String serviceId) {
        SalonRecordModel activatedRecord = getActivatedRecord();
        if (activatedRecord == null || serviceId == null)
            return;

        // The stored instance is found by id, so a different object with the same id still removes
        // the record's own copy.
        SalonService recordServiceForRemove = getActivatedRecordService(serviceId);
        if (recordServiceForRemove != null) {
            activatedRecord.getServices().remove(recordServiceForRemove);
            updateRecord(activatedRecord);
        }
    }

    private SalonService getActivatedRecordService(String serviceId) {
        SalonRecordModel record = getActivatedRecord();
        if (record == null || serviceId == null)
            return null;

        return Stream.of(record.getServices())
                .filter(it -> serviceId.equals(it.getId()))
                .findFirst()
                .orElse(null);
    }

    public void setTimeForActivatedRecord(DateTime dateTime) {
        SalonRecordModel activatedRecord = getActivatedRecord();
        if (activatedRecord != null) {
            activatedRecord.setDateTime(dateTime);
            updateRecord(activatedRecord);
        }
    }

    public void clearTimeFromActivatedRecord() {
        SalonRecordModel activatedRecord = getActivatedRecord();
        if (activatedRecord != null) {
            activatedRecord.setDateTime(null);
            updateRecord(activatedRecord);
        }
    }

    public boolean canRemoveRecord() {
        // At least one record must remain; with a single record this returns false.
        return mTemplate.getRecords().size() > 1;
    }

    private SalonRecordModel getActivatedRecord() {
        // Returns null when no record was activated or when the activated id no longer matches any
        // record, e.g. after removals shorten the list. Callers then skip the edit.
        if (mActivatedRecordId == null)
            return null;

        return Stream.of(mTemplate.getRecords())
                .filter(it -> mActivatedRecordId.equals(it.getId()))
                .findFirst()
                .orElse(null);
    }

    public void activateRecord(String id) {
        mActivatedRecordId = id;
    }

    public void reserve() {
        // An incomplete draft is reported to the view as a failed reservation without sending any
        // request.
        if (!mTemplate.isFormed()) {
            runViewAction(() -> getView().onReserveDialogFinishWithResult(false));

            return;
        }

        // The blocking flag is set before the request and cleared in both onNext and onError, so
        // it is not left set whichever way the request ends.
        setExecutingRequest(true);
        SalonRecordingService.getInstance().reserve(mTemplate)
                .subscribe(new PresenterRxObserver<Boolean>() {

                    @Override
                    public void onNext(Boolean reserveResult) {
                        super.onNext(reserveResult);

                        setExecutingRequest(false);

                        runViewAction(() -> getView().onReserveDialogFinishWithResult(reserveResult));
                    }

                    @Override
                    public void onError(Throwable e) {
                        // The flag is cleared before the base error handling runs.
                        setExecutingRequest(false);

                        super.onError(e);
                    }
                });
    }
}
