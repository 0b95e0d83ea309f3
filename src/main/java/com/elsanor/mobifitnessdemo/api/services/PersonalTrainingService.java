/*
 * Wraps the personal-training slot calls of ServerApi in RxJava observables that turn raw server
 * results into app models such as Trainer, Nomenclature, DateTime and SlotTime. The later lookups
 * take the ids and the date picked from the earlier ones, and createReserve books the chosen slot.
 * cancelReservePersonalTraining also updates the matching local ScheduleItem row. Every public
 * observable subscribes on the io scheduler and delivers its results on the Android main thread.
 */
package com.elsanor.mobifitnessdemo.api.services;

import com.annimon.stream.Collectors;
import com.annimon.stream.Stream;
import com.elsanor.mobifitnessdemo.api.network.ServerApi;
import com.elsanor.mobifitnessdemo.database.DatabaseHelper;
import com.elsanor.mobifitnessdemo.database.Nomenclature;
import com.elsanor.mobifitnessdemo.database.ScheduleItem;
import com.elsanor.mobifitnessdemo.database.SlotTime;
import com.elsanor.mobifitnessdemo.database.Trainer;
import com.elsanor.mobifitnessdemo.utils.ErrorUtils;
import com.elsanor.mobifitnessdemo.utils.TimeUtils;

import java.util.ArrayList;
import java.util.List;

import org.joda.time.DateTime;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class PersonalTrainingService {

    private static PersonalTrainingService sInstance = null;

    /**
     * Creates the single instance lazily; synchronized so two threads calling at once for the
     * first time still share one instance.
     */
    public static synchronized PersonalTrainingService getInstance() {
        if (sInstance == null) {
            sInstance = new PersonalTrainingService();
        }
        return sInstance;
    }

    public Observable<List<Trainer>> getTrainers(String branchId, String serviceId,
            DateTime dateFrom, DateTime dateTo) {
        return ServerApi.getInstance().getSlotTrainers(branchId, serviceId, dateFrom, dateTo)
                .map(it -> {
                    // A null or empty server result gives an empty list, so subscribers never get
                    // null.
                    if (it.result == null || it.result.isEmpty()) {
                        return new ArrayList<Trainer>(0);
                    }
                    // Each raw item is copied field by field into a new Trainer, then sorted by
                    // Trainer's natural order, which it must define for sorted() to work.
                    return Stream.of(it.result)
                            .map(r -> {
                                Trainer t = new Trainer();
                                ServicesHelper.copyTrainerFields(r, t);
                                return t;
                            })
                            .sorted()
                            .collect(Collectors.toList());
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    public Observable<List<Nomenclature>> getNomenclatures(String branchId, String trainerId,
            DateTime dateFrom, DateTime dateTo) {
        return ServerApi.getInstance().getSlotServices(branchId, trainerId, dateFrom, dateTo)
                .map(it -> {
                    if (it.result == null || it.result.isEmpty()) {
                        return new ArrayList<Nomenclature>(0);
                    }
                    // Each raw item goes through the Nomenclature constructor, and the list is
                    // sorted by Nomenclature's natural order.
                    return Stream.of(it.result).map(Nomenclature::new).sorted()
                            .collect(Collectors.toList());
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    public Observable<List<DateTime>> getDates(String branchId, String trainerId,
            String nomenclatureId) {
        return ServerApi.getInstance().getSlotDates(branchId, trainerId, nomenclatureId)
                .map(it -> {
                    if (it.result == null || it.result.isEmpty()) {
                        return new ArrayList<DateTime>(0);
                    }
                    // Only entries whose available flag is exactly true are kept; a null flag
                    // counts as unavailable. The dates keep the server's order and are parsed by
                    // TimeUtils.parseServerSimpleDate.
                    return Stream.of(it.result).filter(d -> d.available != null && d.available)
                            .map(d -> d.date)
                            .map(TimeUtils::parseServerSimpleDate)
                            .collect(Collectors.toList());
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    public Observable<List<SlotTime>> getSlotTimes(DateTime date, String branchId, String trainerId,
            String nomenclatureId) {
        return ServerApi.getInstance().getSlotTimes(date, branchId, trainerId, nomenclatureId)
                .map(it -> {
                    if (it.result == null || it.result.isEmpty()) {
                        return new ArrayList<SlotTime>(0);
                    }
                    // Slot times keep the server's order; nothing is sorted here.
                    return Stream.of(it.result)
                            .map(SlotTime::new)
                            .collect(Collectors.toList());
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    public Observable<Boolean> createReserve(String branchId, String trainerId,
            String nomenclatureId, DateTime slotTime) {
        // An error that ErrorUtils.isReserveNeedDebit accepts becomes a single false value instead
        // of an error, so callers can handle that case as a normal result. Any other error reaches
        // the subscriber unchanged.
        return ServerApi.getInstance().reservePersonalTraining(
                branchId, trainerId, nomenclatureId, slotTime)
                .onErrorResumeNext(e -> ErrorUtils.isReserveNeedDebit(e)
                        ? Observable.just(false)
                        : Observable.error(e))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    public Observable<Boolean> cancelReservePersonalTraining(String appointmentId, String clubId) {
        return ServerApi.getInstance().deleteReservedPersonalTraining(appointmentId, clubId)
                .doOnNext(it -> {
                    ScheduleItem scheduleItem = DatabaseHelper.getInstance()
                            .getScheduleItemDao().queryForId(appointmentId);
                    if (scheduleItem != null) {
                        scheduleItem.setReserved(false);
                        DatabaseHelper.getInstance().getScheduleItemDao().update(scheduleItem);
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }
}
