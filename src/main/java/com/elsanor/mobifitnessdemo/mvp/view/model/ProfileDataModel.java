/*
 * Builds the profile screen's model: user and club names, debt size, deposits, and active
 * services. Deposits go to the visible list when balance replenishment is enabled and to the
 * hidden list otherwise. Services are sorted by type id, then title, and counted per type. The
 * Builder only gathers the arguments and passes them to the constructor.
 */
package com.elsanor.mobifitnessdemo.mvp.view.model;

import com.elsanor.mobifitnessdemo.database.ActiveService;
import com.elsanor.mobifitnessdemo.settings.AccountDeposit;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class ProfileDataModel {
    private final Integer mDebtSize;
    private final String mUserName;
    private final String mClubTitle;
    private final List<AccountDeposit> mAccountDeposits;
    private final List<AccountDeposit> mHiddenAccountDeposits;
    private final List<ActiveService> mActiveServices;
    private int mOneDayServiceSize = 0;
    private int mSkuPacksSize = 0;
    private int mMembershipSize = 0;

    public ProfileDataModel(Integer debtSize,
            String userName,
            String clubTitle,
            List<AccountDeposit> accountDeposits,
            boolean isBalanceReplenishmentEnabled,
            List<ActiveService> activeServices) {
        mDebtSize = debtSize;
        mUserName = userName;
        mClubTitle = clubTitle;

        // Visible and hidden lists are mutually exclusive: with the flag on, 2 deposits give
        // visible=2 and hidden=0; with it off, visible=0 and hidden=2. A null input gives two
        // empty lists.
        mAccountDeposits = accountDeposits == null || !isBalanceReplenishmentEnabled
                ? new ArrayList<AccountDeposit>() : accountDeposits;

        mHiddenAccountDeposits = accountDeposits == null || isBalanceReplenishmentEnabled
                ? new ArrayList<AccountDeposit>() : accountDeposits;

        // A null service list becomes an empty one, so the sort, counts and lookup work without
        // null checks.
        if (activeServices == null) {
            activeServices = new ArrayList<>();
        }

        // Sorts the caller's list in place, by type id ascending and then by title.
        Collections.sort(activeServices, new Comparator<ActiveService>() {
            @Override
            public int compare(ActiveService lhs, ActiveService rhs) {
                int compare = lhs.getTypeId() - rhs.getTypeId();
                return compare == 0 ? lhs.getTitle().compareTo(rhs.getTitle()) : compare;
            }
        });
        mActiveServices = activeServices;

        // Only MEMBERSHIP, PACKAGE and SERVICE types are counted; other types appear in the list
        // but in no count.
        for (ActiveService item : activeServices) {
            if (item.getType() == ActiveService.ServiceType.MEMBERSHIP) {
                mMembershipSize++;
            } else if (item.getType() == ActiveService.ServiceType.PACKAGE) {
                mSkuPacksSize++;
            } else if (item.getType() == ActiveService.ServiceType.SERVICE) {
                mOneDayServiceSize++;
            }
        }
    }

    public String getUserName() {
        return mUserName;
    }

    public String getClubTitle() {
        return mClubTitle;
    }

    public List<AccountDeposit> getAccountDeposits() {
        return mAccountDeposits;
    }

    public int getOneDayServiceSize() {
        return mOneDayServiceSize;
    }

    public int getSkuPacksSize() {
        return mSkuPacksSize;
    }

    public int getMembershipSize() {
        return mMembershipSize;
    }

    public List<ActiveService> getActiveServices() {
        return mActiveServices;
    }

    public Integer getDebtSize() {
        return mDebtSize;
    }

    /**
     * Linear search by service id; returns the first match's type, or NO_TYPE when no id matches.
     */
    public ActiveService.ServiceType getServiceType(String id) {
        for (ActiveService item : mActiveServices) {
            if (item.getId().equals(id)) {
                return item.getType();
            }
        }
        return ActiveService.ServiceType.NO_TYPE;
    }

    public List<AccountDeposit> getHiddenAccountDeposits() {
        return mHiddenAccountDeposits;
    }

    public static class Builder {
        /**
         * All fields start null or false, so a build without setIsBalanceReplenishmentEnabled puts
         * every deposit in the hidden list.
         */
        private Integer mDebtSize;
        private String mUserName;
        private String mClubTitle;
        private List<AccountDeposit> mAccountDeposits;
        private boolean mIsBalanceReplenishmentEnabled;
        private List<ActiveService> mActiveServices;

        public Builder setDebtSize(Integer debtSize) {
            mDebtSize = debtSize;
            return this;
        }

        public Builder setUserName(String userName) {
            mUserName = userName;
            return this;
        }

        public Builder setClubTitle(String clubName) {
            mClubTitle = clubName;
            return this;
        }

        public Builder setAccountDeposits(List<AccountDeposit> accountDeposits) {
            mAccountDeposits = accountDeposits;
            return this;
        }

        public Builder setIsBalanceReplenishmentEnabled(boolean isEnabled) {
            mIsBalanceReplenishmentEnabled = isEnabled;
            return this;
        }

        public Builder setActiveServices(List<ActiveService> activeServices) {
            mActiveServices = activeServices;
            return this;
        }

        public ProfileDataModel build() {
            return new ProfileDataModel(mDebtSize,
                    mUserName,
                    mClubTitle,
                    mAccountDeposits,
                    mIsBalanceReplenishmentEnabled,
                    mActiveServices);
        }
    }
}
