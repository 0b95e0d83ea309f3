/*
 * Fetches the current GCM registration token and sends it to the app server only when it differs
 * from the last token sent or the last send is old enough. The last sent token and its time are
 * kept in Prefs, and they are updated only after the server reports success, so a failed send is
 * retried on the next call. Work runs on the io scheduler and the Boolean result is delivered on
 * the main thread.
 */
package com.elsanor.mobifitnessdemo.api.services;

import com.google.android.gms.iid.InstanceID;
import com.elsanor.mobifitnessdemo.R;
import com.elsanor.mobifitnessdemo.api.network.ServerApi;
import com.elsanor.mobifitnessdemo.application.MobiFitnessApplication;
import com.elsanor.mobifitnessdemo.utils.LogHelper;
import com.elsanor.mobifitnessdemo.utils.Prefs;

import java.io.IOException;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * service for sending gcm token to our server
 */
public class GcmService {

    private static final String TAG = LogHelper.getTag(GcmService.class);

    private static GcmService sInstance;

    public static synchronized GcmService getInstance() {
        if (sInstance == null) {
            sInstance = new GcmService();
        }
        return sInstance;
    }

    public Observable<Boolean> sendGcmToken() {
        // The token lookup blocks and may throw IOException, which is passed on as onError instead
        // of being thrown.
        return Observable.<String>create(subscriber -> {
            InstanceID instanceID = InstanceID.getInstance(MobiFitnessApplication.getInstance());
            try {
                subscriber.onNext(instanceID.getToken(getSenderId(), "GCM", null));
                subscriber.onCompleted();
            } catch (IOException e) {
                subscriber.onError(e);
            }
        }).flatMap(gcmToken -> {
            // A null token emits false without contacting the server.
            if (gcmToken == null) {
                return Observable.just(false);
            }
            // the token is resent at least once a day
            final boolean tooOld = System.currentTimeMillis() - Prefs.getLong(R.string.pref_last_sent_gcm_token_time)
                >= 86400000L;

            final String oldToken = Prefs.getString(R.string.pref_last_sent_gcm_token);
            final boolean sameTokens = gcmToken.equals(oldToken);

            LogHelper.d(TAG, "current gcm token: " + oldToken + "\n new one: " + gcmToken
                + "\nthe same? " + sameTokens
                + " tooOld? " + tooOld);

            // Example: a token unchanged but last sent 25 hours ago makes tooOld true, so it is
            // sent again; an unchanged token sent an hour ago skips the request.
            if (tooOld || !sameTokens) {
                LogHelper.d(TAG, "sending token to server");
                return ServerApi.getInstance().sendGcmToken(gcmToken)
                    .doOnNext(result -> {
                        // Prefs are only updated on a TRUE result, so false or an error leaves the
                        // old values and forces a resend next time.
                        if (Boolean.TRUE.equals(result)) {
                            LogHelper.d(TAG, "send token to server: Success");
                            Prefs.putLong(R.string.pref_last_sent_gcm_token_time, System.currentTimeMillis());
                            Prefs.putString(R.string.pref_last_sent_gcm_token, gcmToken);
                        }
                    });
            } else {
                // Nothing needed sending, which is reported as success.
                return Observable.just(true);
            }
        })
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * The sender id comes from a string resource and is used as the authorized entity for the
     * token request.
     */
    private String getSenderId() {
        return MobiFitnessApplication.getInstance().getString(R.string.gcm_sender_id);
    }

}
