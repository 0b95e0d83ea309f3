package com.elsanor.mobifitnessdemo.api.services;

import com.annimon.stream.Stream;
import com.elsanor.mobifitnessdemo.api.ApiErrorType;
import com.elsanor.mobifitnessdemo.api.ApiException;
import com.elsanor.mobifitnessdemo.api.network.ServerApi;
import com.elsanor.mobifitnessdemo.api.network.json.NewsJson;
import com.elsanor.mobifitnessdemo.database.DatabaseHelper;
import com.elsanor.mobifitnessdemo.database.News;
import com.elsanor.mobifitnessdemo.database.NewsClubChain;
import com.elsanor.mobifitnessdemo.utils.DatabaseUtils;
import com.elsanor.mobifitnessdemo.utils.LogHelper;
import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.j256.ormlite.stmt.QueryBuilder;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * сервис для работы с новостями
 */
public class NewsService {

    private static NewsService sInstance;

    public static synchronized NewsService getInstance() {
        if (sInstance == null) {
            sInstance = new NewsService();
        }
        return sInstance;
    }

    /**
     * получаем новости запрошенного клуба
     * если не получилось загрузить с сервера - возвращаем имеющиееся в базе
     * @param clubId id клуба
     * @return список новостей
     */
    public Observable<List<News>> getNewsList(long clubId) {
        // Server first, then the database. The stored list is used only if it is non-empty;
        // otherwise the server error is passed on. Both paths read news for clubId.
        return getNewsListFromServer(clubId)
            .onErrorResumeNext(throwable -> {
                final List<News> newsList = getNewsListFromDb(clubId);
                return newsList.isEmpty() ? Observable.error(throwable) : Observable.just(newsList);
            })
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * загружаем новости c сервера
     * @param clubId id клуба
     * @return Список новостей клуба
     */
    private Observable<List<News>> getNewsListFromServer(long clubId) {
        return ServerApi.getInstance().getNews(clubId).map(b -> {
            // The database is rewritten only when the server reports the resource as modified.
            // Otherwise the rows already stored are returned.
            if (b.isResourceModified) {
                saveToDb(b.result, clubId);
            }
            return getNewsListFromDb(clubId);
        });
    }

    private List<News> saveToDb(List<NewsJson> newsJsonList, long clubId) {
        // Replaces all news and club links in one transaction, so a failure midway leaves the
        // previous rows in place. Every saved item is linked only to the requested club.
        return DatabaseUtils.callInTransaction(() -> {
            DatabaseHelper.getInstance().clear(News.class);
            DatabaseHelper.getInstance().clear(NewsClubChain.class);
            final RuntimeExceptionDao<News, Long> newsDao = DatabaseHelper.getInstance().getNewsDao();
            List<News> newsList = new ArrayList<>(newsJsonList.size());
            List<Integer> clubIds = new ArrayList<>(1);
            // The long id is narrowed to int, so an id outside the int range wraps.
            clubIds.add((int) clubId);
            for (NewsJson news : newsJsonList) {
                News dbNews = new News();
                dbNews.setId(news.id);
                dbNews.setTitle(news.title);
                dbNews.setPublishDate(news.getPublishDate());
                dbNews.setBody(news.body);
                dbNews.setPhoto(news.photo);
                dbNews.setUrl(news.url);
                // A missing showInSlider counts as true.
                dbNews.setShowInSlider(news.showInSlider == null || news.showInSlider);
                newsDao.create(dbNews);
                saveNewsClubsToDb(dbNews.getId(), clubIds);
                newsList.add(dbNews);
            }
            return newsList;
        });
    }

    private void saveNewsClubsToDb(long newsId, List<Integer> clubIds) {
        final RuntimeExceptionDao<NewsClubChain, Long> newsClubChainDao = DatabaseHelper.getInstance().getNewsClubChainDao();
        for (int clubId : clubIds) {
            newsClubChainDao.create(new NewsClubChain(newsId, clubId));
        }
    }

    /**
     * получаем новости из базы
     * @param clubId id клуба
     * @return список новостей
     */
    private List<News> getNewsListFromDb(long clubId) {
        try {
            QueryBuilder<News, Long> newsQueryBuilder = DatabaseHelper.getInstance().getNewsDao().queryBuilder();
            newsQueryBuilder.orderBy("publishDate", false);

            // A clubId of 0 or below applies no club filter and returns all news, newest first.
            if (clubId > 0) {
                QueryBuilder<NewsClubChain, Long> newsClubChainQueryBuilder = DatabaseHelper.getInstance().getNewsClubChainDao().queryBuilder();
                newsClubChainQueryBuilder.selectColumns("newsId").where().eq("clubId", clubId);
                newsQueryBuilder.where().in("id", newsClubChainQueryBuilder);
            }

            return newsQueryBuilder.query();
        } catch (SQLException e) {
            // SQL errors yield an empty list, which getNewsList treats as having no cached news.
            LogHelper.printStackTrace(e);
            return new ArrayList<>();
        }
    }

    private Observable<News> getNewsFromDb(long newsId) {
        return Observable.defer(() -> {
            News news = DatabaseHelper.getInstance().getNewsDao().queryForId(newsId);
            // The error is what makes getNews fall back to the server.
            return news != null ? Observable.just(news) : Observable.<News>error(new ApiException(ApiErrorType.UNKNOWN_ERROR));
        });
    }

    public Observable<News> getNews(long newsId, long currentClubId) {
        // Database first. If the item is not there, the whole list is reloaded from the server and
        // searched by id.
        return getNewsFromDb(newsId)
            .onErrorResumeNext(t -> getNewsFromServer(newsId, currentClubId))
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread());
    }

    private Observable<News> getNewsFromServer(long newsId, long currentClubId) {
        return getNewsListFromServer(currentClubId).map(list -> Stream.of(list)
            .filter(element -> element.getId() == newsId)
            .findFirst()
            .orElse(null))
            .map(news -> {
                if (news != null) {
                    return news;
                } else {
                    // An id still absent after the server reload fails with UNKNOWN_ERROR.
                    throw new RuntimeException(new ApiException(ApiErrorType.UNKNOWN_ERROR));
                }
            });
    }

}
