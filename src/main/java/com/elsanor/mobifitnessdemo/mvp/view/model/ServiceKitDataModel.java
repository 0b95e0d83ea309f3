/*
 * Immutable snapshot of one service kit, assembled through its Builder. Callers chain Builder
 * setters, add included services with addServiceLeft, then call build, which copies every value
 * into a new model. The boxed Integer fields may be null to mean no value, while the boolean
 * fields default to false. The list of included services is copied at build time and cannot be
 * changed afterwards, so later calls on the Builder never alter a model already built.
 */
package com.elsanor.mobifitnessdemo.mvp.view.model;

import com.elsanor.mobifitnessdemo.database.ActiveService;

import org.joda.time.DateTime;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * What the service kit screen shows about one service kit, built by ServiceKitPresenter.
 */
public class ServiceKitDataModel {
    /**
     * Every field is final and set only from a Builder, so a model never changes after
     * construction.
     */
    private final String mId;
    private final String mTitle;
    private final ActiveService.ServiceStatus mStatus;
    private final boolean mIsStatusPositive;
    /**
     * Boxed so that null can mean unknown. Unboxing a null into an int throws
     * NullPointerException.
     */
    private final Integer mEndsWithinDays;
    private final DateTime mStartDate;
    private final DateTime mEndDate;
    private final boolean mIsProlongAvailable;
    private final boolean mIsFreezeAllowed;
    private final DateTime mStatusStartDate;
    private final DateTime mStatusEndDate;
    /**
     * The freeze and guest-visit counts are boxed too, and each stays null when its setter was
     * never called.
     */
    private final Integer mFreezeTotal;
    private final Integer mFreezeLeft;
    private final Integer mFreezeMinDays;
    private final boolean mIsGuestVisitAllowed;
    private final Integer mGuestVisitLeft;
    private final Integer mGuestVisitTotal;
    private final List<SingleServicePreview> mLeftServices;

    private ServiceKitDataModel(Builder builder) {
        mId = builder.mId;
        mTitle = builder.mTitle;
        mStatus = builder.mStatus;
        mIsStatusPositive = builder.mIsStatusPositive;
        mEndsWithinDays = builder.mEndsWithinDays;
        mStartDate = builder.mStartDate;
        mEndDate = builder.mEndDate;
        mIsProlongAvailable = builder.mIsProlongAvailable;
        mIsFreezeAllowed = builder.mIsFreezeAllowed;
        mStatusStartDate = builder.mStatusStartDate;
        mStatusEndDate = builder.mStatusEndDate;
        mFreezeTotal = builder.mFreezeTotal;
        mFreezeLeft = builder.mFreezeLeft;
        mFreezeMinDays = builder.mFreezeMinDays;
        mIsGuestVisitAllowed = builder.mIsGuestVisitAllowed;
        mGuestVisitLeft = builder.mGuestVisitLeft;
        mGuestVisitTotal = builder.mGuestVisitTotal;
        // Copies the builder's list, then wraps the copy read-only. For example, build with two
        // services and add a third to the builder: this model still has two, and calling add on
        // getLeftServices throws UnsupportedOperationException.
        mLeftServices = Collections.unmodifiableList(new ArrayList<>(builder.mLeftServices));
    }

    public String getId() {
        return mId;
    }

    public String getTitle() {
        return mTitle;
    }

    /**
     * The status is null when the builder never set it.
     */
    public ActiveService.ServiceStatus getStatus() {
        return mStatus;
    }

    /**
     * Set independently of getStatus; this class does not derive one from the other.
     */
    public boolean isStatusPositive() {
        return mIsStatusPositive;
    }

    /**
     * Days until the kit ends, negative once it has ended; null when unknown.
     */
    public Integer getEndsWithinDays() {
        return mEndsWithinDays;
    }

    public DateTime getStartDate() {
        return mStartDate;
    }

    public DateTime getEndDate() {
        return mEndDate;
    }

    public boolean isProlongAvailable() {
        return mIsProlongAvailable;
    }

    public boolean isFreezeAllowed() {
        return mIsFreezeAllowed;
    }

    public DateTime getStatusStartDate() {
        return mStatusStartDate;
    }

    public DateTime getStatusEndDate() {
        return mStatusEndDate;
    }

    public Integer getFreezeTotal() {
        return mFreezeTotal;
    }

    public Integer getFreezeLeft() {
        return mFreezeLeft;
    }

    public Integer getFreezeMinDays() {
        return mFreezeMinDays;
    }

    public boolean isGuestVisitAllowed() {
        return mIsGuestVisitAllowed;
    }

    public Integer getGuestVisitLeft() {
        return mGuestVisitLeft;
    }

    public Integer getGuestVisitTotal() {
        return mGuestVisitTotal;
    }

    /**
     * The services included in the kit with what is left of each, in the order they were added.
     * Never null.
     */
    public List<SingleServicePreview> getLeftServices() {
        return mLeftServices;
    }

    /**
     * One included service. count is what is left of it, null when the server gives no balance.
     */
    public static class SingleServicePreview {
        /**
         * Immutable: all three fields are final and set only in the constructor.
         */
        private final String mId;
        private final String mTitle;
        private final Integer mCount;

        public SingleServicePreview(String id, String title, Integer count) {
            mId = id;
            mTitle = title;
            mCount = count;
        }

        public String getId() {
            return mId;
        }

        public String getTitle() {
            return mTitle;
        }

        public Integer getCount() {
            return mCount;
        }
    }

    /**
     * Each setter stores its value and returns the same builder so calls can be chained. Skipping
     * a setter leaves null for objects and false for booleans in the built model.
     */
    public static class Builder {
        private String mId;
        private String mTitle;
        private ActiveService.ServiceStatus mStatus;
        private boolean mIsStatusPositive;
        private Integer mEndsWithinDays;
        private DateTime mStartDate;
        private DateTime mEndDate;
        private boolean mIsProlongAvailable;
        private boolean mIsFreezeAllowed;
        private DateTime mStatusStartDate;
        private DateTime mStatusEndDate;
        private Integer mFreezeTotal;
        private Integer mFreezeLeft;
        private Integer mFreezeMinDays;
        private boolean mIsGuestVisitAllowed;
        private Integer mGuestVisitLeft;
        private Integer mGuestVisitTotal;
        /**
         * Final and starting empty, so build always has a list to copy even when no service was
         * added.
         */
        private final List<SingleServicePreview> mLeftServices = new ArrayList<>();

        public Builder setId(String id) {
            mId = id;
            return this;
        }

        public Builder setTitle(String title) {
            mTitle = title;
            return this;
        }

        public Builder setStatus(ActiveService.ServiceStatus status) {
            mStatus = status;
            return this;
        }

        public Builder setStatusPositive(boolean isStatusPositive) {
            mIsStatusPositive = isStatusPositive;
            return this;
        }

        public Builder setEndsWithinDays(Integer endsWithinDays) {
            mEndsWithinDays = endsWithinDays;
            return this;
        }

        public Builder setStartDate(DateTime startDate) {
            mStartDate = startDate;
            return this;
        }

        public Builder setEndDate(DateTime endDate) {
            mEndDate = endDate;
            return this;
        }

        public Builder setIsProlongAvailable(boolean isProlongAvailable) {
            mIsProlongAvailable = isProlongAvailable;
            return this;
        }

        public Builder setIsFreezeAllowed(boolean isFreezeAllowed) {
            mIsFreezeAllowed = isFreezeAllowed;
            return this;
        }

        public Builder setStatusStartDate(DateTime statusStartDate) {
            mStatusStartDate = statusStartDate;
            return this;
        }

        public Builder setStatusEndDate(DateTime statusEndDate) {
            mStatusEndDate = statusEndDate;
            return this;
        }

        public Builder setFreezeTotal(Integer freezeTotal) {
            mFreezeTotal = freezeTotal;
            return this;
        }

        public Builder setFreezeLeft(Integer freezeLeft) {
            mFreezeLeft = freezeLeft;
            return this;
        }

        public Builder setFreezeMinDays(Integer freezeMinDays) {
            mFreezeMinDays = freezeMinDays;
            return this;
        }

        public Builder setIsGuestVisitAllowed(boolean isGuestVisitAllowed) {
            mIsGuestVisitAllowed = isGuestVisitAllowed;
            return this;
        }

        public Builder setGuestVisitLeft(Integer guestVisitLeft) {
            mGuestVisitLeft = guestVisitLeft;
            return this;
        }

        public Builder setGuestVisitTotal(Integer guestVisitTotal) {
            mGuestVisitTotal = guestVisitTotal;
            return this;
        }

        /**
         * Appends in call order and keeps duplicates. The argument is not checked, so a null entry
         * is accepted.
         */
        public Builder addServiceLeft(SingleServicePreview service) {
            mLeftServices.add(service);
            return this;
        }

        /**
         * Each call returns a new model from the current values. The builder keeps those values
         * and can be changed and built again.
         */
        public ServiceKitDataModel build() {
            return new ServiceKitDataModel(this);
        }
    }
}
