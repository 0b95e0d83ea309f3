/*
 * Loads one active service kit by id, turns it into a ServiceKitDataModel for ServiceKitActivity,
 * and runs the kit's activate and cancel-freeze requests. loadData maps the PurchaseService result
 * through formData and hands the model to the view. activate reloads the data after it gets a
 * result, while cancelFreeze only notifies the view. Both request methods block the view through
 * setExecutingRequest(true, ...) and release it in both onNext and onError, so the view is
 * unblocked however the request ends.
 */
package com.elsanor.mobifitnessdemo.activity;

import com.elsanor.mobifitnessdemo.R;
import com.elsanor.mobifitnessdemo.api.services.PurchaseService;
import com.elsanor.mobifitnessdemo.database.ActiveService;
import com.elsanor.mobifitnessdemo.database.ServiceKit;
import com.elsanor.mobifitnessdemo.dialogs.RateDialog;
import com.elsanor.mobifitnessdemo.logic.ServiceKitLogic;
import com.elsanor.mobifitnessdemo.mvp.BlockingPresenter;
import com.elsanor.mobifitnessdemo.mvp.view.model.ServiceKitDataModel;

/**
 * Single service kit presenter class.
 * <p>
 * It loads data and performs different actions on service kit.
 */
public class ServiceKitPresenter extends BlockingPresenter<ServiceKitActivity> {

    /**
     * Id passed to every PurchaseService call; it is fixed for the presenter's lifetime.
     */
    private final String mServiceId;
    private final boolean mIsMemberShip;

    /**
     * Last model delivered by loadData; it is replaced on each reload.
     */
    ServiceKitDataModel mData;

    public ServiceKitPresenter(String serviceId, boolean isMemberShip) {
        mServiceId = serviceId;
        mIsMemberShip = isMemberShip;
    }

    public void loadData() {
        //noinspection Convert2MethodRef
        PurchaseService.getInstance()
                .getActiveServiceById(mServiceId)
                .map(serviceKit -> formData(serviceKit))
                .subscribe(new PresenterRxObserver<ServiceKitDataModel>() {
                    @Override
                    public void onNext(ServiceKitDataModel dataModel) {
                        super.onNext(dataModel);
                        mData = dataModel;
                        runViewAction(() -> getView().onDataLoaded(mData));
                    }
                });
    }

    private ServiceKitDataModel formData(ServiceKit kit) {
        ServiceKitDataModel.Builder builder = new ServiceKitDataModel.Builder();
        // getEndsWithinDays may return null, and the prolong flag below checks for that before
        // comparing. So null gives false, 5 gives true and 8 gives false, because prolong opens at
        // 7 days or fewer.
        Integer endsInDays = ServiceKitLogic.getEndsWithinDays(kit);
        // Guest visits count as allowed only when the total is above zero, so a total of 0 sets
        // the flag to false whatever the balance is.
        builder.setId(kit.getId())
                .setTitle(kit.getTitle())
                .setStatus(kit.getStatus())
                .setStatusPositive(ServiceKitLogic.isStatusPositive(kit.getStatus()))
                .setEndsWithinDays(endsInDays)
                .setStartDate(kit.getKitStartDate())
                .setEndDate(kit.getKitEndDate())
                .setIsProlongAvailable(endsInDays != null && endsInDays <= 7)
                .setIsFreezeAllowed(ServiceKitLogic.isFreezeAllowed(kit))
                .setStatusStartDate(kit.getCurrentStatusStartAt())
                .setStatusEndDate(kit.getCurrentStatusEndAt())
                .setFreezeTotal(kit.getFreezeAllowedTotal())
                .setFreezeLeft(kit.getFreezeAllowed())
                .setFreezeMinDays(kit.getFreezeMinimum())
                .setIsGuestVisitAllowed(kit.getTotalGuestVisit() > 0)
                .setGuestVisitLeft(kit.getBalanceGuestVisit())
                .setGuestVisitTotal(kit.getTotalGuestVisit());

        // A kit without included services yields a model with no per-service balances rather than
        // failing.
        if (kit.getIncludedServices() != null) {
            for (ActiveService s : kit.getIncludedServices()) {
                builder.addServiceLeft(new ServiceKitDataModel.SingleServicePreview(s.getId(), s.getTitle(),
                        s.getBalance()));
            }
        }
        return builder.build();
    }

    public void cancelFreeze() {
        // Blocks the view with a wait message until the request ends; both onNext and onError
        // below release it.
        setExecutingRequest(true, getView().getString(R.string.please_wait));
        PurchaseService.getInstance()
                .cancelFreeze(mServiceId)
                .subscribe(new PresenterRxObserver<Boolean>() {
                    @Override
                    public void onNext(Boolean aBoolean) {
                        // The Boolean value is ignored, so any onNext is reported as a successful
                        // cancel.
                        setExecutingRequest(false);
                        runViewAction(() -> getView().onCancelFreezeSuccess());
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Unblocks the view before handing the error to the base observer, so the
                        // error handling runs with the view already released.
                        setExecutingRequest(false);
                        super.onError(e);
                    }
                });
    }

    /**
     * Flag given by whoever creates the presenter, exposed for the view to read.
     */
    public boolean isMembership() {
        return mIsMemberShip;
    }

    public void showRateDialog() {
        runViewAction(() -> RateDialog.showDialog(getView().getActivity()));
    }

    public void activate() {
        setExecutingRequest(true, getView().getString(R.string.please_wait));
        PurchaseService.getInstance()
                .activate(mServiceId)
                .subscribe(new PresenterRxObserver<Boolean>() {
                    @Override
                    public void onNext(Boolean aBoolean) {
                        setExecutingRequest(false);
                        // Data is reloaded for either a true or a false result, so the screen
                        // picks up the kit's current status. Only a true result reports success to
                        // the view.
                        loadData();
                        if (aBoolean) {
                            runViewAction(() -> getView().onActivateSuccess());
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        setExecutingRequest(false);
                        super.onError(e);
                    }
                });
    }
}
