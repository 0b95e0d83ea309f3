/*
 * Wraps the server calls for the club catalogue, purchases, active services, visit history,
 * freezing and debiting, each returned as an Rx Observable that subscribes on the io scheduler and
 * delivers on the Android main thread. A purchase builds a PurchaseRequest from customer settings
 * read synchronously from the local database. It fails with FIO_NOT_SET before any network call
 * when the first or last name is missing. Otherwise the server result, the request and the club's
 * purchase API key from the local club table are combined into PurchaseDetails, which
 * createPaymoDialog can then show. The only state is the lazily created singleton.
 */
package com.elsanor.mobifitnessdemo.api.services;

import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;

import com.annimon.stream.Collectors;
import com.annimon.stream.Stream;
import com.elsanor.mobifitnessdemo.R;
import com.elsanor.mobifitnessdemo.api.ApiErrorType;
import com.elsanor.mobifitnessdemo.api.ApiException;
import com.elsanor.mobifitnessdemo.api.RetryWithDelay;
import com.elsanor.mobifitnessdemo.api.models.NomenclatureTypeJson;
import com.elsanor.mobifitnessdemo.api.network.ServerApi;
import com.elsanor.mobifitnessdemo.api.network.json.PurchaseRequest;
import com.elsanor.mobifitnessdemo.application.Config;
import com.elsanor.mobifitnessdemo.application.MobiFitnessApplication;
import com.elsanor.mobifitnessdemo.database.ActiveService;
import com.elsanor.mobifitnessdemo.database.Club;
import com.elsanor.mobifitnessdemo.database.DatabaseHelper;
import com.elsanor.mobifitnessdemo.database.DebitResult;
import com.elsanor.mobifitnessdemo.database.GuestVisit;
import com.elsanor.mobifitnessdemo.database.Nomenclature;
import com.elsanor.mobifitnessdemo.database.NomenclatureType;
import com.elsanor.mobifitnessdemo.database.PurchaseDetails;
import com.elsanor.mobifitnessdemo.database.ServiceKit;
import com.elsanor.mobifitnessdemo.database.Sku;
import com.elsanor.mobifitnessdemo.database.VisitHistoryRecord;
import com.elsanor.mobifitnessdemo.dialogs.PaymoFragmentDialog;
import com.elsanor.mobifitnessdemo.settings.AccountSettings;
import com.elsanor.mobifitnessdemo.settings.AccountSettingsService;
import com.elsanor.mobifitnessdemo.utils.LogHelper;
import com.elsanor.mobifitnessdemo.utils.Prefs;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class PurchaseService
{
    private static PurchaseService sInstance;
    /**
     * Retry count passed to RetryWithDelay by debitSkuForPeriod; the plain debitSku passes 0
     * instead.
     */
    private static final int REPEAT_COUNT = 5;


    /**
     * Synchronized so that two threads calling for the first time cannot each create their own
     * instance.
     */
    public static synchronized PurchaseService getInstance()
    {
        if(sInstance == null)
        {
            sInstance = new PurchaseService();
        }
        return sInstance;
    }


    /**
     * Fetches every nomenclature type of the club and flattens them into one sorted list of
     * Nomenclature objects; the parsing in map runs before the switch to the main thread.
     */
    public Observable<List<Nomenclature>> getNomenclatures(long clubId)
    {
        return ServerApi.getInstance()
                        .getNomenclatureTypes(clubId)
                        .map(r -> parseServerResponse(r.result))
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread());
    }


    /**
     * Same as getNomenclatures, but the server filters the types by the given activity id before
     * they are flattened.
     */
    public Observable<List<Nomenclature>> getNomenclaturesForActivity(long clubId, String activityId)
    {
        return ServerApi.getInstance()
                        .getNomenclatureTypesForActivity(clubId, activityId)
                        .map(r -> parseServerResponse(r.result))
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread());
    }


    /**
     * Several JSON entries with the same type id share one NomenclatureType, built from the first
     * such entry; later duplicates add their nomenclatures but not their fields. For example,
     * entries A(id 7, noms x, y) and B(id 7, nom z) give three nomenclatures, all pointing at the
     * type built from A. The result is sorted by Nomenclature's natural order, so it is not
     * grouped by server type order.
     */
    private List<Nomenclature> parseServerResponse(List<NomenclatureTypeJson> types)
    {
        Map<String, NomenclatureType> idToType = new HashMap<>();
        List<Nomenclature> nomenclatures = new ArrayList<>();

        for(NomenclatureTypeJson curTypeJson : types)
        {
            NomenclatureType curType;
            if(!idToType.containsKey(curTypeJson.id))
            {
                curType = new NomenclatureType(curTypeJson);
                idToType.put(curTypeJson.id, curType);
            }
            else
            {
                curType = idToType.get(curTypeJson.id);
            }

            // Each nomenclature gets its SKUs converted and sorted by Sku's natural order before
            // it is built.
            List<Nomenclature> tempNomenclatures = Stream.of(curTypeJson.nomenclatures)
                    .map(nom -> new Nomenclature(nom, curType, Stream.of(nom.skus).map(Sku::new).sorted().collect(Collectors
                            .toList())))
                    .collect(Collectors.toList());
            nomenclatures.addAll(tempNomenclatures);
        }

        Collections.sort(nomenclatures);

        return nomenclatures;
    }


    /**
     * The deposit id reaches the request only through the branch of getPurchaseRequest taken when
     * the SKU id equals "1"; the server call itself always uses SKU id "1".
     */
    public Observable<PurchaseDetails> purchaseDeposit(long clubId, String depositId, float amount)
    {
        PurchaseRequest purchaseRequest = getPurchaseRequest(Sku.getReplenishSku(), depositId, amount, true);
        // This error Observable is returned without observeOn, so the error reaches the subscriber
        // on whatever thread subscribes.
        if((purchaseRequest.getFirstName() == null || purchaseRequest.getFirstName().isEmpty()) ||
           (purchaseRequest.getLastName() == null || purchaseRequest.getLastName().isEmpty()))
        {
            return Observable.error(new ApiException(ApiErrorType.FIO_NOT_SET));
        }
        return ServerApi.getInstance()
                        .getPurchaseDetails(clubId, "1", purchaseRequest)
                        .map(r -> new PurchaseDetails(r.result, purchaseRequest, getClubApiKey(clubId)))
                        .onErrorResumeNext(Observable::error)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread());
    }


    /**
     * Deposit purchases send SKU id "1" to the server in place of the SKU's own id, while the
     * request still describes the given SKU. depositId is passed as null, so a SKU whose id is "1"
     * gets a null deposit_id.
     */
    public Observable<PurchaseDetails> purchaseSku(long clubId, Sku sku, float amount, boolean isDeposit)
    {
        PurchaseRequest purchaseRequest = getPurchaseRequest(sku, null, amount, isDeposit);
        if((purchaseRequest.getFirstName() == null || purchaseRequest.getFirstName().isEmpty()) ||
           (purchaseRequest.getLastName() == null || purchaseRequest.getLastName().isEmpty()))
        {
            return Observable.error(new ApiException(ApiErrorType.FIO_NOT_SET));
        }
        return ServerApi.getInstance()
                        .getPurchaseDetails(clubId, isDeposit ? "1" : sku.getId(), purchaseRequest)
                        .map(r -> new PurchaseDetails(r.result, purchaseRequest, getClubApiKey(clubId)))
                        .onErrorResumeNext(Observable::error)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread());
    }


    /**
     * Returns the club's stored purchase key as is: null when the club row is absent, possibly
     * empty otherwise. Extra logging happens only when the key is empty and logging is enabled;
     * the return value is the same either way.
     */
    private String getClubApiKey(long clubId)
    {
        Club club = DatabaseHelper.getInstance()
                                  .getClubDao()
                                  .queryForId(clubId);
        String key = null == club ? null : club.getPurchaseApiKey();

        if(TextUtils.isEmpty(key))
        {
            if(Config.LOGS_ENABLED)
            {
                LogHelper.e("ApiKey", "error on retrieving apiKey for club id " + clubId);
                LogHelper.e("ApiKey",
                            "current default club id " + Prefs.getLong(R.string.pref_default_club_id));
                LogHelper.e("ApiKey",
                            "In Db clubs: " + DatabaseHelper.getInstance()
                                                            .getClubDao()
                                                            .countOf());
                // countOf is checked first so that an empty table logs null rather than an empty
                // list.
                LogHelper.e("ApiKey", "In Db clubs exact: " +
                        (DatabaseHelper.getInstance()
                                       .getClubDao()
                                       .countOf() > 0 ? DatabaseHelper.getInstance()
                                                                      .getClubDao()
                                                                      .queryForAll()
                                                                      .toString() : null));
                LogHelper.e("ApiKey", "have target? " + (DatabaseHelper.getInstance()
                                                                       .getClubDao()
                                                                       .idExists(clubId) ? "yes" : "no"));

                // Guards the queryForId below, which would give no club to read the key from when
                // the id is absent.
                if(DatabaseHelper.getInstance()
                                 .getClubDao()
                                 .idExists(clubId))
                {
                    // only report whether the key is present, never its value
                    LogHelper.e("ApiKey", "target ApiKey " + (TextUtils.isEmpty(DatabaseHelper.getInstance()
                                                                                              .getClubDao()
                                                                                              .queryForId(clubId)
                                                                                              .getPurchaseApiKey())
                                                              ? "empty" : "set"));
                }
            }
        }

        return key;
    }


    /**
     * Builds the request on the calling thread, reading the account settings synchronously from
     * the database. Name, phone and email are always copied. The external client id is added only
     * when it is non-empty. The prepare data then depends on the SKU: replenishment (id "1"), a
     * deposit purchase of another SKU, or an ordinary SKU.
     */
    private PurchaseRequest getPurchaseRequest(Sku sku, String depositId, float amount, boolean isDeposit)
    {
        PurchaseRequest prepareRequest = new PurchaseRequest();
        AccountSettings custSettings = AccountSettingsService.getInstance()
                                                             .getSettingsFromDbSync();
        prepareRequest.setFirstName(custSettings.getCustomer()
                                                .getFirstName());
        prepareRequest.setLastName(custSettings.getCustomer()
                                               .getLastName());
        prepareRequest.setMiddleName(custSettings.getCustomer()
                                                 .getMiddleName());
        prepareRequest.setPhone(custSettings.getCustomer()
                                            .getPhone());
        prepareRequest.setEmail(custSettings.getCustomer()
                                            .getEmail());
        if(!TextUtils.isEmpty(custSettings.getCustomer()
                                          .getExternalClientID()))
        {
            prepareRequest.addPrepareData("external_clientId", custSettings.getCustomer()
                                                                           .getExternalClientID());
        }

        // TextUtils.equals treats a null SKU id as unequal, so a null id falls through to the
        // other branches.
        if(TextUtils.equals(sku.getId(), "1"))
        {
            prepareRequest.addPrepareData("skuName", MobiFitnessApplication.getInstance()
                                                                           .getString(R.string.replenish_prepare_name));
            // The amount is truncated, not rounded: 149.99 gives "149".
            prepareRequest.addPrepareData("skuSum", "" + (int) amount);
            prepareRequest.addPrepareData("deposit_id", depositId);
        }
        else if(isDeposit)
        {
            // A deposit purchase of an ordinary SKU is labelled with the replenish name and gets
            // deposit_id only when the SKU has a related deposit.
            if(sku.getRelatedDepositId() != null)
            {
                prepareRequest.addPrepareData("deposit_id", sku.getRelatedDepositId());
            }
            prepareRequest.addPrepareData("skuName", MobiFitnessApplication.getInstance()
                                                                           .getString(R.string.replenish_prepare_name));
            prepareRequest.addPrepareData("skuSum", "" + (int) amount);
            prepareRequest.addPrepareData("externalId", sku.getExternalId());
        }
        else
        {
            if(sku.getRelatedDepositId() != null)
            {
                prepareRequest.addPrepareData("deposit_id", sku.getRelatedDepositId());
            }
            // An ordinary purchase is labelled with the SKU's own title.
            prepareRequest.addPrepareData("skuName", sku.getTitle());
            prepareRequest.addPrepareData("skuSum", "" + (int) amount);
            prepareRequest.addPrepareData("externalId", sku.getExternalId());
        }

        return prepareRequest;
    }


    /**
     * Shows the payment dialog through the activity's support fragment manager, tagged with the
     * dialog class's simple name; the callback receives the payment result.
     */
    public void createPaymoDialog(PurchaseDetails parameters, FragmentActivity activity,
                                  PaymoFragmentDialog.ResultCallbackDelegate callback) throws Exception
    {
        PaymoFragmentDialog dialog = PaymoFragmentDialog.newInstance(parameters, callback);
        dialog.show(activity.getSupportFragmentManager(), dialog.getClass()
                                                                .getSimpleName());
    }


    /**
     * Converts every entry of the server result into an ActiveService.
     */
    public Observable<List<ActiveService>> getAllServices()
    {
        return ServerApi.getInstance()
                        .getAllActiveServices()
                        .map(response -> Stream.of(response.result)
                                               .map(ActiveService::new)
                                               .collect(Collectors.toList()))
                        .onErrorResumeNext(Observable::error)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread());
    }


    /**
     * A null or empty server result becomes an empty list, so subscribers always receive a list.
     * The dates, limit and club id are forwarded unchanged.
     */
    public Observable<List<VisitHistoryRecord>> getVisitHistory(String startDate, String endDate, int limit, long clubIs)
    {
        return ServerApi.getInstance()
                        .getVisitHistory(startDate, endDate, limit, clubIs)
                        .map(response ->
                             {
                                 if(response.result != null && !response.result.isEmpty())
                                 {
                                     return Stream.of(response.result)
                                                  .map(VisitHistoryRecord::new)
                                                  .collect(Collectors.toList());
                                 }
                                 else
                                 {
                                     return new ArrayList<VisitHistoryRecord>(0);
                                 }
                             })
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread());
    }


    /**
     * Same handling as getVisitHistory, but the records are built as GuestVisit objects.
     */
    public Observable<List<GuestVisit>> getGuestVisitHistory(String startDate, String endDate, int limit, long clubIs)
    {
        return ServerApi.getInstance()
                        .getGuestVisitHistory(startDate, endDate, limit, clubIs)
                        .map(response ->
                             {
                                 if(response.result != null && !response.result.isEmpty())
                                 {
                                     return Stream.of(response.result)
                                                  .map(GuestVisit::new)
                                                  .collect(Collectors.toList());
                                 }
                                 else
                                 {
                                     return new ArrayList<GuestVisit>(0);
                                 }
                             })
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread());
    }


    /**
     * Wraps the single service kit returned by the server in a ServiceKit.
     */
    public Observable<ServiceKit> getActiveServiceById(String serviceId)
    {
        return ServerApi.getInstance()
                        .getActiveServiceDetails(serviceId)
                        .map(r -> new ServiceKit(r.result))
                        .onErrorResumeNext(Observable::error)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread());
    }


    /**
     * Passes the server's Boolean through unchanged; only the thread handling is added.
     */
    public Observable<Boolean> freezeServiceKit(String serviceKitId, String freezeReason)
    {
        return ServerApi.getInstance()
                        .freeze(serviceKitId, freezeReason)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread());
    }


    /**
     * Same threading as freezeServiceKit, for lifting a freeze.
     */
    public Observable<Boolean> cancelFreeze(String serviceKitId)
    {
        return ServerApi.getInstance()
                        .cancelFreeze(serviceKitId)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread());
    }


    /**
     * Same threading as freezeServiceKit, for activating a kit.
     */
    public Observable<Boolean> activate(String serviceKitId)
    {
        return ServerApi.getInstance()
                        .activate(serviceKitId)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread());
    }


    /**
     * retryWhen sits before map, so a failure resubscribes only the debitForSku call.
     * RetryWithDelay receives repeatCount and 5000 and decides how often to retry and how long to
     * wait.
     */
    private Observable<DebitResult> debitSku(String skuId, long clubId, int repeatCount)
    {
        return ServerApi.getInstance()
                        .debitForSku(skuId, clubId)
                        .retryWhen(new RetryWithDelay(repeatCount, 5000))
                        .map(r -> new DebitResult(r.result))
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread());
    }


    /**
     * Uses REPEAT_COUNT (5) as the retry count given to RetryWithDelay.
     */
    public Observable<DebitResult> debitSkuForPeriod(String skuId, long clubId)
    {
        return debitSku(skuId, clubId, REPEAT_COUNT);
    }


    /**
     * Passes 0 as the retry count to RetryWithDelay.
     */
    public Observable<DebitResult> debitSku(String skuId, long clubId)
    {
        return debitSku(skuId, clubId, 0);
    }

}
