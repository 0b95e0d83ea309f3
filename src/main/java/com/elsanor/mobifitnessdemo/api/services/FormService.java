/*
 * Sends user forms to the server as JSON under one of the form-type strings below, and uploads
 * images, returning their URL. Both run on io and deliver on the main thread.
 */
package com.elsanor.mobifitnessdemo.api.services;

import com.google.gson.Gson;
import com.elsanor.mobifitnessdemo.api.network.ServerApi;
import com.elsanor.mobifitnessdemo.api.network.json.BaseFormJson;
import com.elsanor.mobifitnessdemo.database.Club;

import java.io.File;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class FormService {

    public static final String FORM_FEEDBACK = "feedback";

    public static final String FORM_CHANGE = "change";

    public static final String FORM_RENEW_CARD = "prolongate";

    public static final String FORM_SUSPEND_CARD = "freeze";

    public static final String FORM_BECOME_MEMBER = "getmembership";

    public static final String FORM_PRIZE = "prize";

    private static FormService sInstance;

    public synchronized static FormService getInstance() {
        if (sInstance == null) {
            sInstance = new FormService();
        }
        return sInstance;
    }

    /**
     * The passed form object itself is modified: when addClubTitle is set and the cached default
     * club is valid, form.club is overwritten with its title before serialization. Because the map
     * runs on io, any database read made by getDefaultClubFromCache stays off the main thread.
     */
    public Observable<Boolean> sendForm(final String typeForm, BaseFormJson data, boolean addClubTitle) {
        return Observable.just(data)
                .map(form -> {
                    if (addClubTitle) {
                        Club club = ClubService.getInstance().getDefaultClubFromCache();
                        if (club.isValid()) {
                            form.club = club.getTitle();
                        }
                    }
                    return form;
                })
                .flatMap(form -> ServerApi.getInstance().sendForm(typeForm, new Gson().toJson(form)))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Emits only the url field of the upload response.
     */
    public Observable<String> uploadImage(File file) {
        return ServerApi
                .getInstance()
                .uploadImage(file)
                .map(response -> response.result.url)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

}
