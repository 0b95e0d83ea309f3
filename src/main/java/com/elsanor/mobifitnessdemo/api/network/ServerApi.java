/*
 * Wraps the fitness server's REST endpoints as RxJava observables that make blocking OkHttp calls
 * when subscribed. Each public method builds a Request.Builder and wraps it in an AppRequest
 * tagged with a RequestType. It passes that to requestData, which parses the body with Gson into a
 * ServerResponse, or to booleanRequest, which only reports success. Both go through makeRequest,
 * which adds common headers, attaches the stored bearer token and, on an unauthorized error,
 * fetches a new token and retries. GET responses store their ETag in the database under a
 * per-request key, so later calls send If-None-Match and a 304 becomes an unchanged-resource
 * response without parsing.
 */
package com.elsanor.mobifitnessdemo.api.network;

import android.content.Context;

import com.google.android.gms.analytics.HitBuilders;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.elsanor.mobifitnessdemo.R;
import com.elsanor.mobifitnessdemo.api.ApiErrorType;
import com.elsanor.mobifitnessdemo.api.ApiException;
import com.elsanor.mobifitnessdemo.api.models.AccountDepositJson;
import com.elsanor.mobifitnessdemo.api.models.ActiveServiceJson;
import com.elsanor.mobifitnessdemo.api.models.DebitResultJson;
import com.elsanor.mobifitnessdemo.api.models.DebtDetailsJson;
import com.elsanor.mobifitnessdemo.api.models.DebtOverviewJson;
import com.elsanor.mobifitnessdemo.api.models.DepositHistoryItemJson;
import com.elsanor.mobifitnessdemo.api.models.GuestVisitJson;
import com.elsanor.mobifitnessdemo.api.models.ImageUploadResultJson;
import com.elsanor.mobifitnessdemo.api.models.NomenclatureTypeJson;
import com.elsanor.mobifitnessdemo.api.models.OrderItemJson;
import com.elsanor.mobifitnessdemo.api.models.PurchaseDetailsJson;
import com.elsanor.mobifitnessdemo.api.models.SlotServiceJson;
import com.elsanor.mobifitnessdemo.api.models.settings.AccountSettingsJson;
import com.elsanor.mobifitnessdemo.api.models.settings.FranchiseSettingsJson;
import com.elsanor.mobifitnessdemo.api.models.settings.PrizeJson;
import com.elsanor.mobifitnessdemo.api.network.json.AccountRecoveryJson;
import com.elsanor.mobifitnessdemo.api.network.json.AccountRecoveryResponse;
import com.elsanor.mobifitnessdemo.api.network.json.AccountUpdateJson;
import com.elsanor.mobifitnessdemo.api.network.json.ActiveServiceDetailsJson;
import com.elsanor.mobifitnessdemo.api.network.json.AddPointsJson;
import com.elsanor.mobifitnessdemo.api.network.json.AddToUserScheduleResponseJson;
import com.elsanor.mobifitnessdemo.api.network.json.AuthJson;
import com.elsanor.mobifitnessdemo.api.network.json.ChangePasswordJson;
import com.elsanor.mobifitnessdemo.api.network.json.ClubJson;
import com.elsanor.mobifitnessdemo.api.network.json.ConfirmSmsCodeJson;
import com.elsanor.mobifitnessdemo.api.network.json.ConfirmSmsResponse;
import com.elsanor.mobifitnessdemo.api.network.json.DebitJson;
import com.elsanor.mobifitnessdemo.api.network.json.ErrorArrayJson;
import com.elsanor.mobifitnessdemo.api.network.json.ErrorJson;
import com.elsanor.mobifitnessdemo.api.network.json.FreezeJson;
import com.elsanor.mobifitnessdemo.api.network.json.LocaleJson;
import com.elsanor.mobifitnessdemo.api.network.json.NewsJson;
import com.elsanor.mobifitnessdemo.api.network.json.NotificationJson;
import com.elsanor.mobifitnessdemo.api.network.json.PointsHistoryJson;
import com.elsanor.mobifitnessdemo.api.network.json.PointsInfoJson;
import com.elsanor.mobifitnessdemo.api.network.json.PurchaseRequest;
import com.elsanor.mobifitnessdemo.api.network.json.ReserveJson;
import com.elsanor.mobifitnessdemo.api.network.json.ReservePersonalTrainingJsonAttr;
import com.elsanor.mobifitnessdemo.api.network.json.ResetPasswordResponseJson;
import com.elsanor.mobifitnessdemo.api.network.json.SalonBookingJson;
import com.elsanor.mobifitnessdemo.api.network.json.SalonRecordingJson;
import com.elsanor.mobifitnessdemo.api.network.json.SalonServicesGroupJson;
import com.elsanor.mobifitnessdemo.api.network.json.SalonStaffJson;
import com.elsanor.mobifitnessdemo.api.network.json.ScheduleItemJson;
import com.elsanor.mobifitnessdemo.api.network.json.ScheduleJson;
import com.elsanor.mobifitnessdemo.api.network.json.SlotDateJson;
import com.elsanor.mobifitnessdemo.api.network.json.SlotTimesJson;
import com.elsanor.mobifitnessdemo.api.network.json.TrainerJson;
import com.elsanor.mobifitnessdemo.api.network.json.VideoJson;
import com.elsanor.mobifitnessdemo.api.network.json.VisitHistoryJson;
import com.elsanor.mobifitnessdemo.application.Config;
import com.elsanor.mobifitnessdemo.application.MobiFitnessApplication;
import com.elsanor.mobifitnessdemo.database.DatabaseHelper;
import com.elsanor.mobifitnessdemo.database.Etag;
import com.elsanor.mobifitnessdemo.database.ScheduleItem;
import com.elsanor.mobifitnessdemo.utils.AnalyticsUtils;
import com.elsanor.mobifitnessdemo.utils.DatabaseUtils;
import com.elsanor.mobifitnessdemo.utils.LogHelper;
import com.elsanor.mobifitnessdemo.utils.Prefs;
import com.elsanor.mobifitnessdemo.utils.TimeUtils;
import com.elsanor.mobifitnessdemo.utils.Utils;
import com.j256.ormlite.stmt.DeleteBuilder;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.net.URLEncoder;
import java.sql.SQLException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import okio.Buffer;

import org.joda.time.DateTime;

import rx.Observable;
import rx.Subscriber;
import rx.functions.Action1;

/**
 * Shared holder of the HTTP client, base URLs, Gson and token-refresh state. The endpoint methods
 * only build local builders, so all state that outlives one call lives in these fields, in Prefs
 * and in the Etag table.
 */
public class ServerApi {
    private static final String TAG = LogHelper.getTag(ServerApi.class);
    /**
     * Media type for every JSON request body. addBasicHeader also sends the same string as an
     * explicit Content-Type header on every request, whether or not it has a body.
     */
    private static final MediaType MEDIA_TYPE_JSON = MediaType.parse("application/json; charset=utf-8");

    private static final String HEADER_CONTENT_TYPE = "Content-Type";
    private static final String HEADER_USER_AGENT = "User-Agent";
    private static final String HEADER_ETAG = "ETag";
    private static final String HEADER_IF_NONE_MATCH = "If-None-Match";
    private static final String HEADER_AUTHORIZATION = "Authorization";
    private static final String HEADER_CUSTOM_DATA = "X-customData";
    private static final String HEADER_TESTING_MODE = "X-Mobifitness-testmode";
    private static final String CUSTOM_DATA_EXTERNAL_CLIENT_ID = "externalClientId";
    /**
     * Any status at or above this counts as failure: makeSingleRequest throws, and
     * RequestListenerWrapper calls onError instead of onSuccess. 3xx codes such as 304 therefore
     * count as success.
     */
    private static final int MIN_RESPONSE_FAIL_CODE = 400;
    private static final boolean LOG_HEADERS = true;
    private static final boolean LOG_LARGE_BODY = true;
    /**
     * Both timeouts are applied in seconds in getClient. A timed-out call surfaces as an
     * IOException and so becomes UNKNOWN_ERROR in makeSingleRequest.
     */
    private static final long CONNECTION_TIMEOUT = 30;
    private static final long READ_TIMEOUT = 30;
    /**
     * Serialises token refreshes in makeAuthorizationRequest, so threads that get 401 at the same
     * moment refresh one at a time instead of in parallel.
     */
    private final Object mAuthRequestLock = new Object();
    private OkHttpClient mClient;
    /**
     * Wall-clock time of the last successful token refresh, read and written only while holding
     * mAuthRequestLock. A caller that began waiting before this moment reuses that refresh instead
     * of requesting again.
     */
    private long mLastAuthRequestTime;

    /**
     * Meaning of HTTP 423 per request type, consulted in getErrorType. Only LOGIN has an entry, so
     * a 423 from any other request falls through to UNKNOWN_ERROR.
     */
    private static final Map<RequestType, ApiErrorType> ERROR_423 = new HashMap<>();
    static {
        ERROR_423.put(RequestType.LOGIN, ApiErrorType.CARD_IS_BLOCKED);
    }

    private static ServerApi sInstance;
    private final String mApiHost;
    private final String mFranchiseCode;
    /**
     * Prefix for every makeUrl result, made by joining the scheme, host and path string resources
     * with nothing added between them, so any slashes must already be in those resources.
     */
    private final String mApiUrl;
    /**
     * Default Gson used for most request bodies and all response parsing. Unlike the
     * serializeNulls instances built in some methods, it leaves null fields out when serialising
     * objects.
     */
    private final Gson mGson;

    /**
     * Reads configuration through the application object, so MobiFitnessApplication must already
     * be initialised when the first instance is created.
     */
    public ServerApi() {
        Context appContext = MobiFitnessApplication.getInstance().getApplicationContext();
        mApiHost = appContext.getString(R.string.api_host);
        mFranchiseCode = appContext.getString(R.string.franchise);
        mApiUrl = appContext.getString(R.string.api_scheme) + appContext.getString(R.string.api_host) + appContext.getString(R.string.api_path);
        mGson = new Gson();
    }

    /**
     * Synchronised lazy creation, so two threads calling it at once still share one instance, and
     * with it one OkHttpClient and one refresh lock.
     */
    public static synchronized ServerApi getInstance() {
        if (sInstance == null) sInstance = new ServerApi();
        return sInstance;
    }

    /**
     * The club id only shapes the URL. The ETag is stored under the plain key NEWS, so fetches for
     * different clubs read and overwrite the same stored ETag.
     */
    public Observable<ServerResponse<List<NewsJson>>> getNews(long clubId) {
        Request.Builder builder = new Request.Builder()
                .url(makeUrl(R.string.url_get_news, clubId));
        return requestData(new AppRequest(builder, RequestType.NEWS), new TypeToken<List<NewsJson>>() {}.getType());
    }

    /**
     * Uses the TRAINERS request type, and therefore the same ETag key, as getTrainersForClub.
     */
    public Observable<ServerResponse<List<TrainerJson>>> getAllTrainers() {
        Request.Builder builder = new Request.Builder()
                .url(makeUrl(R.string.url_get_all_trainers));
        return requestData(new AppRequest(builder, RequestType.TRAINERS), new TypeToken<List<TrainerJson>>() {}.getType());
    }

    /**
     * makeUrl formats the club id into the URL resource. The anonymous TypeToken subclass keeps
     * the List element type at runtime, so Gson builds NomenclatureTypeJson objects rather than
     * generic maps.
     */
    public Observable<ServerResponse<List<NomenclatureTypeJson>>> getNomenclatureTypes(long clubId) {
        Request.Builder builder = new Request.Builder()
                .url(makeUrl(R.string.url_get_nomenclature_types_for_club, clubId));
        return requestData(new AppRequest(builder, RequestType.NOMENCLATURE_TYPES),
                           new TypeToken<List<NomenclatureTypeJson>>() {}.getType());
    }

    /**
     * A separate serializeNulls Gson is built so that null fields of FreezeJson are sent as
     * explicit JSON nulls instead of being dropped, as mGson would do.
     */
    public Observable<Boolean> freeze(String serviceId, String comment) {
        Gson gson = new GsonBuilder().serializeNulls().create();
        Request.Builder builder = new Request.Builder()
                .url(makeUrl(R.string.url_freeze, serviceId))
                .post(RequestBody.create(MEDIA_TYPE_JSON, gson.toJson(new FreezeJson(comment))));
        return booleanRequest(new AppRequest(builder, RequestType.FREEZE));
    }

    /**
     * Same URL resource as freeze, but sent as DELETE. Being a non-GET, it never sends or stores
     * an ETag.
     */
    public Observable<Boolean> cancelFreeze(String serviceId) {
        Request.Builder builder = new Request.Builder()
                .url(makeUrl(R.string.url_freeze, serviceId)).delete();
        return booleanRequest(new AppRequest(builder, RequestType.CANCEL_FREEZE));
    }

    /**
     * OkHttp requires a body for POST, so an empty JSON-typed body is sent. Only the absence of an
     * error status is reported to the subscriber.
     */
    public Observable<Boolean> activate(String serviceId) {
        Request.Builder builder = new Request.Builder()
                .url(makeUrl(R.string.url_activate, serviceId)).post(RequestBody.create(MEDIA_TYPE_JSON, ""));
        return booleanRequest(new AppRequest(builder, RequestType.ACTIVATE));
    }

    /**
     * The two reserve overloads post to the same endpoint and differ only in whether ReserveJson
     * is given an activity id. Both use serializeNulls, so null fields go out as explicit nulls.
     */
    public Observable<Boolean> reserve(ScheduleItem item, String activityId) {
        Gson gson = new GsonBuilder().serializeNulls().create();
        Request.Builder builder = new Request.Builder()
                .url(makeUrl(R.string.url_post_account_reserve))
                .post(RequestBody.create(MEDIA_TYPE_JSON, gson.toJson(new ReserveJson(item, activityId))));
        return booleanRequest(new AppRequest(builder, RequestType.RESERVE));
    }

    /**
     * Only informs the server. The pref_locale value that makeAuthorizationRequest puts into the
     * token URL is not changed here.
     */
    public Observable<Boolean> changeLocale(String code) {
        Gson gson = new GsonBuilder().serializeNulls().create();
        Request.Builder builder = new Request.Builder()
                .url(makeUrl(R.string.url_change_locale))
                .put(RequestBody.create(MEDIA_TYPE_JSON, gson.toJson(new LocaleJson(code))));
        return booleanRequest(new AppRequest(builder, RequestType.CHANGE_LOCALE));
    }

    /**
     * Variant without an activity id. Both overloads report under RESERVE, so ERROR_423 and the
     * error mapping treat them alike.
     */
    public Observable<Boolean> reserve(ScheduleItem item) {
        Gson gson = new GsonBuilder().serializeNulls().create();
        Request.Builder builder = new Request.Builder()
                .url(makeUrl(R.string.url_post_account_reserve))
                .post(RequestBody.create(MEDIA_TYPE_JSON, gson.toJson(new ReserveJson(item))));
        return booleanRequest(new AppRequest(builder, RequestType.RESERVE));
    }

    /**
     * The reservation is identified in the URL by item id, real start time and club id. Spaces in
     * the server date-time become '+' first, and encodeParam then turns each '+' into %2B and ':'
     * into %3A. So "A B" reaches the server as "A%2BB".
     */
    public Observable<Boolean> cancelReserve(ScheduleItem item) {
        Request.Builder builder = new Request.Builder()
                .url(makeUrl(R.string.url_delete_account_cancel_reserve, item.getId(),
                        encodeParam(TimeUtils.toServerDateTime(item.getRealDateAccountingForChange()).replace(" ", "+")), item.getClub().getId() + ""))
                .delete();
        return booleanRequest(new AppRequest(builder, RequestType.CANCEL_RESERVE));
    }

    /**
     * The ETag key is ACCOUNT_ACTIVE_SERVICES without the activity id, the same key
     * getAllActiveServices uses.
     */
    public Observable<ServerResponse<List<ActiveServiceJson>>> getActiveServicesForActivity(String activityId) {
        Request.Builder builder = new Request.Builder()
                .url(makeUrl(R.string.url_get_account_services, activityId));
        return requestData(new AppRequest(builder, RequestType.ACCOUNT_ACTIVE_SERVICES),
                           new TypeToken<List<ActiveServiceJson>>() {}.getType());
    }

    public Observable<ServerResponse<List<ActiveServiceJson>>> getAllActiveServices() {
        Request.Builder builder = new Request.Builder()
                .url(makeUrl(R.string.url_get_account_services_all));
        return requestData(new AppRequest(builder, RequestType.ACCOUNT_ACTIVE_SERVICES),
                           new TypeToken<List<ActiveServiceJson>>() {}.getType());
    }
    /**
     * Club id and activity id fill the URL resource in that order. The request type spelling
     * CLUB_NOMNCLATURE is also the stored ETag key prefix, so it must stay as is.
     */
    public Observable<ServerResponse<List<NomenclatureTypeJson>>> getNomenclatureTypesForActivity(long clubId, String activityId) {
        Request.Builder builder = new Request.Builder()
                .url(makeUrl(R.string.url_get_club_nomenclature, clubId, activityId));
        return requestData(new AppRequest(builder, RequestType.CLUB_NOMNCLATURE),
                           new TypeToken<List<NomenclatureTypeJson>>() {}.getType());
    }

    /**
     * Posts the purchase request serialised by mGson. As a POST it never sends If-None-Match, so a
     * normal reply is always parsed as fresh data.
     */
    public Observable<ServerResponse<PurchaseDetailsJson>> getPurchaseDetails(long clubId, String id, PurchaseRequest request) {
        Request.Builder builder = new Request.Builder()
                .url(makeUrl(R.string.url_get_purchase_details, clubId, id))
                .post(RequestBody.create(MEDIA_TYPE_JSON, mGson.toJson(request)));
        return requestData(new AppRequest(builder, RequestType.PURCHASE_INFO),
                           new TypeToken<PurchaseDetailsJson>() {}.getType());
    }

    public Observable<ServerResponse<ActiveServiceDetailsJson>> getActiveServiceDetails(String id) {
        Request.Builder builder = new Request.Builder()
                .url(makeUrl(R.string.url_get_active_details, id));
        return requestData(new AppRequest(builder, RequestType.SERVICE_INFO),
                           new TypeToken<ActiveServiceDetailsJson>() {}.getType());
    }

    /**
     * Wraps a single BUY order item for the SKU in a DebitJson. The club id is turned into a
     * string before makeUrl formats it into the URL.
     */
    public Observable<ServerResponse<DebitResultJson>> debitForSku(String sku, long clubId) {
        Request.Builder builder = new Request.Builder()
                .url(makeUrl(R.string.url_account_debit, String.valueOf(clubId)))
                .post(RequestBody.create(MEDIA_TYPE_JSON, mGson.toJson(new DebitJson(new OrderItemJson[] {
                        new OrderItemJson(OrderItemJson.OrderType.BUY, sku)}))));
        return requestData(new AppRequest(builder, RequestType.DEBIT),
                           new TypeToken<DebitResultJson>() {}.getType());
    }

    /**
     * Builds one PAY item per debt id, in the same order as the array. An empty array posts an
     * order with no items.
     */
    public Observable<ServerResponse<DebitResultJson>> debitForDebts(String[] debtIds, long clubId) {
        OrderItemJson[] orderItems = new OrderItemJson[debtIds.length];
        for (int i = 0; i < debtIds.length; i++) {
            orderItems[i] = new OrderItemJson(OrderItemJson.OrderType.PAY, debtIds[i]);
        }
        Request.Builder builder = new Request.Builder()
                .url(makeUrl(R.string.url_account_debit, String.valueOf(clubId)))
                .post(RequestBody.create(MEDIA_TYPE_JSON, mGson.toJson(new DebitJson(orderItems))));
        return requestData(new AppRequest(builder, RequestType.DEBIT),
                           new TypeToken<DebitResultJson>() {}.getType());
    }

    /**
     * All three debit variants post to the same URL under DEBIT. This one sends a caller-built
     * order unchanged.
     */
    public Observable<ServerResponse<DebitResultJson>> debit(DebitJson order, long clubId) {
        Request.Builder builder = new Request.Builder()
                .url(makeUrl(R.string.url_account_debit, String.valueOf(clubId)))
                .post(RequestBody.create(MEDIA_TYPE_JSON, mGson.toJson(order)));
        return requestData(new AppRequest(builder, RequestType.DEBIT),
                           new TypeToken<DebitResultJson>() {}.getType());
    }

    /**
     * Plain GET whose ETag is stored under DEBT. While the server answers 304, subscribers get the
     * unchanged response with no data.
     */
    public Observable<ServerResponse<DebtOverviewJson>> getDebtSize() {
        Request.Builder builder = new Request.Builder()
                .url(makeUrl(R.string.url_account_debt));
        return requestData(new AppRequest(builder, RequestType.DEBT),
                           new TypeToken<DebtOverviewJson>() {}.getType());
    }

    /**
     * Separate request type DEBT_LIST, so the list and the overview from getDebtSize each keep
     * their own ETag.
     */
    public Observable<ServerResponse<List<DebtDetailsJson>>> getDebtDetailsList() {
        Request.Builder builder = new Request.Builder()
                .url(makeUrl(R.string.url_account_debt_list));
        return requestData(new AppRequest(builder, RequestType.DEBT_LIST),
                           new TypeToken<List<DebtDetailsJson>>() {}.getType());
    }

    /**
     * The club id only shapes the URL. The ETag key is TRAINERS, shared with getAllTrainers.
     */
    public Observable<ServerResponse<List<TrainerJson>>> getTrainersForClub(long clubId) {
        Request.Builder builder = new Request.Builder()
                .url(makeUrl(R.string.url_get_trainers_for_club, clubId));
        return requestData(new AppRequest(builder, RequestType.TRAINERS), new TypeToken<List<TrainerJson>>() {}.getType());
    }

    /**
     * The club list's ETag is stored under CLUBS. After a token refresh clears all ETags, the next
     * call receives a full list again.
     */
    public Observable<ServerResponse<List<ClubJson>>> getClubs() {
        Request.Builder builder = new Request.Builder()
                .url(makeUrl(R.string.url_get_clubs));
        return requestData(new AppRequest(builder, RequestType.CLUBS), new TypeToken<List<ClubJson>>() {}.getType());
    }

    public Observable<ServerResponse<ClubJson>> getClubById(long clubId) {
        Request.Builder builder = new Request.Builder()
                .url(makeUrl(R.string.url_get_club, clubId));
        return requestData(new AppRequest(builder, RequestType.CLUB), new TypeToken<ClubJson>() {}.getType());
    }

    public Observable<ServerResponse<List<PrizeJson>>> getClubPrizes(long clubId) {
        Request.Builder builder = new Request.Builder()
                .url(makeUrl(R.string.url_get_club_prizes, clubId));
        return requestData(new AppRequest(builder, RequestType.PRIZES), new TypeToken<List<PrizeJson>>() {}.getType());
    }

    /**
     * Built with getHttpBuilder rather than a URL resource, so optional filters can be added as
     * query parameters. serviceId is dropped when null or empty, and timestamp is dropped when
     * null. page and count are always sent. All pages and filters share the VISITY_HISTORY ETag
     * key.
     */
    public Observable<ServerResponse<List<VisitHistoryJson>>> getVisitHistory(String serviceId, String dateTime, int page, long count) {
        HttpUrl.Builder builder = getHttpBuilder()
                .addPathSegment("account")
                .addPathSegment("visits")
                .addPathSegment("history.json");

        if (serviceId != null && !serviceId.equals("")) {
            builder.addQueryParameter("serviceId", serviceId);
        }
        if (dateTime != null) {
            builder.addQueryParameter("timestamp", dateTime);
        }
        builder.addQueryParameter("page", String.valueOf(page));
        builder.addQueryParameter("count", String.valueOf(count));


        Request.Builder requestBuilder = new Request.Builder().url(builder.build());

        return requestData(new AppRequest(requestBuilder, RequestType.VISITY_HISTORY),
                new TypeToken<List<VisitHistoryJson>>() {}.getType());
    }

    /**
     * Same query rules as getVisitHistory, but against history-guest.json and under its own
     * request type, so it has its own ETag key.
     */
    public Observable<ServerResponse<List<GuestVisitJson>>> getGuestVisitHistory(String serviceId, String dateTime, int page, long count) {
        HttpUrl.Builder builder = getHttpBuilder()
                .addPathSegment("account")
                .addPathSegment("visits")
                .addPathSegment("history-guest.json");

        if (serviceId != null && !serviceId.equals("")) {
            builder.addQueryParameter("serviceId", serviceId);
        }
        if (dateTime != null) {
            builder.addQueryParameter("timestamp", dateTime);
        }
        builder.addQueryParameter("page", String.valueOf(page));
        builder.addQueryParameter("count", String.valueOf(count));


        Request.Builder requestBuilder = new Request.Builder().url(builder.build());

        return requestData(new AppRequest(requestBuilder, RequestType.GUEST_VISITY_HISTORY),
                new TypeToken<List<GuestVisitJson>>() {}.getType());
    }

    /**
     * A positive id sets the default club with a PUT of {"id": clubId}. Zero or a negative id
     * clears it instead, with a DELETE to a different URL. Both report under CHANGE_DEFAULT_CLUB.
     */
    public Observable<Boolean> setDefaultClub(long clubId) {
        Request.Builder builder = new Request.Builder();
        if (clubId > 0) {
            JsonObject json = new JsonObject();
            json.addProperty("id", clubId);
            builder.url(makeUrl(R.string.url_change_default_club))
                    .put(RequestBody.create(MEDIA_TYPE_JSON, mGson.toJson(json)));
        } else {
            builder.url(makeUrl(R.string.url_delete_default_club)).delete();
        }
        return booleanRequest(new AppRequest(builder, RequestType.CHANGE_DEFAULT_CLUB));
    }

    /**
     * Sends the credentials under the field names login and password. The call still goes through
     * makeRequest, so an app access token must exist or be fetched first. A 423 reply maps to
     * CARD_IS_BLOCKED through ERROR_423.
     */
    public Observable<Boolean> login(String mobile, String password) {
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("login", mobile);
        jsonObject.addProperty("password", password);
        Request.Builder builder = new Request.Builder()
                .url(makeUrl(R.string.url_login))
                .post(RequestBody.create(MEDIA_TYPE_JSON, mGson.toJson(jsonObject)));
        return booleanRequest(new AppRequest(builder, RequestType.LOGIN));
    }

    /**
     * Same flow as login, but the identifier goes in a card field and is sent to a different URL.
     * Sharing RequestType.LOGIN gives it the same 423 handling.
     */
    public Observable<Boolean> oldLogin(String login, String password) {
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("card", login);
        jsonObject.addProperty("password", password);
        Request.Builder builder = new Request.Builder()
                .url(makeUrl(R.string.url_card))
                .post(RequestBody.create(MEDIA_TYPE_JSON, mGson.toJson(jsonObject)));
        return booleanRequest(new AppRequest(builder, RequestType.LOGIN));
    }

    /**
     * Empty-body POST, like activate. Any status below 400 counts as success, and the body is
     * ignored.
     */
    public Observable<Boolean> logout() {
        Request.Builder builder = new Request.Builder()
                .url(makeUrl(R.string.url_logout))
                .post(RequestBody.create(MEDIA_TYPE_JSON, ""));
        return booleanRequest(new AppRequest(builder, RequestType.LOGOUT));
    }

    /**
     * GET whose ETag is stored under ACCOUNT_SETTINGS. A 304 yields the unchanged response, so
     * callers must keep their own earlier copy.
     */
    public Observable<ServerResponse<AccountSettingsJson>> getAccountSettings() {
        Request.Builder builder = new Request.Builder()
                .url(makeUrl(R.string.url_get_account_settings));
        return requestData(new AppRequest(builder, RequestType.ACCOUNT_SETTINGS), new TypeToken<AccountSettingsJson>() {}.getType());
    }

    /**
     * Fetched with the normal app token. The franchise code itself is used only in
     * makeAuthorizationRequest's token URL.
     */
    public Observable<ServerResponse<FranchiseSettingsJson>> getFranchiseSettings() {
        Request.Builder builder = new Request.Builder()
                .url(makeUrl(R.string.url_get_franchise_settings));
        return requestData(new AppRequest(builder, RequestType.FRANCHISE_SETTINGS), new TypeToken<FranchiseSettingsJson>() {}.getType());
    }

    /**
     * Parameterless GET, parsed into the same response model that recoverAccount returns.
     */
    public Observable<ServerResponse<AccountRecoveryResponse>> verifyAccount() {
        Request.Builder builder = new Request.Builder()
                .url(makeUrl(R.string.url_get_account_ext_verify));
        return requestData(new AppRequest(builder, RequestType.ACCOUNT_VERIFY), new TypeToken<AccountRecoveryResponse>() {}.getType());
    }

    /**
     * updateAccount and registerAccount send the same model to different URLs and only report
     * success or an ApiException.
     */
    public Observable<Boolean> updateAccount(AccountUpdateJson accountUpdateJson) {
        Request.Builder builder = new Request.Builder()
                .url(makeUrl(R.string.url_post_account_update))
                .post(RequestBody.create(MEDIA_TYPE_JSON, mGson.toJson(accountUpdateJson)));
        return booleanRequest(new AppRequest(builder, RequestType.ACCOUNT_UPDATE));
    }

    public Observable<Boolean> registerAccount(AccountUpdateJson accountUpdateJson) {
        Request.Builder builder = new Request.Builder()
                .url(makeUrl(R.string.url_post_account_register))
                .post(RequestBody.create(MEDIA_TYPE_JSON, mGson.toJson(accountUpdateJson)));
        return booleanRequest(new AppRequest(builder, RequestType.ACCOUNT_REGISTER));
    }

    /**
     * Posts the recovery model and parses the reply. resetPassword uses the same URL resource with
     * a different body and model.
     */
    public Observable<ServerResponse<AccountRecoveryResponse>> recoverAccount(AccountRecoveryJson accountRecoveryJson) {
        Request.Builder builder = new Request.Builder()
                .url(makeUrl(R.string.url_post_account_recovery))
                .post(RequestBody.create(MEDIA_TYPE_JSON, mGson.toJson(accountRecoveryJson)));
        return requestData(new AppRequest(builder, RequestType.ACCOUNT_RECOVERY), new TypeToken<AccountRecoveryResponse>() {}.getType());
    }

    /**
     * Posts the SMS confirmation and parses the reply into ConfirmSmsResponse. As a POST it always
     * gets a fresh body.
     */
    public Observable<ServerResponse<ConfirmSmsResponse>> confirmSms(ConfirmSmsCodeJson confirmSmsCodeJson) {
        Request.Builder builder = new Request.Builder()
                .url(makeUrl(R.string.url_post_account_confirm_sms))
                .post(RequestBody.create(MEDIA_TYPE_JSON, mGson.toJson(confirmSmsCodeJson)));
        return requestData(new AppRequest(builder, RequestType.ACCOUNT_CONFIRM_SMS), new TypeToken<ConfirmSmsResponse>() {}.getType());
    }

    /**
     * Builds ChangePasswordJson from the three strings as given. Nothing here compares newPassword
     * with confirmNewPassword.
     */
    public Observable<Boolean> changePassword(String oldPassword, String newPassword, String confirmNewPassword) {
        Request.Builder builder = new Request.Builder()
                .url(makeUrl(R.string.url_post_account_change_pass))
                .post(RequestBody.create(MEDIA_TYPE_JSON, mGson.toJson(new ChangePasswordJson(oldPassword, newPassword, confirmNewPassword))));
        return booleanRequest(new AppRequest(builder, RequestType.ACCOUNT_CHANGE_PASS));
    }

    /**
     * The ETag key is SCHEDULE plus "_club_year_week", so each club and week keeps its own ETag;
     * club 5, week 10 of year Y is stored as SCHEDULE_5_Y_10. After each emitted response, changed
     * or unchanged, older week keys are deleted by removeOldScheduleRequestEtags.
     */
    public Observable<ServerResponse<ScheduleJson>> getSchedule(long clubId, int year, int weekOfYear) {
        LogHelper.d("Schedule", "getScheduleApiStart " + System.currentTimeMillis());
        Request.Builder builder = new Request.Builder()
                .url(makeUrl(R.string.url_get_schedule, clubId, year, weekOfYear));
        // The explicit type argument is needed because doOnNext is chained onto the call, which
        // stops T from being inferred from the return type.
        return this.<ScheduleJson>requestData(new AppRequest(builder, RequestType.SCHEDULE, "_" + clubId + "_" + year + "_" + weekOfYear),
                new TypeToken<ScheduleJson>() {}.getType(), new RequestListener() {
                    // Set in onStarted and read in onSuccess. dispatchEnd runs right after execute
                    // returns, so the measured span ends when headers arrive, before ReadResponse
                    // reads the body.
                    long startTime;

                    @Override public void onStarted() {
                        LogHelper.d("Schedule", "getMainSchedule onStarted" + startTime);
                        startTime = System.currentTimeMillis();
                    }

                    @Override public void onSuccess(int responseCode) {
                        // Only codes below 300 are timed, so a 304, which carries no schedule, is
                        // not reported to analytics.
                        if (responseCode < 300) {
                            long timeSpentInMillis = System.currentTimeMillis() - startTime;
                            String label = TimeUtils.formatEvent("get from server: time",
                                    Arrays.asList(500L, 1000L, 5000L), timeSpentInMillis);
                            LogHelper.d("Schedule", "getMainSchedule loaded " + timeSpentInMillis);
                            AnalyticsUtils
                                    .getInstance()
                                    .send(new HitBuilders.EventBuilder()
                                            .setCategory("API")
                                            .setAction("Schedule")
                                            .setLabel(label)
                                            .build());
                        }
                    }

                    // Failed responses are neither timed nor reported.
                    @Override public void onError() {}
                })
                .doOnNext(x -> removeOldScheduleRequestEtags(RequestType.SCHEDULE, true, clubId, year, weekOfYear));
    }

    /**
     * Deletes stored schedule ETags for other weeks, one delete per week key, on the thread that
     * emitted the response. For weekOfYear 10, the first loop removes weeks 1 to 7 of this year
     * and keeps 8, 9 and 10. The second loop removes weeks 1 to 54 of the previous year.
     */
    private void removeOldScheduleRequestEtags(RequestType requestType, boolean hasClubPrefix, long clubId, int year, int weekOfYear) {
        // drops etags of earlier weeks of this year and of weeks of the previous year
        for (int i = 1; i < weekOfYear - 2; i++) {
            removeScheduleEtag(requestType, hasClubPrefix, clubId, year, i);
        }
        for (int i = 1; i < weekOfYear + 45; i++) {
            removeScheduleEtag(requestType, hasClubPrefix, clubId, year - 1, i);
        }
    }

    /**
     * Rebuilds the key exactly as the AppRequest suffix does: NAME_club_year_week with the club
     * prefix, NAME_year_week without it. A key that was never stored deletes zero rows silently.
     * SQL errors are logged and swallowed, so cleanup never fails the response.
     */
    private void removeScheduleEtag(RequestType requestType, boolean hasClubPrefix, long clubId, int year, int weekOfYear) {
        String name = requestType.name();
        if (hasClubPrefix) name = name + "_" + clubId;
        String etagRequest = name + "_" + year + "_" + weekOfYear;
        try {
            DeleteBuilder<Etag, String> deleteBuilder = DatabaseHelper.getInstance().getEtagDao().deleteBuilder();
            deleteBuilder.where().eq("request", etagRequest);
            boolean removed = deleteBuilder.delete() > 0;
            if (removed) LogHelper.i(TAG, "removed schedule etag for " + year + "  " + weekOfYear);
        } catch (SQLException e) {
            LogHelper.printStackTrace(e);
        }
    }

    /**
     * USER_SCHEDULE keys carry no club part, so the cleanup is called with hasClubPrefix false and
     * a club id of 0 that is never used.
     */
    public Observable<ServerResponse<ScheduleJson>> getUserSchedule(int year, int weekOfYear) {
        Request.Builder builder = new Request.Builder()
                .url(makeUrl(R.string.url_get_user_schedule, year, weekOfYear));
        return this.<ScheduleJson>requestData(new AppRequest(builder, RequestType.USER_SCHEDULE, "_" + year + "_" + weekOfYear),
                new TypeToken<ScheduleJson>() {}.getType())
                .doOnNext(new Action1<ServerResponse<ScheduleJson>>() {
                    @Override public void call(ServerResponse<ScheduleJson> scheduleJsonServerResponse) {
                        removeOldScheduleRequestEtags(RequestType.USER_SCHEDULE, false, 0, year, weekOfYear);
                    }
                });
    }

    /**
     * Posts {"scheduleId": id} and returns the parsed reply. The local-schedule ETag is left
     * alone.
     */
    public Observable<ServerResponse<AddToUserScheduleResponseJson>> addToUserSchedule(String id) {
        JsonObject content = new JsonObject();
        content.addProperty("scheduleId", id);
        Request.Builder builder = new Request.Builder()
                .url(makeUrl(R.string.url_add_to_user_schedule))
                .post(RequestBody.create(MEDIA_TYPE_JSON, mGson.toJson(content)));
        return requestData(new AppRequest(builder, RequestType.ADD_TO_USER_SCHEDULE),
                new TypeToken<AddToUserScheduleResponseJson>() {}.getType());
    }

    /**
     * The server id is formatted into the URL by makeUrl and removed with DELETE. Only success or
     * an ApiException is reported.
     */
    public Observable<Boolean> removeFromUserSchedule(Long serverId) {
        Request.Builder builder = new Request.Builder()
                .url(makeUrl(R.string.url_remove_from_user_schedule, serverId))
                .delete();
        return booleanRequest(new AppRequest(builder, RequestType.REMOVE_FROM_USER_SCHEDULE));
    }

    /**
     * Multipart form with one image part named after the file. OkHttp reads the file only when the
     * body is written, so it must still exist when the observable is subscribed.
     */
    public Observable<ServerResponse<ImageUploadResultJson>> uploadImage(File photo) {
        RequestBody requestBody = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("image", photo.getName(),
                        RequestBody.create(MediaType.parse("image/*"), photo))
                .build();
        Request.Builder builder = new Request.Builder()
                .url(makeUrl(R.string.url_upload_image))
                .post(requestBody);
        return requestData(new AppRequest(builder, RequestType.UPLOAD_IMAGE),
                new TypeToken<ImageUploadResultJson>() {}.getType());
    }

    /**
     * The body string is sent as the JSON payload with no serialisation here, so the caller
     * supplies ready JSON text.
     */
    public Observable<Boolean> sendForm(String formId, String body) {
        Request.Builder builder = new Request.Builder()
                .url(makeUrl(R.string.url_send_form, formId))
                .post(RequestBody.create(MEDIA_TYPE_JSON, body));
        return booleanRequest(new AppRequest(builder, RequestType.SEND_FORM));
    }

    /**
     * GET keyed POINTS_HISTORY. A 304 produces the unchanged response rather than an empty list.
     */
    public Observable<ServerResponse<List<PointsHistoryJson>>> getPointsHistory() {
        Request.Builder builder = new Request.Builder().url(makeUrl(R.string.url_get_points_history));
        return requestData(new AppRequest(builder, RequestType.POINTS_HISTORY),
                new TypeToken<List<PointsHistoryJson>>() {}.getType());
    }

    /**
     * GET keyed POINTS_INFO, with its own ETag separate from points history.
     */
    public Observable<ServerResponse<List<PointsInfoJson>>> getPointsInfo() {
        Request.Builder builder = new Request.Builder().url(makeUrl(R.string.url_get_points_info));
        return requestData(new AppRequest(builder, RequestType.POINTS_INFO),
                new TypeToken<List<PointsInfoJson>>() {}.getType());
    }

    /**
     * With an objectId the body is {"objectId": ...}. Without one an empty body is posted, because
     * POST needs one.
     */
    public Observable<ServerResponse<AddPointsJson>> addPoints(String eventId, String objectId) {
        Request.Builder builder = new Request.Builder().url(makeUrl(R.string.url_add_points, eventId));
        if (objectId != null) {
            JsonObject jsonObject = new JsonObject();
            jsonObject.addProperty("objectId", objectId);
            builder.post(RequestBody.create(MEDIA_TYPE_JSON, mGson.toJson(jsonObject)));
        } else {
            builder.post(RequestBody.create(MEDIA_TYPE_JSON, ""));
        }

        return requestData(new AppRequest(builder, RequestType.ADD_POINTS),
                new TypeToken<AddPointsJson>() {}.getType());
    }

    /**
     * Empty-body POST like activate, but the reply is parsed into AddPointsJson.
     */
    public Observable<ServerResponse<AddPointsJson>> sendWeightAchievement() {
        Request.Builder builder = new Request.Builder()
                .url(makeUrl(R.string.url_send_achievement))
                .post(RequestBody.create(MEDIA_TYPE_JSON, ""));
        return requestData(new AppRequest(builder, RequestType.SEND_ACHIEVEMENT),
                new TypeToken<AddPointsJson>() {}.getType());
    }


    /**
     * The status string is sent under the key id with a PUT.
     */
    public Observable<Boolean> setStatus(String status) {
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("id", status);

        Request.Builder builder = new Request.Builder()
                .url(makeUrl(R.string.url_set_status))
                .put(RequestBody.create(MEDIA_TYPE_JSON, mGson.toJson(jsonObject)));
        return booleanRequest(new AppRequest(builder, RequestType.SET_STATUS));
    }

    /**
     * The token is posted as {"token": ...}. Only success or an ApiException is reported.
     */
    public Observable<Boolean> sendGcmToken(String token) {
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("token", token);

        Request.Builder builder = new Request.Builder()
                .url(makeUrl(R.string.url_send_gcm_token))
                .post(RequestBody.create(MEDIA_TYPE_JSON, mGson.toJson(jsonObject)));
        return booleanRequest(new AppRequest(builder, RequestType.SEND_GCM_TOKEN));
    }

    /**
     * addProperty with an int writes the type as a JSON number, not a string.
     */
    public Observable<Boolean> setNotificationType(int type) {
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("type", type);

        Request.Builder builder = new Request.Builder()
                .url(makeUrl(R.string.url_set_notification_type))
                .put(RequestBody.create(MEDIA_TYPE_JSON, mGson.toJson(jsonObject)));
        return booleanRequest(new AppRequest(builder, RequestType.SET_NOTIFICATION_TYPE));
    }

    /**
     * GET keyed USER_NOTIFICATIONS, parsed into a list.
     */
    public Observable<ServerResponse<List<NotificationJson>>> getUserNotifications() {
        Request.Builder builder = new Request.Builder().url(makeUrl(R.string.url_get_user_notifications));
        return requestData(new AppRequest(builder, RequestType.USER_NOTIFICATIONS),
                new TypeToken<List<NotificationJson>>() {}.getType());
    }

    /**
     * The club id only shapes the URL. The ETag key VIDEOS is shared across clubs.
     */
    public Observable<ServerResponse<List<VideoJson>>> getVideos(long clubId) {
        Request.Builder builder = new Request.Builder()
                .url(makeUrl(R.string.url_get_videos, clubId));
        return requestData(new AppRequest(builder, RequestType.VIDEOS),
                new TypeToken<List<VideoJson>>() {}.getType());
    }

    /**
     * Same URL resource as recoverAccount, but the body holds only a phone field and the reply is
     * parsed into a different model under RESET_PASSWORD.
     */
    public Observable<ServerResponse<ResetPasswordResponseJson>> resetPassword(String phone) {
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("phone", phone);
        Request.Builder builder = new Request.Builder()
                .url(makeUrl(R.string.url_post_account_recovery))
                .post(RequestBody.create(MEDIA_TYPE_JSON, mGson.toJson(jsonObject)));
        return requestData(new AppRequest(builder, RequestType.RESET_PASSWORD),
                new TypeToken<ResetPasswordResponseJson>() {}.getType());
    }

    /**
     * The id is appended to SCHEDULE_ITEM with no separator, so item 42 gets the ETag key
     * SCHEDULE_ITEM42. The club id is passed into the URL as text.
     */
    public Observable<ServerResponse<ScheduleItemJson>> getScheduleItem(String id, long clubId) {
        Request.Builder builder = new Request.Builder()
                .url(makeUrl(R.string.url_get_schedule_item, id, String.valueOf(clubId)));
        return requestData(new AppRequest(builder, RequestType.SCHEDULE_ITEM, id),
                new TypeToken<ScheduleItemJson>() {}.getType());
    }

    /**
     * One list for the account. The per-deposit history is fetched separately by
     * getAccountDepositHistory under its own keys.
     */
    public Observable<ServerResponse<List<AccountDepositJson>>> getAccountDepositList() {
        Request.Builder builder = new Request.Builder().url(makeUrl(R.string.url_get_account_deposit));
        return requestData(new AppRequest(builder, RequestType.DEPOSIT),
                new TypeToken<List<AccountDepositJson>>() {}.getType());
    }

    /**
     * The deposit id becomes the last path segment with a .json suffix and is also the ETag
     * suffix, so each deposit keeps its own key. page and count are always sent; timestamp is sent
     * only when non-null.
     */
    public Observable<ServerResponse<List<DepositHistoryItemJson>>> getAccountDepositHistory(String depositId,
                                                                                             String dateTime,
                                                                                             int page,
                                                                                             long count) {
        HttpUrl.Builder httpBuilder = getHttpBuilder()
                .addPathSegment("account")
                .addPathSegment("deposit")
                .addPathSegment(String.format("%1$s.json", depositId));

        if (dateTime != null) {
            httpBuilder.addQueryParameter("timestamp", dateTime);
        }
        httpBuilder.addQueryParameter("page", String.valueOf(page));
        httpBuilder.addQueryParameter("count", String.valueOf(count));

        Request.Builder builder = new Request.Builder().url(httpBuilder.build());
        return requestData(new AppRequest(builder, RequestType.DEPOSIT_DETAILS, depositId),
                new TypeToken<List<DepositHistoryItemJson>>() {}.getType());
    }

    /**
     * The trainer id doubles as the ETag suffix, giving each trainer its own TRAINER_DETAILS key.
     */
    public Observable<ServerResponse<TrainerJson>> getTrainerById(String id, long clubId) {
        Request.Builder builder = new Request.Builder()
                .url(makeUrl(R.string.url_get_trainer, id, String.valueOf(clubId)));
        return requestData(new AppRequest(builder, RequestType.TRAINER_DETAILS, id),
                new TypeToken<TrainerJson>() {}.getType());
    }

    /**
     * Posts the event id, numeric rating and comment as one JSON object and only reports success.
     */
    public Observable<Boolean> rateEvent(String eventId, int rating, String comment) {
        JsonObject content = new JsonObject();
        content.addProperty("eventId", eventId);
        content.addProperty("rating", rating);
        content.addProperty("comment", comment);
        Request.Builder builder = new Request.Builder()
                .url(makeUrl(R.string.url_post_visits_rate))
                .post(RequestBody.create(MEDIA_TYPE_JSON, mGson.toJson(content)));
        return booleanRequest(new AppRequest(builder, RequestType.POST_EVENT_RATE));
    }

    /**
     * Each filter is added only when non-null. With none given, the URL carries no query string at
     * all.
     */
    public Observable<ServerResponse<List<SlotDateJson>>> getSlotDates(String clubId, String trainerId, String serviceId) {
        HttpUrl.Builder builder = getHttpBuilder()
                .addPathSegments("account/slots/dates.json");
        if (clubId != null) {
            builder.addQueryParameter("clubId", clubId);
        }
        if (trainerId != null) {
            builder.addQueryParameter("trainerId", trainerId);
        }
        if (serviceId != null) {
            builder.addQueryParameter("serviceId", serviceId);
        }

        Request.Builder requestBuilder = new Request.Builder()
                .url(builder.build());
        return requestData(new AppRequest(requestBuilder, RequestType.SLOT_DATES),
                new TypeToken<List<SlotDateJson>>() {}.getType());
    }

    /**
     * The DateTime bounds go out as beginDate and endDate in the server date-time format. The
     * other filters are optional strings.
     */
    public Observable<ServerResponse<List<TrainerJson>>> getSlotTrainers(String clubId, String serviceId, DateTime startDate, DateTime endDate) {
        HttpUrl.Builder builder = getHttpBuilder()
                .addPathSegments("account/slots/trainers.json");
        if (clubId != null) {
            builder.addQueryParameter("clubId", clubId);
        }
        if (serviceId != null) {
            builder.addQueryParameter("serviceId", serviceId);
        }
        if (startDate != null) {
            builder.addQueryParameter("beginDate", TimeUtils.toServerDateTime(startDate));
        }
        if (endDate != null) {
            builder.addQueryParameter("endDate", TimeUtils.toServerDateTime(endDate));
        }

        Request.Builder requestBuilder = new Request.Builder()
                .url(builder.build());
        return requestData(new AppRequest(requestBuilder, RequestType.SLOT_TRAINERS),
                new TypeToken<List<TrainerJson>>() {}.getType());
    }

    /**
     * Same filter pattern as getSlotTrainers, with trainerId in place of serviceId.
     */
    public Observable<ServerResponse<List<SlotServiceJson>>> getSlotServices(String clubId, String trainerId, DateTime startDate, DateTime endDate) {
        HttpUrl.Builder builder = getHttpBuilder()
                .addPathSegments("account/slots/services.json");

        if (clubId != null) {
            builder.addQueryParameter("clubId", clubId);
        }
        if (trainerId != null) {
            builder.addQueryParameter("trainerId", trainerId);
        }
        if (startDate != null) {
            builder.addQueryParameter("beginDate", TimeUtils.toServerDateTime(startDate));
        }
        if (endDate != null) {
            builder.addQueryParameter("endDate", TimeUtils.toServerDateTime(endDate));
        }

        Request.Builder requestBuilder = new Request.Builder()
                .url(builder.build());
        return requestData(new AppRequest(requestBuilder, RequestType.SLOT_SERVICES),
                new TypeToken<List<SlotServiceJson>>() {}.getType());
    }

    /**
     * date is always added, using the date-only server format rather than the date-time format the
     * other slot queries use. The remaining filters are optional.
     */
    public Observable<ServerResponse<List<SlotTimesJson>>> getSlotTimes(DateTime startDate, String clubId, String trainerId, String serviceId) {
        HttpUrl.Builder builder = getHttpBuilder()
                .addPathSegments("account/slots/times.json");
        builder.addQueryParameter("date", TimeUtils.getSimpleDateServerFormat(startDate));
        if (clubId != null) {
            builder.addQueryParameter("clubId", clubId);
        }
        if (trainerId != null) {
            builder.addQueryParameter("trainerId", trainerId);
        }
        if (serviceId != null) {
            builder.addQueryParameter("serviceId", serviceId);
        }

        Request.Builder requestBuilder = new Request.Builder()
                .url(builder.build());
        return requestData(new AppRequest(requestBuilder, RequestType.SLOT_TIMES),
                new TypeToken<List<SlotTimesJson>>() {}.getType());
    }

    /**
     * clubId goes in the query string, while service, trainer and start time go in the JSON body
     * built by ReservePersonalTrainingJsonAttr.
     */
    public Observable<Boolean> reservePersonalTraining(String clubId, String trainerId, String serviceId, DateTime startDate) {
        HttpUrl.Builder builder = getHttpBuilder()
                .addPathSegments("account/slots/reserve.json");

        if (clubId != null) {
            builder.addQueryParameter("clubId", clubId);
        }

        ReservePersonalTrainingJsonAttr attr = new ReservePersonalTrainingJsonAttr(serviceId, trainerId, TimeUtils.toServerDateTime(startDate));
        Request.Builder requestBuilder = new Request.Builder()
                .url(builder.build())
                .post(RequestBody.create(MEDIA_TYPE_JSON, mGson.toJson(attr)));

        return booleanRequest(new AppRequest(requestBuilder, RequestType.RESERVE_TRAINING));
    }

    /**
     * Same path as reservePersonalTraining, but sent as DELETE with the appointment id in the
     * query. It reports under the same RESERVE_TRAINING type.
     */
    public Observable<Boolean> deleteReservedPersonalTraining(String appointmentId, String clubId) {
        HttpUrl.Builder builder = getHttpBuilder()
                .addPathSegments("account/slots/reserve.json");
        builder.addQueryParameter("appointmentId", appointmentId);
        if (clubId != null) {
            builder.addQueryParameter("clubId", clubId);
        }

        Request.Builder requestBuilder = new Request.Builder()
                .url(builder.build())
                .delete();

        return booleanRequest(new AppRequest(requestBuilder, RequestType.RESERVE_TRAINING));
    }

    /**
     * Unlike the slot queries, clubId is always added, and the bounds are named startDate and
     * endDate. length is sent only when given.
     */
    public Observable<ServerResponse<List<SlotDateJson>>> getSalonDates(String clubId, String staffId, String serviceId,
                                                                        DateTime startDate, DateTime endDate, Integer length) {

        HttpUrl.Builder builder = getHttpBuilder()
                .addPathSegments("salon/dates.json");
        builder.addQueryParameter("clubId", clubId);
        if (staffId != null) {
            builder.addQueryParameter("staffId", staffId);
        }
        if (serviceId != null) {
            builder.addQueryParameter("serviceId", serviceId);
        }
        if (startDate != null) {
            builder.addQueryParameter("startDate", TimeUtils.toServerDateTime(startDate));
        }
        if (endDate != null) {
            builder.addQueryParameter("endDate", TimeUtils.toServerDateTime(endDate));
        }
        if (length != null) {
            builder.addQueryParameter("length", String.valueOf(length));
        }

        Request.Builder requestBuilder = new Request.Builder()
                .url(builder.build());
        return requestData(new AppRequest(requestBuilder, RequestType.SALON_DATES),
                new TypeToken<List<SlotDateJson>>() {}.getType());
    }

    /**
     * clubId and the date-only date are always added. Staff, service and length are optional.
     */
    public Observable<ServerResponse<List<SlotTimesJson>>> getSalonTimes(DateTime startDate, String clubId, String staffId,
                                                                         String serviceId, Integer length) {

        HttpUrl.Builder builder = getHttpBuilder()
                .addPathSegments("salon/times.json");
        builder.addQueryParameter("clubId", clubId);
        builder.addQueryParameter("date", TimeUtils.getSimpleDateServerFormat(startDate));
        if (staffId != null) {
            builder.addQueryParameter("staffId", staffId);
        }
        if (serviceId != null) {
            builder.addQueryParameter("serviceId", serviceId);
        }
        if (length != null) {
            builder.addQueryParameter("length", String.valueOf(length));
        }

        Request.Builder requestBuilder = new Request.Builder()
                .url(builder.build());
        return requestData(new AppRequest(requestBuilder, RequestType.SALON_TIMES),
                new TypeToken<List<SlotTimesJson>>() {}.getType());
    }

    /**
     * The optional period is sent as datetime in the server date-time format.
     */
    public Observable<ServerResponse<List<SalonServicesGroupJson>>> getSalonServices(String clubId, String staffId,
                                                                                     DateTime period) {

        HttpUrl.Builder builder = getHttpBuilder()
                .addPathSegments("salon/services.json");
        builder.addQueryParameter("clubId", clubId);
        if (staffId != null) {
            builder.addQueryParameter("staffId", staffId);
        }
        if (period != null) {
            builder.addQueryParameter("datetime", TimeUtils.toServerDateTime(period));
        }

        Request.Builder requestBuilder = new Request.Builder()
                .url(builder.build());
        return requestData(new AppRequest(requestBuilder, RequestType.SALON_SERVICES),
                new TypeToken<List<SalonServicesGroupJson>>() {}.getType());
    }
    /**
     * Mirror of getSalonServices with serviceId in place of staffId, returning staff instead of
     * service groups.
     */
    public Observable<ServerResponse<List<SalonStaffJson>>> getSalonStaffs(String clubId, String serviceId, DateTime period) {

        HttpUrl.Builder builder = getHttpBuilder()
                .addPathSegments("salon/staff.json");
        builder.addQueryParameter("clubId", clubId);
        if (serviceId != null) {
            builder.addQueryParameter("serviceId", serviceId);
        }
        if (period != null) {
            builder.addQueryParameter("datetime", TimeUtils.toServerDateTime(period));
        }

        Request.Builder requestBuilder = new Request.Builder()
                .url(builder.build());
        return requestData(new AppRequest(requestBuilder, RequestType.SALON_STAFFS),
                new TypeToken<List<SalonStaffJson>>() {}.getType());

    }

    /**
     * The list is serialised by mGson into one JSON array body, with clubId in the query string.
     */
    public Observable<Boolean> salonReserveRecording(String clubId, List<SalonRecordingJson> body) {
        HttpUrl.Builder builder = getHttpBuilder()
                .addPathSegments("salon/reserve.json")
                .addQueryParameter("clubId", clubId);
        String json = mGson.toJson(body);
        Request.Builder requestBuilder = new Request.Builder()
                .url(builder.build())
                .post(RequestBody.create(MEDIA_TYPE_JSON, json));
        return booleanRequest(new AppRequest(requestBuilder, RequestType.SALON_RESERVE_RECORDINGS));
    }

    /**
     * Both ids go in the query string of a DELETE, and no body is sent.
     */
    public Observable<Boolean> salonCancelRecording(String clubId, String bookingId) {
        HttpUrl.Builder builder = getHttpBuilder()
                .addPathSegments("salon/reserve.json")
                .addQueryParameter("clubId", clubId)
                .addQueryParameter("bookingId", bookingId);

        Request.Builder requestBuilder = new Request.Builder()
                .url(builder.build())
                .delete();
        return booleanRequest(new AppRequest(requestBuilder, RequestType.SALON_CANCEL_RECORD));
    }

    /**
     * getSalonBookings and getSalonHistory both use SALON_BOOKINGS, so they read and write one
     * shared ETag key.
     */
    public Observable<ServerResponse<List<SalonBookingJson>>> getSalonBookings(String clubId) {
        HttpUrl.Builder builder = getHttpBuilder()
                .addPathSegments("salon/bookings.json");
        builder.addQueryParameter("clubId", clubId);
        Request.Builder requestBuilder = new Request.Builder()
                .url(builder.build());
        return requestData(new AppRequest(requestBuilder, RequestType.SALON_BOOKINGS),
                new TypeToken<List<SalonBookingJson>>() {}.getType());
    }

    /**
     * Same response model and request type as getSalonBookings, but a different path.
     */
    public Observable<ServerResponse<List<SalonBookingJson>>> getSalonHistory(String clubId) {
        HttpUrl.Builder builder = getHttpBuilder()
                .addPathSegments("salon/history.json");
        builder.addQueryParameter("clubId", clubId);
        Request.Builder requestBuilder = new Request.Builder()
                .url(builder.build());
        return requestData(new AppRequest(requestBuilder, RequestType.SALON_BOOKINGS),
                new TypeToken<List<SalonBookingJson>>() {}.getType());
    }



    //-------------------------------------private-----------------------------------

    private String makeUrl(int urlRes, Object... args) {
        // The URL string resource is used as a format pattern filled with args by
        // Context.getString, then appended to mApiUrl. The args are not URL-encoded here, which is
        // why cancelReserve encodes its date itself.
        return getApiUrl() + MobiFitnessApplication.getInstance().getApplicationContext().getString(urlRes, args);
    }

    /**
     * Form-encodes with UTF-8, so spaces become '+', '+' becomes %2B and ':' becomes %3A. A null
     * input returns null. UTF-8 is always available, so the fallback returning the raw value is
     * not expected to run.
     */
    private String encodeParam(String param) {
        if (param == null) return null;
        try {
            return URLEncoder.encode(param, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return param;
        }
    }

    private String getApiUrl() {
        return mApiUrl;
    }

    /**
     * Overload without a timing listener, used by every data request except getSchedule.
     */
    private <T> Observable<ServerResponse<T>> requestData(final AppRequest appRequest, final Type dataClassType) {
        return requestData(appRequest, dataClassType, null);
    }

    /**
     * Returns a cold observable: nothing is sent until subscription, and each subscription runs
     * makeRequest again, blocking the subscribing thread until the body is read. A 304 emits the
     * unchanged response without parsing. Otherwise Gson parses the body into the given Type; an
     * empty body yields null, which is emitted as changed data. Malformed JSON becomes
     * COULD_NOT_PARSE_RESPONSE, and request ApiExceptions reach onError unchanged.
     */
    private <T> Observable<ServerResponse<T>> requestData(final AppRequest appRequest, final Type dataClassType, final RequestListener listener) {
        return Observable.create(new Observable.OnSubscribe<ServerResponse<T>>() {
            @Override public void call(Subscriber<? super ServerResponse<T>> subscriber) {
                try {
                    ReadResponse response = makeRequest(appRequest, listener);
                    if (response.response.code() == 304) {
                        subscriber.onNext(ServerResponse.newUnchangedResourceResponse());
                        subscriber.onCompleted();
                        return;
                    }
                    try {
                        long before = System.currentTimeMillis();

                        T object = mGson.fromJson(response.body, dataClassType);
                        LogHelper.d(TAG, "Json parsed in millis: " + (System.currentTimeMillis() - before));

                        subscriber.onNext(ServerResponse.newChangedResourceResponse(object));
                        subscriber.onCompleted();
                    } catch (JsonSyntaxException e) {
                        LogHelper.e(TAG, e.getMessage());
                        subscriber.onError(new ApiException(ApiErrorType.COULD_NOT_PARSE_RESPONSE));
                    }
                } catch (ApiException e) {
                    subscriber.onError(e);
                }
            }
        });
    }

    /**
     * Emits true for any status below 400, 304 included, and ignores the body. The only failure
     * path is an ApiException delivered to onError, so subscribers never receive false.
     */
    private Observable<Boolean> booleanRequest(final AppRequest appRequest) {
        return Observable.create(new Observable.OnSubscribe<Boolean>() {
            @Override public void call(Subscriber<? super Boolean> subscriber) {
                try {
                    makeRequest(appRequest, null);
                    subscriber.onNext(true);
                    subscriber.onCompleted();
                } catch (ApiException e) {
                    subscriber.onError(e);
                }
            }
        });
    }

    /**
     * Reads the token from Prefs on each call, so a token saved by makeAuthorizationRequest is
     * used by the next attempt. Returns null when no token is stored.
     */
    private String getAuthHeader() {
        String accessToken = Prefs.getString(R.string.pref_access_token);
        return (accessToken != null) ? "Bearer " + accessToken : null;
    }

    private void setAuthHeader(Request.Builder builder) {
        // header() replaces any earlier Authorization value, so a retry sends the refreshed token
        // instead of adding a second header.
        builder.header(HEADER_AUTHORIZATION, getAuthHeader());
    }

    /**
     * Called once per makeRequest, and addHeader appends. User-Agent and the JSON Content-Type go
     * on every request. If-None-Match is added only when getLastEtag finds a stored value, which
     * happens only for GET. The test-mode flag is added only in API testing mode.
     */
    private void addBasicHeader(AppRequest request) {
        request.builder.addHeader(HEADER_USER_AGENT, Config.getUserAgent())
                .addHeader(HEADER_CONTENT_TYPE, "application/json; charset=utf-8");

        String etag = request.getLastEtag();
        if (etag != null) {
            request.builder.addHeader(HEADER_IF_NONE_MATCH, etag);
        }
        if (MobiFitnessApplication.isApiTestingMode()) {
            request.builder.addHeader(HEADER_TESTING_MODE, "1");
        }

        // X-customData is a JSON object holding externalClientId. It is added only when that pref
        // exists and is omitted entirely otherwise.
        Map<String, String> customData = new HashMap<>();
        if (Prefs.contains(R.string.pref_external_id)) {
            customData.put(CUSTOM_DATA_EXTERNAL_CLIENT_ID, Prefs.getString(R.string.pref_external_id));
            request.builder.addHeader(HEADER_CUSTOM_DATA, mGson.toJson(customData));
        }
    }

    /**
     * Checks only that the pref key is present, not what value it holds.
     */
    private boolean authTokenExists() {
        return Prefs.contains(R.string.pref_access_token);
    }

    /**
     * Headers are added once before the loop; only Authorization is reset per attempt. attempts
     * counts real sends, and a missing token throws before it is incremented. With no token: pass
     * one fetches a token, pass two sends (attempts 1); on a 401 a new token is fetched and pass
     * three sends (attempts 2); a further 401 is rethrown. Other error types, or a failed refresh,
     * rethrow at once.
     */
    private ReadResponse makeRequest(AppRequest request, RequestListener listener) throws ApiException {
        addBasicHeader(request);
        int attempts = 0;
        while (attempts < 2) {
            try {
                // With no token, no call is made. The NOT_AUTHORIZED thrown here lands in the
                // catch below, which tries to obtain a token.
                if (!authTokenExists()) throw new ApiException(ApiErrorType.NOT_AUTHORIZED);
                attempts++;
                setAuthHeader(request.builder);
                // A fresh wrapper per attempt, so a listener gets its own start and end callbacks
                // for each send.
                return makeSingleRequest(request, new RequestListenerWrapper(listener));
            } catch (ApiException e) {
                // on NOT_AUTHORIZED the token is requested again and the call is retried
                if (attempts >= 2 ||
                        e.errorType != ApiErrorType.NOT_AUTHORIZED ||
                        !makeAuthorizationRequest()) {
                    throw e;
                }
            }
        }
        // This call should never be reached
        throw new RuntimeException("This should not be reached (ServiceApi.makeRequest)");
    }

    /**
     * Returns true when this call or a concurrent one refreshed the token. The time is taken
     * before entering the lock: if another thread finished a refresh while this one waited,
     * mLastAuthRequestTime is later, and the new token is reused without a second request. The
     * token call carries no Authorization header and goes straight to makeSingleRequest, so it is
     * never retried itself.
     */
    private boolean makeAuthorizationRequest() {
        long lastRequestTime = System.currentTimeMillis();
        synchronized (mAuthRequestLock) {
            if (mLastAuthRequestTime > lastRequestTime) {
                return true;
            }
            String locale = Prefs.getString(R.string.pref_locale);
            Request.Builder builder = new Request.Builder()
                    .url(makeUrl(R.string.url_oauth_access_token, mFranchiseCode, locale));

            // No method is set, so this is a GET. addBasicHeader may therefore add If-None-Match
            // from a stored AUTH ETag, and a successful reply stores one.
            AppRequest request = new AppRequest(builder, RequestType.AUTH);
            addBasicHeader(request);

            try {
                ReadResponse response = makeSingleRequest(request, new RequestListenerWrapper(null));
                AuthJson authData = mGson.fromJson(response.body, AuthJson.class);
                Prefs.putString(R.string.pref_access_token, authData.accessToken);
                LogHelper.i(TAG, "access token updated");
                mLastAuthRequestTime = System.currentTimeMillis();
                // All ETags are dropped after a new token, including the AUTH entry just stored.
                // The next GET of every resource then carries no If-None-Match and gets a full
                // body instead of a 304.
                DatabaseHelper.getInstance().clear(Etag.class);
                return true;
            } catch (ApiException e) {
                // Other failures are swallowed and false is returned, so the caller rethrows its
                // original NOT_AUTHORIZED.
                if (e.errorType.equals(ApiErrorType.APPLICATION_DISABLED)) {
                    throw e;
                }

            }
            return false;
        }

    }

    /**
     * The network check comes first, so with no connection no listener hook fires. The body is
     * read fully into ReadResponse before the status is checked, letting the error helpers parse
     * it several times. Failing statuses throw an ApiException built from the body's error code
     * text, the mapped type and the field error map. Success, 304 included, updates the stored
     * ETag for GETs. Any IOException, timeouts included, becomes UNKNOWN_ERROR.
     */
    private ReadResponse makeSingleRequest(AppRequest appRequest, RequestListenerWrapper listener) throws ApiException {
        if (!Utils.hasNetworkConnection()) throw new ApiException(ApiErrorType.NO_NETWORK);
        Request request = appRequest.builder.build();

        try {
            listener.dispatchStart();
            Response response = getClient().newCall(request).execute();
            listener.dispatchEnd(response.code());
            ReadResponse result = new ReadResponse(response);

            if (response.code() >= MIN_RESPONSE_FAIL_CODE) {
                throw new ApiException(getErrorCodeFromBody(result),
                        getErrorType(appRequest, result), getErrorDescArray(result));
            } else {
                appRequest.updateEtag(result);
            }
            return result;
        } catch (IOException e) {
            e.printStackTrace();
            throw new ApiException(ApiErrorType.UNKNOWN_ERROR);
        }
    }

    /**
     * One client is built lazily and reused for every call, so OkHttp's connection pool is shared.
     * The method is synchronised so concurrent first calls do not build two clients.
     */
    private synchronized OkHttpClient getClient() {
        if (mClient == null) {
            mClient = new OkHttpClient.Builder()
                    .connectTimeout(CONNECTION_TIMEOUT, TimeUnit.SECONDS)
                    .readTimeout(READ_TIMEOUT, TimeUnit.SECONDS)
                    .build();
        }
        return mClient;
    }

    /**
     * Builds an https URL on the configured host with the path segments api and v6. It does not
     * read the api_scheme or api_path resources that mApiUrl is built from.
     */
    private HttpUrl.Builder getHttpBuilder() {
        return new HttpUrl.Builder()
                .scheme("https")
                .host(mApiHost)
                .addPathSegment("api")
                .addPathSegment("v6");
    }

    @SuppressWarnings("PointlessBooleanExpression")
    private void logRequest(Request request, ReadResponse result) throws IOException {
        if (Config.LOGS_ENABLED) {
            String requestDesc = request.method() + " " + request.url().toString();
            if (!request.method().toLowerCase().equals("get")) {
                Buffer buffer = new Buffer();
                request.body().writeTo(buffer);
                requestDesc += " " + buffer.readUtf8();
            }
            if (result.response.code() >= MIN_RESPONSE_FAIL_CODE) {
                LogHelper.d(TAG, "request failed " + requestDesc);
            } else {
                LogHelper.d(TAG, "request success " + requestDesc);
            }

            LogHelper.d(TAG, "request headers " + request.headers().toMultimap().toString());

            LogHelper.d(TAG, "response headers " + result.response.headers());

            String echoBody = unescape(result.body);
            LogHelper.i(TAG, "response = " + result.response.code()
                    + " (body size: " + (echoBody != null ? echoBody.length() : 0));
            if (LOG_LARGE_BODY) {
                if (echoBody != null && echoBody.length() > 1000) {
                    while (echoBody.length() > 0) {
                        int substringSize = Math.min(1000, echoBody.length());
                        String bodyPartToPrint = echoBody.substring(0, substringSize);
                        LogHelper.d(TAG, bodyPartToPrint);
                        echoBody = echoBody.substring(substringSize);
                    }
                }
            }
        }
    }

    private String unescape(String encodedString) {
        try {
            StringBuilder stringBuilder = new StringBuilder();
            int i = 0;
            while (i < encodedString.length()) {
                if (encodedString.charAt(i) == '\\' && encodedString.charAt(i + 1) == 'u') {
                    String coded = encodedString.substring(i + 2, i + 6);
                    char c = (char) Integer.parseInt(coded, 16);
                    stringBuilder.append(c);
                    i += 6;
                } else {
                    stringBuilder.append(encodedString.charAt(i));
                    i++;
                }
            }
            return stringBuilder.toString();
        } catch (Exception e) {
            e.printStackTrace();
            return encodedString;
        }
    }

    /**
     * Tries the object form of the error body first, then the array form converted by
     * getErrorsMap. An empty, null-parsing or unparseable body gives an empty map, so the result
     * is never null.
     */
    private Map<String, String> getErrorDescArray(ReadResponse response) {
        try {
            ErrorJson errorJson = mGson.fromJson(response.body, ErrorJson.class);
            return (errorJson != null && errorJson.errors != null) ? errorJson.errors : new HashMap<String, String>();
        } catch (JsonParseException e) {
            try {
                ErrorArrayJson json = mGson.fromJson(response.body, ErrorArrayJson.class);
                return (json != null && json.errors != null) ? json.getErrorsMap() : new HashMap<String, String>();
            } catch (JsonParseException subException) {
                return new HashMap<>();
            }
        }
    }

    /**
     * The body's error code wins over the status, so a 401 whose body carries code 1008 yields
     * INCORRECT_PASSWORD, and makeRequest will not refresh the token for it. Without a known body
     * code, statuses 400 to 405, 423 and 424 are mapped here. 423 depends on the request type via
     * ERROR_423, and every other status, 500 included, becomes UNKNOWN_ERROR.
     */
    private ApiErrorType getErrorType(AppRequest request, ReadResponse response) {
        ApiErrorType bodyErrorType = getErrorFromBody(response);
        if (bodyErrorType != null) {
            return bodyErrorType;
        }
        int statusCode = response.response.code();
        switch (statusCode) {
            case 400:
                return ApiErrorType.SOME_NEW_TYPE;
            case 401:
                return ApiErrorType.NOT_AUTHORIZED;
            case 402:
                return ApiErrorType.APPLICATION_DISABLED;
            case 403:
                return ApiErrorType.TRY_LATER;
            case 404:
                return ApiErrorType.WRONG_FRANCHISE_CODE;
            case 405:
                return ApiErrorType.METHOD_NOT_SUPPORTED;
            case 423:
                if (ERROR_423.containsKey(request.type)) {
                    return ERROR_423.get(request.type);
                }
                // A 423 for a request type without an entry leaves the switch and ends as
                // UNKNOWN_ERROR.
                break;
            case 424:
                return ApiErrorType.EXTERNAL_ERROR;
        }
        return ApiErrorType.UNKNOWN_ERROR;
    }

    /**
     * Returns the server's numeric code as text for the exception. Falls back to the array-shaped
     * error body, and returns "" when the body is empty or matches neither shape.
     */
    private String getErrorCodeFromBody(ReadResponse response) {
        try {
            ErrorJson errorJson = mGson.fromJson(response.body, ErrorJson.class);
            return (errorJson != null) ? String.valueOf(errorJson.code) : "";
        } catch (JsonParseException e) {
            try {
                ErrorArrayJson errorJson = mGson.fromJson(response.body, ErrorArrayJson.class);
                return (errorJson != null) ? String.valueOf(errorJson.code) : "";
            } catch (JsonParseException subException) {
                return "";
            }
        }
    }

    /**
     * Maps the server's numeric error codes to ApiErrorType. An unknown code, an empty body or a
     * body that is not an error object gives null, which lets getErrorType fall back to the HTTP
     * status. Code 1001 and status 403 both end as TRY_LATER.
     */
    private ApiErrorType getErrorFromBody(ReadResponse response) {
        try {
            ErrorJson errorJson = mGson.fromJson(response.body, ErrorJson.class);
            if (errorJson == null) return null;
            int errorCode = errorJson.code;
            switch (errorCode) {
                case 1015:
                    return ApiErrorType.NO_SUCH_USER_REGISTERED;
                case 1000:
                    return ApiErrorType.PAYMENT_REQUIRED;
                case 1001:
                    return ApiErrorType.TRY_LATER;
                case 1002:
                    return ApiErrorType.PHONE_NO_SET;
                case 1003:
                    return ApiErrorType.INVALID_PHONE;
                case 1004:
                    return ApiErrorType.CARD_NOT_SET;
                case 1005:
                    return ApiErrorType.PASSWORD_NOT_SET;
                case 1006:
                    return ApiErrorType.CARD_IS_BLOCKED;
                case 1007:
                    return ApiErrorType.PHONE_CONNECTED_TO_ANOTHER_CARD;
                case 1008:
                    return ApiErrorType.INCORRECT_PASSWORD;
                case 1009:
                    return ApiErrorType.EXCEEDED_MAX_REGISTRATION_ATTEMPTS;
                case 1010:
                    return ApiErrorType.CARD_CONNECTED_TO_ANOTHER_PHONE;
                case 3001:
                    return ApiErrorType.RESERVE_NEED_DEBIT;
            }
        } catch (JsonSyntaxException e) {
            // body is not an error object
        }
        return null;
    }

    /**
     * Timing hooks for one send: onStarted before the call, then onSuccess with the status for
     * codes below 400, or onError for 400 and above. With no network nothing fires, and an
     * IOException after onStarted means neither end hook runs.
     */
    private interface RequestListener {
        void onStarted();

        void onSuccess(int responseCode);

        void onError();
    }

    /**
     * Lets makeSingleRequest call the hooks without null checks, since every caller except
     * getSchedule passes a null listener.
     */
    private class RequestListenerWrapper {
        private final RequestListener listener;

        private RequestListenerWrapper(RequestListener listener) {
            this.listener = listener;
        }

        private void dispatchStart() {
            if (listener != null) listener.onStarted();
        }

        private void dispatchEnd(int responseCode) {
            if (listener != null) {
                if (responseCode >= MIN_RESPONSE_FAIL_CODE) {
                    listener.onError();
                } else {
                    listener.onSuccess(responseCode);
                }
            }
        }
    }

    /**
     * Pairs a request builder with its RequestType and an optional suffix; together they form the
     * key under which a GET's ETag is stored and looked up. addBasicHeader and setAuthHeader
     * mutate the builder, so each public method creates a new AppRequest per call.
     */
    private static class AppRequest {
        final Request.Builder builder;
        final RequestType type;
        /**
         * Appended verbatim after the type name, so it must carry any separator it needs, as
         * "_5_Y_10" does for schedules.
         */
        private String requestIdSuffix;
        /**
         * Lower-cased HTTP method, filled on first use by getMethod.
         */
        private String method;

        private AppRequest(Request.Builder builder, RequestType type) {
            this(builder, type, null);
        }

        /**
         * used in such requests as getSchedule, where there may be multiple etags
         * under one RequestType name
         * <p/>
         * Request type and suffix unique identify etag
         */
        private AppRequest(Request.Builder builder, RequestType type, String requestIdSuffix) {
            this.builder = builder;
            this.type = type;
            this.requestIdSuffix = requestIdSuffix;
        }

        /**
         * Type name plus suffix: DEPOSIT_DETAILS with deposit id 7 gives DEPOSIT_DETAILS7. Callers
         * check isGet first, since the value is only used for GET requests.
         */
        private String getEtagRequest() {
            String etagRequest = isGet() ? type.name() : null;
            return requestIdSuffix != null ? etagRequest + requestIdSuffix : etagRequest;
        }

        /**
         * Non-GET requests never send If-None-Match. A database error is logged and treated as no
         * ETag, so the request goes out unconditionally.
         */
        public String getLastEtag() {
            if (!isGet()) return null;
            try {
                Etag etagModel = getEtagModel();
                return (etagModel != null) ? etagModel.getEtag() : null;
            } catch (SQLException e) {
                LogHelper.printStackTrace(e);
            }
            return null;
        }

        private boolean isGet() {
            return getMethod().equals("get");
        }

        /**
         * Builds the request once only to read its method. A builder with no method set defaults
         * to GET, which is why URL-only builders count as GET.
         */
        private String getMethod() {
            if (method == null) {
                method = builder.build().method().toLowerCase();
            }
            return method;
        }

        /**
         * Runs after every non-failing GET, inside a database transaction. header() returns null
         * when the reply has no ETag; the row then stores null, and the next call sends no
         * If-None-Match.
         */
        private void updateEtag(ReadResponse result) {
            if (!isGet()) return;
            final AppRequest that = this;
            DatabaseUtils.callInTransaction(() -> {
                String etag = result.response.header(HEADER_ETAG);
                // updates, if already exists, or creates, if doesn't exist
                DatabaseHelper.getInstance().getEtagDao().createOrUpdate(new Etag(that.getEtagRequest(), etag));
                return null;
            });


        }

        /**
         * Returns the first row whose request column equals this request's key, or null when none
         * matches.
         */
        public Etag getEtagModel() throws SQLException {
            return DatabaseHelper.getInstance().getEtagDao().queryBuilder().where()
                    .eq("request", getEtagRequest()).queryForFirst();
        }
    }

    /**
     * Constant names are stored as the prefix of ETag keys and also key ERROR_423. Renaming one
     * leaves its stored ETags unmatched and changes which requests get the 423 mapping.
     */
    public enum RequestType {
        NEWS, TRAINERS, CLUBS, CHANGE_DEFAULT_CLUB, AUTH, LOGIN, LOGOUT,
        ACCOUNT_SETTINGS, SCHEDULE, USER_SCHEDULE, ADD_TO_USER_SCHEDULE,
        UPLOAD_IMAGE, REMOVE_FROM_USER_SCHEDULE, SEND_FORM, POINTS_HISTORY,
        POINTS_INFO, ADD_POINTS, SET_STATUS, SEND_GCM_TOKEN, SET_NOTIFICATION_TYPE,
        SEND_ACHIEVEMENT, USER_NOTIFICATIONS, VIDEOS, RESET_PASSWORD, NOMENCLATURE_TYPES,
        PURCHASE_INFO, FRANCHISE_SETTINGS, ACCOUNT_UPDATE, ACCOUNT_REGISTER, ACCOUNT_RECOVERY,
        ACCOUNT_CONFIRM_SMS, ACCOUNT_VERIFY, DEBIT, ACCOUNT_CHANGE_PASS, RESERVE,
        ACCOUNT_ACTIVE_SERVICES, CLUB_NOMNCLATURE, CANCEL_RESERVE, DEBT, DEBT_LIST,
        DEPOSIT, DEPOSIT_DETAILS, SERVICE_INFO, FREEZE, CANCEL_FREEZE, ACTIVATE, PRIZES,
        CHANGE_LOCALE, VISITY_HISTORY, GUEST_VISITY_HISTORY, TRAINER_DETAILS, POST_EVENT_RATE, CLUB,
        SLOT_DATES, SLOT_TRAINERS, SLOT_SERVICES, SLOT_TIMES, RESERVE_TRAINING, SCHEDULE_ITEM,

        //for club salon
        SALON_DATES, SALON_TIMES, SALON_SERVICES, SALON_STAFFS, SALON_RESERVE_RECORDINGS,
        SALON_CANCEL_RECORD, SALON_BOOKINGS
    }

    /**
     * Keeps the response together with its body, read eagerly as a string. ResponseBody.string()
     * consumes and closes the body, so it can be read only once, and all later parsing and error
     * handling use this copy.
     */
    private static class ReadResponse {
        Response response;
        String body;

        private ReadResponse(Response response) throws IOException {
            this.response = response;
            this.body = response.body().string();
        }
    }
}
