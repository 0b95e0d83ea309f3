/*
 * Turns a club list into adapter rows. Each row is either a city header (club null, city set) or a
 * club row (club set, city null). Headers appear only when the clubs span more than one non-null
 * city.
 */
package com.elsanor.mobifitnessdemo.mvp.view.model;

import android.text.TextUtils;

import com.annimon.stream.Collectors;
import com.annimon.stream.Stream;
import com.elsanor.mobifitnessdemo.database.Club;

import java.util.ArrayList;
import java.util.List;

public class CityClubAdapterItem {
    public final Club club;
    public final String city;

    private CityClubAdapterItem(Club club, String city) {
        this.club = club;
        this.city = city;
    }

    /**
     * Returns a new list each call and never changes the input; an empty input gives an empty list
     * at once.
     */
    public static List<CityClubAdapterItem> transformItems(final List<Club> clubs) {
        if (clubs.isEmpty()) {
            return new ArrayList<>();
        }
        // Distinct non-null city names in natural string order, for example clubs in "B", "A", "B"
        // give ["A", "B"].
        List<String> cities = Stream.of(clubs)
                .map(club -> club.getCity())
                .filter(city -> city != null)
                .distinct()
                .sorted()
                .collect(Collectors.toList());
        final List<CityClubAdapterItem> items = new ArrayList<>();
        // With two or more cities, each header is followed by its clubs in input order, so the
        // example gives A-header, A club, B-header, both B clubs. A club whose city is null
        // matches no header and is left out in this mode.
        if (cities.size() > 1) {
            for (final String city : cities) {
                items.add(new CityClubAdapterItem(null, city));
                Stream.of(clubs)
                        .filter(c -> TextUtils.equals(c.getCity(), city))
                        .forEach(club -> items.add(new CityClubAdapterItem(club, null)));
            }
        } else {
            // With zero or one distinct city, every club, including one with a null city, becomes
            // a plain row with no header.
            for (Club club : clubs) {
                items.add(new CityClubAdapterItem(club, null));
            }
        }
        return items;
    }
}
