/*
 * Shows a static help list for BMI, one row per value and description pair taken from two
 * string-array resources, under a header row that cannot be selected. The adapter fills recycled
 * row views through a view holder and marks every row disabled, so the list is for reading only.
 */
package com.elsanor.mobifitnessdemo.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.elsanor.mobifitnessdemo.R;

import java.util.ArrayList;
import java.util.List;

public class BmiHelpActivity extends BaseActivity {
    @BindView(R.id.listView)
    ListView mListView;

    @SuppressLint("MissingSuperCall")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.activity_bmi_help, "none", true);
        // The adapter is built first, and the header is added before setAdapter; ListView on
        // releases before API 19 accepts header views only before an adapter is set.
        HelpAdapter adapter = new HelpAdapter(this, getItems());
        addHeader();
        mListView.setAdapter(adapter);
    }

    public void addHeader() {
        View header = getLayoutInflater().inflate(R.layout.bmi_help_header, mListView, false);
        // Passing false makes the header not selectable.
        mListView.addHeaderView(header, null, false);
    }

    private List<AdapterItem> getItems() {
        String[] values = getResources().getStringArray(R.array.bmi_help_values);
        String[] descriptions = getResources().getStringArray(R.array.bmi_help_descriptions);
        // Pairs the two arrays by index and drops any extra entries in the longer one; 5 values
        // and 4 descriptions give 4 rows.
        int size = Math.min(values.length, descriptions.length);
        List<AdapterItem> result = new ArrayList<>(size);
        for (int i = 0; i < size; ++i) {
            result.add(new AdapterItem(values[i], descriptions[i]));
        }
        return result;
    }
    private static class AdapterItem {
        public final String value;
        public final String description;

        AdapterItem(String value, String description) {
            this.value = value;
            this.description = description;
        }
    }

    /**
     * Holds the two text views of one row so a recycled row needs no new lookups.
     */
    static class ViewHolder {
        @BindView(R.id.points)
        TextView value;
        @BindView(R.id.action)
        TextView description;

        public ViewHolder(View root) {
            ButterKnife.bind(this, root);
        }
    }

    private static class HelpAdapter extends ArrayAdapter<AdapterItem> {

        HelpAdapter(Context context, List<AdapterItem> items) {
            // Starts from an empty list with change notifications off, then adds every item at
            // once; any later change would need notifyDataSetChanged to show.
            super(context, 0, new ArrayList<>());
            setNotifyOnChange(false);
            addAll(items);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            AdapterItem item = getItem(position);

            ViewHolder holder;
            // A new row is inflated and tagged with its holder; a recycled row reuses the holder
            // stored in its tag.
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_points_help,
                        parent, false);
                holder = new ViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            if (item != null) {
                holder.value.setText(item.value);
                holder.description.setText(item.description);
            }
            return convertView;
        }

        @Override
        public boolean isEnabled(int position) {
            return false;
        }
    }

}
