/*
 * Wraps the Foursquare v2 HTTP API for two operations: searching nearby venues and checking in at
 * one. Each public call builds a RequestParams set starting from the stored oauth token and API
 * version, turns it into a full URL with makeUrl, and hands an OkHttp request builder to
 * makeRequest. makeRequest runs the call on whatever thread subscribes, logs it, and maps the JSON
 * "response" member into a typed object. A single lazily created OkHttpClient and Gson instance
 * are shared by every request through the singleton.
 */
package com.elsanor.mobifitnessdemo.api.services;

import com.google.android.gms.maps.model.LatLng;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.elsanor.mobifitnessdemo.R;
import com.elsanor.mobifitnessdemo.api.ApiUtils;
import com.elsanor.mobifitnessdemo.api.network.RequestParams;
import com.elsanor.mobifitnessdemo.api.network.json.FoursquareCheckInResponse;
import com.elsanor.mobifitnessdemo.api.network.json.FoursquareSearchResponse;
import com.elsanor.mobifitnessdemo.api.network.json.FoursquareVenue;
import com.elsanor.mobifitnessdemo.application.Config;
import com.elsanor.mobifitnessdemo.settings.FranchiseSettings;
import com.elsanor.mobifitnessdemo.settings.FranchiseSettingsService;
import com.elsanor.mobifitnessdemo.utils.LogHelper;
import com.elsanor.mobifitnessdemo.utils.Prefs;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import okio.Buffer;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class FoursquareService {

    private static final String TAG = LogHelper.getTag(FoursquareService.class);

    private static final String API_URL = "https://api.foursquare.com/v2";
    private static final String REQUEST_VENUES_SEARCH = "/venues/search";
    private static final String REQUEST_CHECK_IN = "/checkins/add";
    private static final String PARAM_TOKEN = "oauth_token";
    private static final String PARAM_VERSION = "v";
    private static final String API_VERSION = "20140806";
    private static final String CATEGORY_FITNESS = "4bf58dd8d48988d176941735";
    private static final int SEARCH_RADIUS = 2000;
    private static final long CONNECTION_TIMEOUT = 30;
    private static final long READ_TIMEOUT = 30;

    /**
     * Created lazily by the synchronized getInstance, so every caller shares one instance and,
     * with it, one HTTP client.
     */
    private static FoursquareService sInstance;

    private Gson mGson = new Gson();
    private OkHttpClient mClient;

    public static synchronized FoursquareService getInstance() {
        if (sInstance == null) {
            sInstance = new FoursquareService();
        }
        return sInstance;
    }

    /**
     * getToken reads this stored value back each time getBasicParams builds a request, so a new
     * token takes effect on the next call.
     */
    public void setToken(String token) {
        Prefs.putString(R.string.pref_foursquare_token, token);
    }

    private String getToken() {
        return Prefs.getString(R.string.pref_foursquare_token);
    }

    /**
     * Only checks that a token is stored; it is not validated against the server.
     */
    public boolean isLoggedIn() {
        return getToken() != null;
    }

    /**
     * Synchronized so that concurrent io-thread subscribers cannot build two clients; the first
     * call fixes both 30-second timeouts for the app's lifetime.
     */
    private synchronized OkHttpClient getHttpClient() {
        if (mClient == null) {
            mClient = new OkHttpClient.Builder()
                .connectTimeout(CONNECTION_TIMEOUT, TimeUnit.SECONDS)
                .readTimeout(READ_TIMEOUT, TimeUnit.SECONDS)
                .build();
        }
        return mClient;
    }

    /**
     * The path is appended to API_URL, then the query string exactly as asUrlParams returns it;
     * for example "/checkins/add" becomes API_URL + "/checkins/add" followed by those parameters.
     */
    private String makeUrl(String url, RequestParams requestParams) {
        url = API_URL + url;
        url += requestParams.asUrlParams();
        return url;
    }

    /**
     * The request is built and executed inside OnSubscribe, so nothing is sent until subscription
     * and each new subscription sends the request again.
     */
    private <T> Observable<T> makeRequest(Request.Builder builder, final Class<T> tClass) {
        return Observable.create(new Observable.OnSubscribe<T>() {
            @Override
            public void call(Subscriber<? super T> subscriber) {
                ApiUtils.executeWithRuntimeException(new ApiUtils.ApiTask() {
                    @Override
                    public void execute() throws Exception {
                        Request request = builder.build();
                        // A blocking execute that runs on the subscriber's thread; callers must
                        // subscribe or observe off the main thread.
                        Response response = getHttpClient().newCall(request).execute();
                        // The body is read once into a string so that both logging and JSON
                        // parsing can use it.
                        String responseBody = response.body().string();
                        logRequest(request, response, responseBody);
                        // Any status of 400 or more becomes an exception and no value is emitted;
                        // lower codes are parsed as success.
                        if (response.code() >= 400) {
                            throw new RuntimeException("failed");
                        } else {
                            JsonObject jsonObject = new JsonParser().parse(responseBody).getAsJsonObject();
                            // Only the "response" member is mapped, so tClass must describe that
                            // inner object rather than the whole envelope.
                            T object = mGson.fromJson(jsonObject.getAsJsonObject("response"), tClass);
                            subscriber.onNext(object);
                            subscriber.onCompleted();
                        }
                    }
                });
            }
        });
    }

    /**
     * Protected so that subclasses can change logging; when logs are disabled it does nothing.
     */
    protected void logRequest(Request request, Response response, String responseBody) throws IOException {
        if (Config.LOGS_ENABLED) {
            String method = request.method();
            // the oauth token is masked so it never reaches the log
            String url = request.url().newBuilder().setQueryParameter(PARAM_TOKEN, "***").build().toString();
            url = method + " " + url;

            // GET requests carry no body, so only other methods copy their body into a Buffer to
            // append it; checkIn's empty POST body adds an empty string.
            if (!method.toLowerCase().equals("get")) {
                Buffer sink = new Buffer();
                request.body().writeTo(sink);
                String param = sink.readUtf8();
                url += " " + param;
            }

            if (response.code() >= 400) {
                LogHelper.d(TAG, "request failed " + url);
            } else {
                LogHelper.d(TAG, "request success " + url);
            }

            LogHelper.i(TAG, "response = " + response.code() + "  " + responseBody);
        }
    }

    /**
     * Settings are loaded first, and the search runs on the io scheduler because flatMap
     * subscribes to the inner request on the thread chosen by the first observeOn; results arrive
     * on the main thread.
     */
    public Observable<List<FoursquareVenue>> searchVenues(final LatLng location) {
        return FranchiseSettingsService.getInstance().getFranchiseSettingsDbFirst()
            .observeOn(Schedulers.io())
            .flatMap(new Func1<FranchiseSettings, Observable<List<FoursquareVenue>>>() {
                @Override
                public Observable<List<FoursquareVenue>> call(FranchiseSettings franchiseSettings) {
                    // The franchise title becomes the free-text query, so results are narrowed by
                    // name as well as by category and radius.
                    return searchVenues(location, franchiseSettings.getFranchise().getTitle());
                }
            })
            .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Every request starts from these two parameters; a null token is still passed to
     * RequestParams as is.
     */
    private RequestParams getBasicParams() {
        return new RequestParams()
            .add(PARAM_TOKEN, getToken())
            .add(PARAM_VERSION, API_VERSION);
    }

    /**
     * Coordinates are joined with a comma, so latitude 55.75 and longitude 37.62 give
     * "55.75,37.62" for the "ll" parameter.
     */
    private Observable<List<FoursquareVenue>> searchVenues(LatLng location, String query) {
        RequestParams params = getBasicParams()
            .add("ll", location.latitude + "," + location.longitude)
            .add("radius", SEARCH_RADIUS)
            .add("categoryId", CATEGORY_FITNESS)
            .add("query", query);
        Request.Builder builder = new Request.Builder()
            .url(makeUrl(REQUEST_VENUES_SEARCH, params));
        return makeRequest(builder, FoursquareSearchResponse.class)
            .map(new Func1<FoursquareSearchResponse, List<FoursquareVenue>>() {
                @Override
                public List<FoursquareVenue> call(FoursquareSearchResponse foursquareSearchResponse) {
                    // A missing venues array becomes an empty list, so subscribers never receive
                    // null.
                    return foursquareSearchResponse.venues != null ?
                        foursquareSearchResponse.venues : new ArrayList<FoursquareVenue>();
                }
            });
    }

    /**
     * The venue id and shout go in the URL query string rather than in the body.
     */
    public Observable<Void> checkIn(String venueId, String shout) {
        RequestParams params = getBasicParams()
            .add("venueId", venueId).add("shout", shout);
        Request.Builder builder = new Request.Builder()
            .url(makeUrl(REQUEST_CHECK_IN, params))
            .post(RequestBody.create(null, new byte[0]));
        return makeRequest(builder, FoursquareCheckInResponse.class)
            .map(new Func1<FoursquareCheckInResponse, Void>() {
                @Override
                public Void call(FoursquareCheckInResponse foursquareCheckInResponse) {
                    // The check-in payload is discarded; success is signalled by one null emission
                    // followed by completion.
                    return null;
                }
            })
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread());
    }

}
