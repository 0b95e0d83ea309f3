/*
 * Holds a selected club and a list of salon records, and reports whether the whole set is
 * complete.
 */
package com.elsanor.mobifitnessdemo.database;

import com.annimon.stream.Stream;

import java.util.ArrayList;
import java.util.List;

public class SalonRecordingsModel {

    private Club club;
    /**
     * Never null. getRecords hands out this same list, so callers add and remove records through
     * it.
     */
    private List<SalonRecordModel> records = new ArrayList<>();

    public Club getClub() {
        return club;
    }

    public void setClub(Club club) {
        this.club = club;
    }

    public List<SalonRecordModel> getRecords() {
        return records;
    }

    public boolean isClubSelected() {
        return club != null;
    }

    public boolean isRecordsFormed() {
        // An empty list counts as not formed; otherwise every record must report isFormed, e.g.
        // two records with one unformed gives false.
        return !records.isEmpty() && Stream.of(records).allMatch(SalonRecordModel::isFormed);
    }

    public boolean isFormed() {
        return isClubSelected() && isRecordsFormed();
    }

}
