/*
 * Copies parsed JSON fields onto database entities and holds an Rx transformer for threading. Text
 * fields are overwritten only when non-empty, and some numeric fields only when non-zero or
 * non-null. Applied to an entity loaded from the database, the copy functions therefore merge a
 * partial server response into stored data instead of blanking it.
 */
package com.elsanor.mobifitnessdemo.api.services;

import android.text.TextUtils;

import com.elsanor.mobifitnessdemo.api.network.json.GroupJson;
import com.elsanor.mobifitnessdemo.api.network.json.RoomJson;
import com.elsanor.mobifitnessdemo.api.network.json.TrainerJson;
import com.elsanor.mobifitnessdemo.api.network.json.WorkoutJson;
import com.elsanor.mobifitnessdemo.database.Group;
import com.elsanor.mobifitnessdemo.database.Room;
import com.elsanor.mobifitnessdemo.database.Trainer;
import com.elsanor.mobifitnessdemo.database.Workout;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class ServicesHelper {
    /**
     * The id is always copied. Each text field is copied only when non-empty, so the entity keeps
     * its earlier value when the JSON omits it.
     */
    public static void copyTrainerFields(TrainerJson source, Trainer destination) {
        destination.setId(source.id);

        if (!TextUtils.isEmpty(source.name)) {
            destination.setName(source.name);
        }

        if (!TextUtils.isEmpty(source.city)) {
            destination.setCity(source.city);
        }

        if (!TextUtils.isEmpty(source.description)) {
            destination.setDescription(source.description);
        }

        if (!TextUtils.isEmpty(source.coverPhotoUrl)) {
            destination.setCoverPhotoUrl(source.coverPhotoUrl);
        }

        if (!TextUtils.isEmpty(source.photo)) {
            destination.setPhotoUrl(source.photo);
        }

        // Unlike the text fields, this flag is always overwritten: a null value becomes false.
        destination.setCanTrainPersonally(source.canTrainPersonally != null && source.canTrainPersonally);

        // A null position keeps the stored one.
        destination.setPosition(source.position == null ? destination.getPosition() : source.position);

        if (!TextUtils.isEmpty(source.post)) {
            destination.setPost(source.post);
        }

        if (!TextUtils.isEmpty(source.vkUrl)) {
            destination.setVkUrl(source.vkUrl);
        }

        if (!TextUtils.isEmpty(source.facebookUrl)) {
            destination.setFacebookUrl(source.facebookUrl);
        }

        if (!TextUtils.isEmpty(source.instagramUrl)) {
            destination.setInstagramUrl(source.instagramUrl);
        }
    }

    /**
     * A null source leaves the entity unchanged. A zero color or zero duration counts as absent,
     * so a stored value survives, and a null group keeps the existing group link.
     */
    public static void copyWorkoutFields(WorkoutJson source,
                                         Workout destination,
                                         Group dbWorkoutGroup) {
        if (source == null) {
            return;
        }

        if (!TextUtils.isEmpty(source.id)) {
            destination.setId(source.id);
        }

        if (!TextUtils.isEmpty(source.title)) {
            destination.setTitle(source.title);
        }

        if (!TextUtils.isEmpty(source.type)) {
            destination.setType(source.type);
        }

        if (source.getColor() != 0) {
            destination.setColor(source.getColor());
        }

        if (!TextUtils.isEmpty(source.description)) {
            destination.setDescription(source.description);
        }

        if (source.duration != 0) {
            destination.setDuration(source.duration);
        }

        if (dbWorkoutGroup != null) {
            destination.setGroup(dbWorkoutGroup);
        }
    }

    public static void copyRoomFields(RoomJson source, Room destination) {
        destination.setId(source.id);

        if (!TextUtils.isEmpty(source.title)) {
            destination.setTitle(source.title);
        }

        // sortOrder is always overwritten, unlike the title.
        destination.setSortOrder(source.sortOrder);
    }

    public static void copyGroupFields(GroupJson source, Group destination) {
        destination.setId(source.id);

        if (!TextUtils.isEmpty(source.title)) {
            destination.setTitle(source.title);
        }

        // As for rooms, sortOrder is always overwritten while an empty title keeps the stored one.
        destination.setSortOrder(source.sortOrder);
    }

    /**
     * Meant for compose: subscription work runs on the io scheduler and items are delivered on the
     * Android main thread.
     */
    public static class ApplySchedulersTransformer<T> implements Observable.Transformer<T, T> {
        @Override
        public Observable<T> call(Observable<T> observable) {
            return observable.subscribeOn(Schedulers.io())
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread());
        }
    }
}
