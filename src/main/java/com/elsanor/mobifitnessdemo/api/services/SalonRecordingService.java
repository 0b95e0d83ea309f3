/*
 * Wraps the salon booking server calls in RxJava observables that run the request on the io
 * scheduler and deliver results on the Android main thread, converting JSON responses into app
 * models along the way. Free dates, time slots, service groups and staff are fetched and mapped;
 * groups and their services are sorted by title case-insensitively, and staff by sort order. A
 * reservation flattens every record's services into consecutive timed entries before sending.
 * Upcoming bookings are sorted by start date ascending and history descending, with missing dates
 * placed last in both.
 */
package com.elsanor.mobifitnessdemo.api.services;

import com.annimon.stream.Collectors;
import com.annimon.stream.Stream;
import com.elsanor.mobifitnessdemo.api.models.SalonBooking;
import com.elsanor.mobifitnessdemo.api.models.SalonBookingService;
import com.elsanor.mobifitnessdemo.api.models.SalonService;
import com.elsanor.mobifitnessdemo.api.models.SalonServicesGroup;
import com.elsanor.mobifitnessdemo.api.models.SalonStaff;
import com.elsanor.mobifitnessdemo.api.network.ServerApi;
import com.elsanor.mobifitnessdemo.api.network.json.SalonBookingJson;
import com.elsanor.mobifitnessdemo.api.network.json.SalonBookingServiceJson;
import com.elsanor.mobifitnessdemo.api.network.json.SalonRecordingJson;
import com.elsanor.mobifitnessdemo.api.network.json.SalonServiceJson;
import com.elsanor.mobifitnessdemo.api.network.json.SalonServicesGroupJson;
import com.elsanor.mobifitnessdemo.api.network.json.SalonStaffJson;
import com.elsanor.mobifitnessdemo.database.SalonRecordModel;
import com.elsanor.mobifitnessdemo.database.SalonRecordingsModel;
import com.elsanor.mobifitnessdemo.database.SlotTime;
import com.elsanor.mobifitnessdemo.utils.TimeUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.joda.time.DateTime;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class SalonRecordingService {

  private static SalonRecordingService sInstance;

  /**
   * Lazily creates the single shared instance; synchronized so two threads making the first call
   * cannot each build their own.
   */
  public static synchronized SalonRecordingService getInstance() {
    if (sInstance == null) {
      sInstance = new SalonRecordingService();
    }
    return sInstance;
  }

  public Observable<List<DateTime>> getDates(String clubId, String staffId, String serviceId, DateTime start, DateTime end, Integer duration) {
    return ServerApi.getInstance().getSalonDates(clubId, staffId, serviceId, start, end, duration)
            .map(response -> {
              // A null or empty result yields an empty list instead of an error, so subscribers
              // always receive a list.
              if (response.result != null && !response.result.isEmpty()) {
                // Keeps only entries whose available flag is explicitly true; a null flag counts
                // as unavailable, and the parsed dates keep the server's order.
                return Stream.of(response.result)
                        .filter(value -> value.available != null && value.available)
                        .map(value -> value.date)
                        .map(TimeUtils::parseServerSimpleDate)
                        .collect(Collectors.toList());
              } else {
                return new ArrayList<DateTime>(0);
              }
            })
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread());
  }

  public Observable<List<SlotTime>> getTimes(DateTime date, String clubId, String staffId, String serviceId, Integer duration) {
    return ServerApi.getInstance().getSalonTimes(date, clubId, staffId, serviceId, duration)
            .map(response -> {
              if (response.result != null && !response.result.isEmpty()) {
                // Each raw entry is wrapped by the SlotTime constructor, with no filtering or
                // reordering.
                return Stream.of(response.result)
                        .map(SlotTime::new)
                        .collect(Collectors.toList());
              } else {
                return new ArrayList<SlotTime>(0);
              }
            })
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread());
  }

  public Observable<List<SalonServicesGroup>> getServices(String clubId, String staffId, DateTime start) {
    return ServerApi.getInstance().getSalonServices(clubId, staffId, start)
            .map(response -> {
              if (response.result != null && !response.result.isEmpty()) {
                // Groups are sorted here by title, while the services inside each group are sorted
                // in mapSalonServicesGroup, so both levels come out alphabetical.
                return Stream.of(response.result)
                        .map(this::mapSalonServicesGroup)
                        .sorted((o1, o2) -> compareStrings(o1.getTitle(), o2.getTitle()))
                        .collect(Collectors.toList());
              } else {
                return new ArrayList<SalonServicesGroup>(0);
              }
            })
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread());
  }

  private SalonServicesGroup mapSalonServicesGroup(SalonServicesGroupJson json) {
    // Services are sorted by title before the group is built, giving each group a stable
    // alphabetical order.
    List<SalonService> services = Stream.of(json.services)
            .map(this::mapSalonService)
            .sorted((o1, o2) -> compareStrings(o1.getTitle(), o2.getTitle()))
            .collect(Collectors.toList());
    return new SalonServicesGroup(json.id, json.title, services);
  }

  private int compareStrings(String a, String b) {
    // Null-safe, case-insensitive ordering in which null titles sort before any non-null title and
    // two nulls compare equal; for example ("spa", "Hair") gives a positive result, so "Hair"
    // comes first.
    return a == null ? (b == null ? 0 : -1) : (b == null ? 1 : a.compareToIgnoreCase(b));
  }

  private SalonService mapSalonService(SalonServiceJson json) {
    return new SalonService(json.id, json.title, json.description, json.minPrice, json.maxPrice, json.duration);
  }

  public Observable<List<SalonStaff>> getStaffs(String clubId, String serviceId, DateTime dateTime) {
    return ServerApi.getInstance().getSalonStaffs(clubId, serviceId, dateTime)
            .map(response -> {
              if (response.result != null && !response.result.isEmpty()) {
                // Staff are ordered by ascending sortOrder rather than by name.
                return Stream.of(response.result)
                        .map(this::mapStaff)
                        .sorted((o1, o2) -> compareStaffs(o1, o2))
                        .collect(Collectors.toList());
              } else {
                return new ArrayList<SalonStaff>(0);
              }
            })
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread());
  }

  private SalonStaff mapStaff(SalonStaffJson json) {
    return new SalonStaff(json.id, json.title, json.description, json.clubs, json.sortOrder, json.facePhoto, json.photo, json.position);
  }

  private int compareStaffs(SalonStaff s1, SalonStaff s2) {
    // Ascending by sort order via subtraction; for example orders 2 and 5 give -3, placing 2
    // first.
    return s1.getSortOrder() - s2.getSortOrder();
  }


  public Observable<Boolean> reserve(SalonRecordingsModel model) {
    String clubId = String.valueOf(model.getClub().getId());
    List<SalonRecordingJson> recordings = new ArrayList<>();
    // Each record expands into one JSON entry per service, and the entries are appended in record
    // order into a single list for one request.
    Stream.of(model.getRecords())
            .forEach(record -> {
              List<SalonRecordingJson> recordingJsons = mapRecordsJson(record);
              recordings.addAll(recordingJsons);
            });
    // The club id and the flattened recordings go in one call; the observable emits the server's
    // boolean outcome.
    return ServerApi.getInstance().salonReserveRecording(clubId, recordings)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread());
  }

  private List<SalonRecordingJson> mapRecordsJson(SalonRecordModel model) {
    String staffId = model.getStaff().getId();
    // The start time lives in a mutable holder because the mapping lambda below must advance it,
    // and lambdas cannot reassign captured locals; a new holder per record keeps records
    // independent.
    TimeContainer container = new TimeContainer();
    container.time = model.getDateTime();
    return Stream.of(model.getServices())
            .map(service -> {
              SalonRecordingJson json = new SalonRecordingJson();
              json.staffId = staffId;
              json.serviceId = service.getId();
              // The current time is recorded before being advanced, so services run back to back;
              // a record at 10:00 with services of 30 and 45 minutes yields 10:00 and 10:30, and a
              // third would start at 11:15.
              json.datetime = container.time.toString();
              container.time = container.time.plusMinutes(service.getDuration());
              return json;
            })
            .collect(Collectors.toList());
  }

  public Observable<Boolean> cancel(String clubId, String appointmentId) {
    return ServerApi.getInstance().salonCancelRecording(clubId, appointmentId)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread());
  }

  public Observable<List<SalonBooking>> getBookings(String clubId) {
    return ServerApi.getInstance().getSalonBookings(clubId)
            .map(response -> response.result)
            .map(this::mapSalonBookings)
            .map(bookings -> {
              if (!bookings.isEmpty()) {
                // Sorts in place ascending by start date, pushing bookings without a start date to
                // the end; for example 12:00, null, 09:00 becomes 09:00, 12:00, null.
                Collections.sort(bookings, (o1, o2) -> {
                  if (o1.getStartDate() == null) {
                    return o2.getStartDate() == null ? 0 : 1;
                  }
                  if (o2.getStartDate() == null) {
                    return -1;
                  }
                  return o1.getStartDate().compareTo(o2.getStartDate());
                });
              }
              return bookings;
            })
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread());
  }


  public Observable<List<SalonBooking>> getHistory(String clubId) {
    return ServerApi.getInstance().getSalonHistory(clubId)
            .map(response -> response.result)
            .map(this::mapSalonBookings)
            .map(bookings -> {
              if (!bookings.isEmpty()) {
                // Same null handling as getBookings but with the comparison reversed, so the
                // newest history comes first: 09:00, null, 12:00 becomes 12:00, 09:00, null.
                Collections.sort(bookings, (o1, o2) -> {
                  if (o1.getStartDate() == null) {
                    return o2.getStartDate() == null ? 0 : 1;
                  }
                  if (o2.getStartDate() == null) {
                    return -1;
                  }
                  return o2.getStartDate().compareTo(o1.getStartDate());
                });
              }
              return bookings;
            })
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread());
  }

  private List<SalonBooking> mapSalonBookings(List<SalonBookingJson> list) {
    // Preserves the server's order; sorting is left to the callers.
    return Stream.of(list)
            .map(this::mapSalonBooking)
            .collect(Collectors.toList());
  }

  private SalonBooking mapSalonBooking(SalonBookingJson json) {
    SalonBooking booking = new SalonBooking();
    // Nested services are mapped first and then appended to the list the booking already holds,
    // rather than replacing it.
    List<SalonBookingService> services = Stream.of(json.services)
            .map(this::mapSalonBookingService)
            .collect(Collectors.toList());
    booking.setId(json.id);
    booking.setCount(json.count);
    booking.setSum(json.sum);
    booking.setStatus(json.status);
    // Start and end are parsed with Joda's DateTime.parse, so they must be in a format Joda
    // accepts.
    booking.setStartDate(DateTime.parse(json.startDate));
    booking.setEndDate(DateTime.parse(json.endDate));
    booking.getServices().addAll(services);
    return booking;
  }

  private SalonBookingService mapSalonBookingService(SalonBookingServiceJson json) {
    // Copies each field one-to-one and parses the service's own start and end times, which can
    // differ from the enclosing booking's times.
    SalonBookingService service = new SalonBookingService();
    service.setServiceId(json.serviceId);
    service.setServiceName(json.serviceName);
    service.setStaffId(json.staffId);
    service.setStaffName(json.staffName);
    service.setCount(json.count);
    service.setSum(json.sum);
    service.setStartDate(DateTime.parse(json.startDate));
    service.setEndDate(DateTime.parse(json.endDate));
    return service;
  }

  // Mutable holder so the mapping lambda can advance the start time of consecutive services
  private class TimeContainer {
    /**
     * Reassigned after each service's mapping, so it always holds the start of the next service in
     * the record.
     */
    public DateTime time;
  }
}
