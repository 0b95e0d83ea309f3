/*
 * Builds the debt screen's model from a DebtInfo by grouping its debt records by deposit id into
 * DepositDebtInfo headers. It also builds a flat list of header and record items for display.
 * Callers set a paying amount on each header and then call updatePayingSummary to total them. The
 * canPay flag and the per-record pay flags are plain state that callers toggle.
 */
package com.elsanor.mobifitnessdemo.mvp.view.model;

import com.elsanor.mobifitnessdemo.api.services.ClubService;
import com.elsanor.mobifitnessdemo.database.DebtDetailsItem;
import com.elsanor.mobifitnessdemo.database.DebtInfo;
import com.elsanor.mobifitnessdemo.settings.AccountDeposit;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DebtManagementDataModel {

    /**
     * Starts true and is changed only through setCanPay.
     */
    private boolean canPay = true;
    private int payingDebtSummary = 0;
    /**
     * One header per distinct deposit id, in order of first appearance.
     */
    private final List<DepositDebtInfo> infoList = new ArrayList<>();
    /**
     * Flat display list of headers and records in input order; headers appear here only when
     * balance replenishment is enabled.
     */
    private final List<DebtListItem> itemList = new ArrayList<>();

    public DebtManagementDataModel(DebtInfo debtInfo) {
        // Maps a deposit id to its header, so later records for the same deposit join the header
        // created by the first one.
        Map<String, DepositDebtInfo> map = new HashMap<>();

        // A null or empty debt list leaves both lists empty.
        if (debtInfo.getDebtList() == null || debtInfo.getDebtList().isEmpty()) {
            return;
        }
        for (DebtDetailsItem record : debtInfo.getDebtList()) {
            // The first record of a deposit creates its header. Records are appended in input
            // order, so input A1, B1, A2 gives itemList HeaderA, A1, HeaderB, B1, A2, with A2 not
            // placed next to A1.
            if (!map.containsKey(record.getAccountDeposit().getId())) {
                DepositDebtInfo recordHeader = new DepositDebtInfo(record.getAccountDeposit());
                infoList.add(recordHeader);
                // Headers always go into infoList, but into the display list only when
                // replenishment is enabled; otherwise itemList holds records only.
                if (ClubService.isBalanceReplenishmentEnabled()) {
                    itemList.add(recordHeader);
                }
                map.put(record.getAccountDeposit().getId(), recordHeader);
                DebtRecord debtRecord = new DebtRecord(
                        record.getId(),
                        record.getAccountDeposit().getId(),
                        record.getOperation(),
                        record.getTime(),
                        record.getCost()
                );
                recordHeader.debtRecords.add(debtRecord);
                itemList.add(debtRecord);
            } else {
                DebtRecord debtRecord = new DebtRecord(
                        record.getId(),
                        record.getAccountDeposit().getId(),
                        record.getOperation(),
                        record.getTime(),
                        record.getCost()
                );
                // Later records for a known deposit join the existing header and are also appended
                // to the flat list.
                map.get(record.getAccountDeposit().getId()).debtRecords.add(debtRecord);
                itemList.add(debtRecord);
            }
        }
    }

    public boolean isCanPay() {
        return canPay;
    }

    public void setCanPay(boolean canPay) {
        this.canPay = canPay;
    }

    public List<DepositDebtInfo> getInfoList() {
        return infoList;
    }

    public List<DebtListItem> getItemList() {
        return itemList;
    }

    public int getPayingDebtSummary() {
        return payingDebtSummary;
    }

    /**
     * Sums the headers' paying amounts into payingDebtSummary. With no headers it returns early
     * and keeps the previous value.
     */
    public void updatePayingSummary() {
        if (null == infoList || infoList.isEmpty()) {
            return;
        }
        // Reset first so repeated calls do not add to an older total.
        payingDebtSummary = 0;
        for (DepositDebtInfo item : infoList) {
            // The compound assignment casts each float sum back to int, so headers paying 2.5 and
            // 2.5 give 0+2.5 -> 2, then 2+2.5 -> 4.
            payingDebtSummary += item.getPayingDebtSummary();
        }
    }

    /**
     * Header item for one deposit; it owns that deposit's DebtRecords and the amount the user
     * chose to pay for it.
     */
    public static class DepositDebtInfo implements DebtListItem {
        private final AccountDeposit deposit;
        private final List<DebtRecord> debtRecords = new ArrayList<>();
        /**
         * Written only through setPayingDebtSummary; starts at 0 until a caller sets it.
         */
        private float payingDebtSummary;

        public DepositDebtInfo(AccountDeposit deposit) {
            this.deposit = deposit;
        }

        public AccountDeposit getDeposit() {
            return deposit;
        }

        public List<DebtRecord> getDebtRecords() {
            return debtRecords;
        }

        public float getPayingDebtSummary() {
            return payingDebtSummary;
        }

        public void setPayingDebtSummary(float payingDebtSummary) {
            this.payingDebtSummary = payingDebtSummary;
        }

        @Override
        public DebtListItemType getType() {
            return DebtListItemType.HEADER;
        }

        @Override
        public String toString() {
            return "DepositDebtInfo{"
                    + "deposit=" + deposit
                    + ", debtCount=" + debtRecords.size()
                    + ", payingDebtSummary=" + payingDebtSummary
                    + '}';
        }
    }

    /**
     * Row item for one debt operation, tied to its deposit by depositId. Pay is allowed by
     * default, and the record is not marked as being paid until a setter changes that.
     */
    public static class DebtRecord implements DebtListItem {
        private final String id;
        private final String depositId;
        private final String title;
        private final String time;
        private final Float cost;
        private boolean isPayAllowed = true;
        private boolean isPayingDebt = false;

        public DebtRecord(String id, String depositId, String title, String time, Float cost) {
            this.id = id;
            this.depositId = depositId;
            this.title = title;
            this.time = time;
            this.cost = cost;
        }

        public String getDepositId() {
            return depositId;
        }

        public String getId() {
            return id;
        }

        public String getTitle() {
            return title;
        }

        public String getTime() {
            return time;
        }

        public Float getCost() {
            return cost;
        }

        public boolean isPayAllowed() {
            return isPayAllowed;
        }

        public void setPayAllowed(boolean payAllowed) {
            isPayAllowed = payAllowed;
        }

        public boolean isPayingDebt() {
            return isPayingDebt;
        }

        public void setPayingDebt(boolean payingDebt) {
            isPayingDebt = payingDebt;
        }

        @Override
        public DebtListItemType getType() {
            return DebtListItemType.RECORD;
        }

        @Override
        public String toString() {
            return "DebtRecord{"
                    + "id='" + id + '\''
                    + ", depositId='" + depositId + '\''
                    + ", title='" + title + '\''
                    + ", time='" + time + '\''
                    + ", cost=" + cost
                    + ", isPayAllowed=" + isPayAllowed
                    + ", isPayingDebt=" + isPayingDebt
                    + '}';
        }
    }

    public interface DebtListItem {
        DebtListItemType getType();
    }

    /**
     * HEADER is returned by DepositDebtInfo and RECORD by DebtRecord, letting an adapter pick a
     * row layout.
     */
    public enum DebtListItemType {
        HEADER,
        RECORD
    }

}
