/*
 * Thin Rx wrappers over the ServerApi debt calls, each subscribed on io and delivered on the
 * Android main thread, with nothing stored locally. Responses are wrapped in DebtInfo or
 * DebitResult.
 */
package com.elsanor.mobifitnessdemo.api.services;

import com.elsanor.mobifitnessdemo.R;
import com.elsanor.mobifitnessdemo.api.ApiUtils;
import com.elsanor.mobifitnessdemo.api.RetryWithDelay;
import com.elsanor.mobifitnessdemo.api.network.ServerApi;
import com.elsanor.mobifitnessdemo.database.DebitResult;
import com.elsanor.mobifitnessdemo.database.DebtInfo;
import com.elsanor.mobifitnessdemo.utils.LogHelper;
import com.elsanor.mobifitnessdemo.utils.Prefs;

import java.util.Set;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class DebtService {

    private static final String TAG = LogHelper.getTag(DebtService.class);

    private static DebtService sInstance;

    public synchronized static DebtService getInstance() {
        if (sInstance == null) {
            sInstance = new DebtService();
        }
        return sInstance;
    }

    /**
     * ApiUtils.zipInPairChain pairs the two responses: first holds the debt size, second the
     * details list, and both go into DebtInfo.
     */
    public Observable<DebtInfo> getDebtInfo() {
        return ApiUtils.zipInPairChain(ServerApi.getInstance().getDebtSize(),
                ServerApi.getInstance().getDebtDetailsList())
                .map(debtServerResponsePair -> new DebtInfo(debtServerResponsePair.first.result, debtServerResponsePair.second.result))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Size only: DebtInfo gets null details here, so consumers must allow for that.
     */
    public Observable<DebtInfo> getDebtSize() {
        return ServerApi
                .getInstance()
                .getDebtSize()
                .map(debtOverview -> new DebtInfo(debtOverview.result, null))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Charges the given debt ids against the default club id from Prefs, which is 0 when none is
     * set. RetryWithDelay receives 5 for exactly one id and 0 otherwise, with 5000 as its second
     * argument.
     */
    public Observable<DebitResult> payForDebts(Set<String> debtIds) {
        return ServerApi.getInstance()
                .debitForDebts(debtIds.toArray(new String[debtIds.size()]), Prefs.getLong(R.string.pref_default_club_id))
                .retryWhen(new RetryWithDelay(debtIds.size() == 1 ? 5 : 0, 5000))
                .map(response -> new DebitResult(response.result))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }
}
