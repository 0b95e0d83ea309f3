/*
 * Runs database work in ORMLite transactions on the shared DatabaseHelper connection source. It
 * also builds fixed stub data in memory: debt details, a payment result, a shop catalogue with
 * SKUs, a rating system and rating events. None of the stub methods touch the database.
 */
package com.elsanor.mobifitnessdemo.utils;

import android.content.Context;

import com.elsanor.mobifitnessdemo.R;
import com.elsanor.mobifitnessdemo.api.models.AccountDepositJson;
import com.elsanor.mobifitnessdemo.api.models.DebitResultJson;
import com.elsanor.mobifitnessdemo.api.models.DebtDetailsJson;
import com.elsanor.mobifitnessdemo.api.models.DebtOverviewJson;
import com.elsanor.mobifitnessdemo.api.models.RatingSystem;
import com.elsanor.mobifitnessdemo.application.MobiFitnessApplication;
import com.elsanor.mobifitnessdemo.database.DatabaseHelper;
import com.elsanor.mobifitnessdemo.database.DebitResult;
import com.elsanor.mobifitnessdemo.database.DebtInfo;
import com.elsanor.mobifitnessdemo.database.HistoryEventRating;
import com.elsanor.mobifitnessdemo.database.Nomenclature;
import com.elsanor.mobifitnessdemo.database.NomenclatureType;
import com.elsanor.mobifitnessdemo.database.Sku;
import com.j256.ormlite.misc.TransactionManager;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.joda.time.DateTime;

public class DatabaseUtils {

    /**
     * Returns the callable's result. An SQLException is logged and then rethrown as a
     * RuntimeException with no cause or message, so callers only see an unchecked failure.
     */
    public static <T> T callInTransaction(Callable<T> callable) {
        try {
            return TransactionManager.callInTransaction(DatabaseHelper.getInstance().getConnectionSource(), callable);
        } catch (SQLException e) {
            LogHelper.printStackTrace(e);
            throw new RuntimeException();
        }
    }

    /**
     * The overview debt is 5000, while the four details add up to 2500: 1600 on account "First"
     * and 900 on "Second".
     */
    public static DebtInfo mockDebtInfo() {
        DebtOverviewJson debtOverviewJson = new DebtOverviewJson();
        debtOverviewJson.debt = 5000f;
        AccountDepositJson first  = new AccountDepositJson("ad1", "First",1000f,null);
        AccountDepositJson second  = new AccountDepositJson("ad2", "Second",2000f,null);
        List<DebtDetailsJson> debtDetailsJsons = new ArrayList<>();
        debtDetailsJsons.add(new DebtDetailsJson("debt1","2017-02-25T14:39:56+03:00","Debt 1",500f,first));
        debtDetailsJsons.add(new DebtDetailsJson("debt2","2017-02-25T14:39:56+03:00","Debt 2",400f,first));
        debtDetailsJsons.add(new DebtDetailsJson("debt3","2017-02-25T14:39:56+03:00","Debt 3",700f,first));
        debtDetailsJsons.add(new DebtDetailsJson("debt4","2017-02-25T14:39:56+03:00","Debt 4",900f,second));
        return new DebtInfo(debtOverviewJson,debtDetailsJsons);
    }

    public static DebitResult mockPayDebtResult() {
        // Wraps a default-constructed result JSON with no fields set.
        return new DebitResult(new DebitResultJson());
    }

    /**
     * Three nomenclatures receive 19 SKUs by i % 3: i=1 goes to index 1 and i=3 to index 0. That
     * gives 6, 7 and 6 SKUs. For i=5 the arguments are "5", "", "sku5", 10, 500, 5, true, "55".
     */
    public static List<Nomenclature> getTestDataForShoping() {
        List<Nomenclature> nomenclatures = new ArrayList<>();
        nomenclatures.add(new Nomenclature("11", "nomenclature1", 1, new NomenclatureType("1", "type1", 1)));
        nomenclatures.add(new Nomenclature("22", "nomenclature2", 2, new NomenclatureType("2", "type2", 2)));
        nomenclatures.add(new Nomenclature("33", "nomenclature3", 3, new NomenclatureType("3", "type3", 3)));
        for (int i = 1; i < 20; i++) {
            Sku sku = new Sku(i + "", "", "sku" + i, i * 2, 100 * i, i, true, i + "" + i);
            nomenclatures.get(i % nomenclatures.size()).addSku(sku);
        }
        return nomenclatures;
    }

    public static RatingSystem getRatingSystemStub() {
        // Labels come from string resources through the application's base context.
        Context context = MobiFitnessApplication.getInstance().getBaseContext();
        return new RatingSystem("nps", context.getString(R.string.rating_label_bad), context.getString(R.string.rating_label_good));
    }

    public static List<HistoryEventRating> getNearestHistoryEventForRatingStub() {
        List<HistoryEventRating> historyEventRating = new ArrayList<>();
        // Both stub events carry the current time in server date format and differ only in id and
        // the last name string.
        historyEventRating.add(new HistoryEventRating("1", TimeUtils.getSimpleDateServerFormat(DateTime.now()), "Жизненный цикл амеб", "Доктор Амеб Амебный", false));
        historyEventRating.add(new HistoryEventRating("2", TimeUtils.getSimpleDateServerFormat(DateTime.now()), "Жизненный цикл амеб", "Доктор Амеб Амебный Два", false));
        return  historyEventRating;
    }

    public static boolean getNeedToShowRatingStub() {
        // Always false, so the stub never asks for a rating.
        return false;
    }

}
