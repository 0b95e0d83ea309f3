/*
 * Keeps a full copy of the items and, for each constraint, refills the list the adapter shows with
 * the items that match it. The filter lowercases and splits both the typed text and each item into
 * words, and an item matches when every typed word begins one of its words. Results are published
 * by clearing the shown list and adding the matches with a single change notification.
 */
package com.elsanor.mobifitnessdemo.adapters;

import android.content.Context;
import android.widget.ArrayAdapter;
import android.widget.Filter;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Suggestions for an AutoCompleteTextView: an item matches when every word typed is the start of
 * one of the item's words, ignoring case. E.g. "ив пе" matches "Петров Иван".
 */
public class AutoCompleteWordPrefixAdapter extends ArrayAdapter<String> {

    private final List<String> mAllItems;
    private final Filter mFilter = new WordPrefixFilter();

    /**
     * Two separate copies are made: the shown list, which publishResults empties and refills, and
     * mAllItems, which every filtering reads, so earlier filters never narrow later ones.
     */
    public AutoCompleteWordPrefixAdapter(Context context, int layoutRes, List<String> items) {
        // The adapter shows a list of its own, which the filter refills.
        super(context, layoutRes, new ArrayList<>(items));
        mAllItems = new ArrayList<>(items);
    }

    @Override
    public Filter getFilter() {
        return mFilter;
    }

    private class WordPrefixFilter extends Filter {

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            List<String> matches = new ArrayList<>();
            // A null, empty or blank constraint gives no prefixes, and matches then returns true,
            // so every item is shown.
            String[] prefixes = constraint == null ? new String[0] : split(constraint.toString());
            for (String item : mAllItems) {
                if (matches(split(item), prefixes)) {
                    matches.add(item);
                }
            }
            FilterResults results = new FilterResults();
            results.values = matches;
            results.count = matches.size();
            return results;
        }

        private String[] split(String text) {
            String trimmed = text.trim().toLowerCase(Locale.getDefault());
            // "  Ив   Пе " gives ["ив", "пе"]; runs of whitespace count as one separator.
            return trimmed.isEmpty() ? new String[0] : trimmed.split("\\s+");
        }

        /**
         * Prefix order does not matter and one word may serve several prefixes: "пе пет" matches
         * "Петров Иван" through "петров" alone.
         */
        private boolean matches(String[] words, String[] prefixes) {
            for (String prefix : prefixes) {
                boolean found = false;
                for (String word : words) {
                    if (word.startsWith(prefix)) {
                        found = true;
                        break;
                    }
                }
                if (!found) {
                    return false;
                }
            }
            return true;
        }

        @Override
        @SuppressWarnings("unchecked")
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // Turned off so clear and addAll do not each notify; the one notifyDataSetChanged
            // below covers both.
            setNotifyOnChange(false);
            clear();
            addAll((List<String>) results.values);
            notifyDataSetChanged();
        }
    }
}
