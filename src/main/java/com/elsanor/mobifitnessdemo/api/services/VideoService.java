/*
 * Fetches videos from the server, stores them locally and serves them from the database. A
 * modified response replaces the whole video table and its club links, and each stored video is
 * linked only to the default club id from preferences. Reads filter by the default club held in
 * ClubService's cache whatever club was requested from the server, and on failure the stored
 * videos are returned when there are any. A single video is looked up in the database only.
 */
package com.elsanor.mobifitnessdemo.api.services;

import com.elsanor.mobifitnessdemo.R;
import com.elsanor.mobifitnessdemo.api.ApiErrorType;
import com.elsanor.mobifitnessdemo.api.ApiException;
import com.elsanor.mobifitnessdemo.api.ApiUtils;
import com.elsanor.mobifitnessdemo.api.network.ServerApi;
import com.elsanor.mobifitnessdemo.api.network.json.VideoJson;
import com.elsanor.mobifitnessdemo.database.DatabaseHelper;
import com.elsanor.mobifitnessdemo.database.Video;
import com.elsanor.mobifitnessdemo.database.VideoClubChain;
import com.elsanor.mobifitnessdemo.utils.DatabaseUtils;
import com.elsanor.mobifitnessdemo.utils.Prefs;
import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.j256.ormlite.stmt.QueryBuilder;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class VideoService {

    private static VideoService sInstance;

    public static synchronized VideoService getInstance() {
        if (sInstance == null)
            sInstance = new VideoService();
        return sInstance;
    }

    /**
     * clubId only selects the server request; the list returned is read for the default club.
     */
    public Observable<List<Video>> getVideos(long clubId) {
        return ServerApi.getInstance().getVideos(clubId)
                .map(response -> {
                    if (response.isResourceModified) {
                        saveToDb(response.result);
                    }
                    // If the default club id is not positive, getVideosFromDb returns every stored
                    // video unfiltered.
                    return getVideosFromDb(getDefaultClubId());
                })
                .onErrorResumeNext(throwable -> {
                    List<Video> videos = getVideosFromDb(getDefaultClubId());
                    return videos.isEmpty() ? Observable.error(throwable) : Observable.just(videos);
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Reads the id of the default club held in ClubService's cache.
     */
    private long getDefaultClubId() {
        return ClubService.getInstance().getDefaultClubFromCache().getId();
    }

    private List<Video> saveToDb(final List<VideoJson> videos) {
        return DatabaseUtils.callInTransaction(()-> {
            // Full replacement: videos the server no longer lists disappear from the local table
            // along with their links.
            DatabaseHelper.getInstance().clear(Video.class);
            DatabaseHelper.getInstance().clear(VideoClubChain.class);

            RuntimeExceptionDao<Video, Long> dao = DatabaseHelper.getInstance().getVideoDao();

            List<Video> videoList = new ArrayList<>(videos.size());
            // Every video gets exactly one link row, to the default club id from preferences
            // narrowed to int.
            List<Integer> clubIds = new ArrayList<>(1);
            clubIds.add((int) Prefs.getLong(R.string.pref_default_club_id));
            for (VideoJson videoJson : videos) {
                Video video = new Video();
                //noinspection ConstantConditions
                video.setId(videoJson.id);
                video.setTitle(videoJson.title);
                video.setPublishDate(videoJson.getPublishDate());
                video.setUrl(videoJson.url);
                video.setPreviewUrl(videoJson.previewUrl);
                video.setVideoUrl(videoJson.videoUrl);
                video.setVideoPreviewUrl(videoJson.videoPreviewUrl);
                dao.create(video);
                saveVideosClubsToDb(videoJson, clubIds);
                videoList.add(video);
            }

            return videoList;
        });
    }

    private void saveVideosClubsToDb(final VideoJson videoJson, List<Integer> clubIds) {
        RuntimeExceptionDao<VideoClubChain, Long> videoClubDao = DatabaseHelper.getInstance().getVideoClubDao();

        for (final int id : clubIds) {
            videoClubDao.create(new VideoClubChain(videoJson.id, id));
        }
    }

    /**
     * Newest first by publishDate; a positive clubId restricts the result through a subquery on
     * VideoClubChain, otherwise all videos are returned.
     */
    private List<Video> getVideosFromDb(long clubId) {
        return ApiUtils.executeWithRuntimeExceptionForResult(()-> {
            QueryBuilder<Video, Long> videoBuilder = DatabaseHelper.getInstance().getVideoDao().queryBuilder();
            videoBuilder.orderBy("publishDate", false);
            if (clubId > 0) {
                QueryBuilder<VideoClubChain, Long> videoClubBuilder = DatabaseHelper.getInstance().getVideoClubDao().queryBuilder();
                videoClubBuilder.selectColumns("videoId").where().eq("clubId", clubId);
                videoBuilder.where().in("id", videoClubBuilder);
            }

            return videoBuilder.query();
        });
    }

    /**
     * Looks only in the database; a missing row becomes an ApiException with UNKNOWN_ERROR.
     */
    public Observable<Video> getVideo(final long id) {
        return Observable.defer(()-> {
            Video video = DatabaseHelper.getInstance().getVideoDao().queryForId(id);
            if (video != null) {
                return Observable.just(video);
            } else {
                return Observable.error(new ApiException(ApiErrorType.UNKNOWN_ERROR));
            }
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }
}
