/*
 * Holds the item list for ShoppingListActivity and the item currently open in its detail view.
 * loadData fetches a club's nomenclatures from PurchaseService, stores them in mData and passes
 * them to the view. The activity sets the selection through setSelectedSku when it opens a detail
 * fragment.
 */
package com.elsanor.mobifitnessdemo.activity;

import com.elsanor.mobifitnessdemo.api.SimpleRxSubscriber;
import com.elsanor.mobifitnessdemo.api.services.PurchaseService;
import com.elsanor.mobifitnessdemo.database.Nomenclature;
import com.elsanor.mobifitnessdemo.database.Sku;
import com.elsanor.mobifitnessdemo.mvp.BlockingPresenter;

import java.util.List;

public class ShoppingListPresenter extends BlockingPresenter<ShoppingListActivity> {

    /**
     * Stored from the constructor, while loadData takes its club id as an argument instead.
     */
    private long mClubId;
    List<Nomenclature> mData;
    Sku mSelectedSku;

    public ShoppingListPresenter(long clubId) {
        mClubId = clubId;
    }

    public void loadData(long clubId) {
        PurchaseService.getInstance()
                .getNomenclatures(clubId)
                .subscribe(new SimpleRxSubscriber<List<Nomenclature>>() {
                    @Override
                    public void onNext(List<Nomenclature> nomenclatures) {
                        // Each delivered list clears the selection before it replaces mData.
                        mSelectedSku = null;
                        mData = nomenclatures;
                        runViewAction(() -> getView().onDataLoaded(mData));
                    }
                });
    }

    public void setSelectedSku(Sku selectedSku) {
        mSelectedSku = selectedSku;
    }

    public Sku getSelectedSku() {
        return mSelectedSku;
    }
}
