/*
 * Shows nomenclatures and their SKUs as an expandable list, with a header row for the type title
 * wherever the nomenclature type changes. setData rebuilds the flat mDataList of NomenclatureInfo
 * groups through updateData, which also decides whether every group stays open. The inner
 * ShopAdapter reads mDataList to draw header, sub-header and SKU rows. Each SKU row's holder sends
 * a click on its button, or on the whole row in details mode, to the SkuListListener.
 * mExpandedGroup tracks the one open group and is kept up to date by the listeners set in init.
 */
package com.elsanor.mobifitnessdemo.views;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.annimon.stream.Collectors;
import com.annimon.stream.Stream;
import com.elsanor.mobifitnessdemo.R;
import com.elsanor.mobifitnessdemo.database.Nomenclature;
import com.elsanor.mobifitnessdemo.database.NomenclatureType;
import com.elsanor.mobifitnessdemo.database.ShoppingItem;
import com.elsanor.mobifitnessdemo.database.Sku;
import com.elsanor.mobifitnessdemo.utils.Prefs;
import com.elsanor.mobifitnessdemo.utils.ThemeUtils;
import com.elsanor.mobifitnessdemo.utils.Utils;
import com.elsanor.mobifitnessdemo.utils.ViewUtils;

import java.util.ArrayList;
import java.util.List;

public class SkuListView extends ExpandableListView {

    /**
     * Flat list of groups in data order. Header rows hold a type title and no items; sub-header
     * rows hold one nomenclature and its SKUs.
     */
    private List<NomenclatureInfo> mDataList = new ArrayList<>();
    private ShopAdapter mAdapter;

    /**
     * Position of the open group, or -1 when none is open.
     */
    private int mExpandedGroup = -1;
    private boolean mIsAlwaysExpanded = false;
    /**
     * True when no two nomenclatures in a row share a type id. In that case header rows are
     * removed and every group uses the v2 item layout.
     */
    private boolean mIsTypeDismissed = false;

    private SkuListListener mSkuListListener;

    /**
     * When set, the next data update keeps every group open whatever the SKU count.
     */
    private boolean mForceExpanding = false;
    private boolean mShowDetailsButton = false;

    private int mButtonTextResId = R.string.read_more;

    public SkuListView(Context context) {
        super(context);
        init();
    }

    public SkuListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public SkuListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    @TargetApi(21)
    public SkuListView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    private void init() {
        setGroupIndicator(null);
        // Opening a group collapses the one opened before, so at most one stays open unless all
        // are always expanded. The collapse listener sets -1 first, and collapseIfExpanded then
        // stores the new position.
        setOnGroupExpandListener(this::collapseIfExpanded);
        setOnGroupCollapseListener(groupPosition -> mExpandedGroup = -1);
    }

    public void forceExpanding(boolean forceExpand) {
        mForceExpanding = forceExpand;
    }

    /**
     * Notifies the adapter so the visible rows are rebuilt. The flag itself is read in the
     * ShopItemViewHolder constructor, when a row is inflated.
     */
    public void setShowDetailsButton(boolean showDetailsButton) {
        this.mShowDetailsButton = showDetailsButton;
        if(mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * The adapter is created on the first call only. Later calls reuse it after collapsing
     * whatever is open.
     */
    public void setData(List<Nomenclature> data) {
        if (mAdapter == null) {
            mAdapter = new ShopAdapter(getContext());
            setAdapter(mAdapter);
        } else {
            // Collapses the open group and resets mExpandedGroup to -1 before rows are replaced,
            // so no old position carries over. In always-expanded mode every group is collapsed.
            if (mIsAlwaysExpanded) {
                for (int i = 0; i < mAdapter.getGroupCount(); i++) {
                    collapseGroup(i);
                }
            }
            collapseIfExpanded(-1);
        }
        updateData(data);
        mAdapter.notifyDataSetChanged();
    }

    @SuppressWarnings("unchecked")
    private void updateData(List<Nomenclature> data) {
        // Null or empty data leaves mDataList empty and mIsAlwaysExpanded unchanged from the
        // previous call.
        mDataList.clear();
        if(data != null && !data.isEmpty()) {
            updateAlwaysExpanded(data);
            NomenclatureType prevType = null;
            // Starts as true and is cleared as soon as a nomenclature follows one with the same
            // type id. Types A, B, C keep it true; types A, A, B clear it.
            mIsTypeDismissed = true;
            for (Nomenclature nomenclature : data) {
                // A nomenclature of the same type as the one before it is added without a new
                // header. A type whose id is null never matches, so each such nomenclature gets
                // its own header.
                if (prevType != null && prevType.getId() != null && nomenclature.getType() != null && prevType.getId().equals(nomenclature.getType().getId())) {
                    mIsTypeDismissed = false;
                    mDataList.add(new NomenclatureInfo(
                            nomenclature.getTitle(),
                            nomenclature.getSkuList() == null ? new ArrayList<ShoppingItem>(0) : Stream.of(nomenclature.getSkuList()).map(sku -> (ShoppingItem) sku).collect(Collectors.toList()),
                            false,
                            mIsAlwaysExpanded));
                } else {
                    prevType = nomenclature.getType();
                    // A nomenclature with a null type gets no header. prevType becomes null, so
                    // the next nomenclature always starts a new run.
                    if (prevType != null) {
                        mDataList.add(new NomenclatureInfo(prevType.getTitle(), new ArrayList<>(0), true, mIsAlwaysExpanded));
                    }
                    mDataList.add(new NomenclatureInfo(
                            nomenclature.getTitle(),
                            nomenclature.getSkuList() == null ? new ArrayList<ShoppingItem>(0) : Stream.of(nomenclature.getSkuList()).map(sku -> (ShoppingItem) sku).collect(Collectors.toList()),
                            false,
                            mIsAlwaysExpanded));
                }
            }
            if (mIsTypeDismissed) {
                // Keeps only sub-header rows, which drops every type header.
                mDataList = Stream.of(mDataList).filter(NomenclatureInfo::isSubHeader).collect(Collectors.toList());
            }
            // Notifies the list first so that it knows the new groups before expandGroup is called
            // for them.
            mAdapter.notifyDataSetChanged();
            if (mIsAlwaysExpanded) {
                for (int i = 0; i < mDataList.size(); i++) {
                    if (mDataList.get(i).isSubHeader()) {
                        // Header rows are skipped because they have no children. Each expand goes
                        // through collapseIfExpanded, which does not collapse anything while
                        // always-expanded is on.
                        expandGroup(i, false);
                    }
                }
            } else if (mExpandedGroup != -1) {
                expandGroup(mExpandedGroup);
            }
        } else {
            mAdapter.notifyDataSetChanged();
        }
    }

    private void updateAlwaysExpanded(List<Nomenclature> data) {
        // Forced expanding leaves mExpandedGroup as it is. A single nomenclature also switches to
        // always-expanded and clears it.
        if (mForceExpanding) {
            mIsAlwaysExpanded = true;
        } else if (data.size() == 1) {
            mIsAlwaysExpanded = true;
            mExpandedGroup = -1;
        } else {
            // stays expanded while the total number of SKUs seen so far does not exceed 5
            int size = 0;
            // For SKU counts 2, 3 and 1, the sum goes 2, 5, 6, so the loop stops at the third with
            // mIsAlwaysExpanded false.
            for (Nomenclature nomenclature : data) {
                size += nomenclature.getSkuList() == null ? 0 : nomenclature.getSkuList().size();
                mIsAlwaysExpanded = size <= 5;
                if (!mIsAlwaysExpanded) {
                    break;
                }
            }
        }
    }

    public void setSkuListListener(SkuListListener listener) {
        mSkuListListener = listener;
    }

    /**
     * In always-expanded mode nothing is collapsed, but the position is still recorded.
     */
    private void collapseIfExpanded(int groupPosition) {
        if (mExpandedGroup != -1 && !mIsAlwaysExpanded) {
            collapseGroup(mExpandedGroup);
        }
        mExpandedGroup = groupPosition;
    }

    public void setButtonText(int buttonTextResId) {
        // Zero or negative ids fall back to read_more. The id is applied to each button when its
        // holder is created.
        if(buttonTextResId <= 0) {
            mButtonTextResId = R.string.read_more;
            return;
        }
        mButtonTextResId = buttonTextResId;
    }

    public boolean isEmpty() {
        return mDataList == null || mDataList.isEmpty();
    }

    /**
     * The ordinals 0 and 1 serve as the adapter's group view types, so a header view is never
     * reused for a sub-header.
     */
    private enum GroupType { HEADER, SUB_HEADER }

    private class ShopAdapter extends BaseExpandableListAdapter {

        private Drawable mExpandedIndicator;
        private Drawable mCollapsedIndicator;

        ShopAdapter(Context context) {
            mExpandedIndicator = ViewUtils.getTintedDrawable(context, R.drawable.expandable_item_indicator_expanded, ThemeUtils.hintColor(context));
            mCollapsedIndicator = ViewUtils.getTintedDrawable(context, R.drawable.expandable_item_indicator_collapsed, ThemeUtils.hintColor(context));
        }

        @Override
        public int getGroupCount() {
            return mDataList.size();
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            // Header rows report no children, so they cannot expand.
            return getGroup(groupPosition).isHeader ? 0 : getGroup(groupPosition).items.size();
        }

        @Override
        public NomenclatureInfo getGroup(int groupPosition) {
            return mDataList.get(groupPosition);
        }

        @Override
        public ShoppingItem getChild(int groupPosition, int childPosition) {
            return getGroup(groupPosition).items.get(childPosition);
        }

        @Override
        public long getGroupId(int groupPosition) {
            // Ids are plain positions and hasStableIds is false, so the list does not carry
            // expansion state across data changes by id.
            return groupPosition;
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return childPosition;
        }

        @Override
        public boolean hasStableIds() {
            return false;
        }

        @Override
        public int getGroupTypeCount() {
            return GroupType.values().length;
        }

        @Override
        public int getGroupType(int groupPosition) {
            return (getGroup(groupPosition).isHeader ? GroupType.HEADER : GroupType.SUB_HEADER).ordinal();
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
            GroupType type = GroupType.values()[getGroupType(groupPosition)];
            if (convertView == null) {
                // Layout choice: v2 for every row when types are dismissed, otherwise the type
                // layout for headers and the item layout for sub-headers.
                convertView = LayoutInflater.from(parent.getContext()).inflate(
                        mIsTypeDismissed ?
                                R.layout.item_shop_nomenclature_item_v2 :
                                type.equals(GroupType.HEADER) ?
                                        R.layout.item_shop_nomenclature_type :
                                        R.layout.item_shop_nomenclature_item,
                        parent, false);
            }
            NomenclatureInfo group = getGroup(groupPosition);
            TextView title = (TextView) convertView.findViewById(R.id.text);
            title.setText(group.title);
            if(type.equals(GroupType.HEADER)) {
                // Header titles use the accent color from Prefs. Sub-headers instead show an
                // indicator that matches isExpanded.
                title.setTextColor(Prefs.getColorSettings().getAccentColor());
            } else if(type.equals(GroupType.SUB_HEADER)){
                ImageView expandedIndicator = (ImageView) convertView.findViewById(R.id.expandedIndicator);
                expandedIndicator.setImageDrawable(type.equals(GroupType.HEADER) ? null : isExpanded ? mExpandedIndicator : mCollapsedIndicator);
                convertView.invalidate();
            }

            return convertView;
        }

        @Override
        public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_shop_item, parent, false);
                // A holder is created only for a newly inflated row. Recycled rows reuse the
                // tagged holder and are rebound below.
                convertView.setTag(new ShopItemViewHolder(convertView));
            }
            ShopItemViewHolder holder = (ShopItemViewHolder) convertView.getTag();
            // The holder keeps the current item so that purchase sends the SKU shown in this row.
            holder.item = getChild(groupPosition, childPosition);
            holder.title.setText(holder.item.getTitle());
            holder.price.setText(Utils.getPossibleFreePrice(holder.item.getPrice()));
            return convertView;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            // Children are not selectable. Purchases come only through the holder's click
            // listeners.
            return false;
        }
    }

    class ShopItemViewHolder {
        ShoppingItem item;
        @BindView(R.id.shop_item_title) TextView title;
        @BindView(R.id.shop_item_price) TextView price;
        @BindView(R.id.shop_item_action_select) TextView button;

        ShopItemViewHolder(View view) {
            // Binding fills title, price and button, and adds the click listener that calls
            // purchase.
            ButterKnife.bind(this, view);
            view.setTag(this);
            button.setText(mButtonTextResId);
            // In details mode the button is hidden and the whole row calls purchase instead.
            button.setVisibility(mShowDetailsButton ? View.GONE : View.VISIBLE);
            if(mShowDetailsButton) {
                view.setOnClickListener(this::purchase);
            }
        }

        @OnClick(R.id.shop_item_action_select)
        public void purchase(View v) {
            if(mSkuListListener != null) {
                // The bound item is cast to Sku, so an item of any other ShoppingItem class throws
                // ClassCastException here.
                mSkuListListener.onPurchaseSku((Sku) item);
            }
        }
    }

    private class NomenclatureInfo {
        final String title;
        final List<ShoppingItem> items;
        final boolean isHeader;
        final boolean isAlwaysExpanded;

        private NomenclatureInfo(String title, List<ShoppingItem> items, boolean isHeader, boolean isAlwaysExpanded) {
            this.title = title;
            this.items = items;
            this.isHeader = isHeader;
            this.isAlwaysExpanded = isAlwaysExpanded;
        }

        boolean isSubHeader() {
            return !isHeader;
        }
    }

    public interface SkuListListener {
        void onPurchaseSku(Sku sku);
    }
}
