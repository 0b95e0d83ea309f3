/*
 * A ListView used as a picker: the given items sit between a blank row at the top and one at the
 * bottom. When scrolling stops, the row just below the top visible one becomes the selection and
 * is scrolled to. mSelectedPosition is an adapter position in which 0 and size + 1 are the blank
 * rows, so items are looked up at position - 1. setVariants supplies the items and creates or
 * refreshes the inner adapter, and getSelectedItem reads through that adapter.
 */
package com.elsanor.mobifitnessdemo.views;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.elsanor.mobifitnessdemo.R;
import com.elsanor.mobifitnessdemo.utils.EdgeEffectViewUtils;
import com.elsanor.mobifitnessdemo.utils.LogHelper;

import java.util.ArrayList;
import java.util.List;

public class SelectingListView extends ListView {
    private static final String TAG = "ScrollingTests";
    private List<?> mItems = new ArrayList<>(0);
    /**
     * Starts at 1, the first real item; setVariants keeps it within 1..size.
     */
    private int mSelectedPosition = 1;

    public SelectingListView(final Context context) {
        super(context);
        init();
    }

    public SelectingListView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public SelectingListView(final Context context, final AttributeSet attrs, final int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    @TargetApi(21)
    public SelectingListView(final Context context, final AttributeSet attrs, final int defStyleAttr, final int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    public void setVariants(final List<?> items) {
        if (items == null) {
            return;
        }
        // Stores the caller's list as is; the adapter reads it directly.
        mItems = items;
        // Example: with 5 items, a stored position of 9 becomes 5; with an empty list, the
        // position becomes 1.
        mSelectedPosition = Math.max(1, Math.min(mSelectedPosition, items.size()));
        if (getAdapter() == null) {
            setAdapter(new SelectingAdapter());
        } else {
            ((SelectingAdapter) getAdapter()).notifyDataSetChanged();
        }
    }

    @Override
    public Object getSelectedItem() {
        // Needs setVariants to have been called with at least one item, since position 1 maps to
        // index 0 of mItems.
        return getAdapter().getItem(mSelectedPosition);
    }

    private void init() {
        // A transparent edge glow hides the overscroll effect.
        EdgeEffectViewUtils.setEdgeGlowColor(this, Color.TRANSPARENT);
        setOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrollStateChanged(final AbsListView view, final int scrollState) {
                LogHelper.d(TAG, "on scrolling state changed to " + scrollState);
                // The selection is settled only when the list is idle, so flings and drags in
                // progress leave it unchanged.
                if (scrollState == SCROLL_STATE_IDLE) {
                    // Example: if rows 4, 5 and 6 are visible, position 5 is selected, which is
                    // item index 4.
                    mSelectedPosition = getFirstVisiblePosition() + 1;
                    smoothScrollToPosition(mSelectedPosition);
                }
            }

            @Override
            public void onScroll(final AbsListView view, final int firstVisibleItem, final int visibleItemCount, final int totalItemCount) {
                LogHelper.d(TAG, "on scroll f " + firstVisibleItem + " v " + visibleItemCount + " t " + totalItemCount);
            }
        });
    }

    private class SelectingAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // One blank row is added before the items and one after: 3 items give 5 rows, and no
            // items give none.
            return mItems.isEmpty() ? 0 : mItems.size() + 2;
        }

        @Override
        public boolean isEmpty() {
            // Reports emptiness from the real items, ignoring the padding rows.
            return mItems.isEmpty();
        }

        @Override
        public Object getItem(final int position) {
            // Positions 0 and size + 1 are padding and have no item behind them.
            return mItems.get(position - 1);
        }

        @Override
        public long getItemId(final int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, final ViewGroup parent) {
            // Rows are reused, so the text is set on every call, including clearing it for padding
            // rows.
            if (convertView == null) {
                final TextView textView = (TextView) LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.item_selecting_item, parent, false);
                convertView = textView;
            }
            final TextView textView = (TextView) convertView;
            textView.setText(position == 0 || position == mItems.size() + 1 ? "" : mItems.get(position - 1).toString());
            return convertView;
        }
    }
}
