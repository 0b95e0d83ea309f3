/*
 * ViewPager adapter that shows one image per path or URL, loaded with Glide into an inflated photo
 * item, and reports taps with the path and position. setItems replaces the list, and because
 * getItemPosition returns POSITION_NONE, the pager then rebuilds every page instead of reusing old
 * ones.
 */
package com.elsanor.mobifitnessdemo.adapters;

import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.elsanor.mobifitnessdemo.R;
import com.elsanor.mobifitnessdemo.application.GlideApp;

import java.util.ArrayList;
import java.util.List;

public class ImagePagerAdapter extends PagerAdapter {
    private final List<String> mItems = new ArrayList<>();
    private OnSelectedListener mOnSelectListener;
    private ImageView.ScaleType mScaleType = ImageView.ScaleType.CENTER_CROP;

    public void setItems(List<String> items) {
        mItems.clear();
        // Items are copied into the adapter's own list, so the caller may change its list
        // afterwards, while a null argument throws here.
        mItems.addAll(items);
        notifyDataSetChanged();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        String path = mItems.get(position);
        final View view = LayoutInflater.from(container.getContext()).inflate(R.layout.item_club_photo, container, false);
        final ImageView imageView = (ImageView) view.findViewById(R.id.image);
        // The scale type is read only when a page is built, so setScaleType affects only pages
        // created after the call.
        imageView.setScaleType(mScaleType);
        GlideApp.with(imageView.getContext()).load(path).into(imageView);
        view.setOnClickListener(v -> {
            if (mOnSelectListener != null) {
                // The path and position are captured when the page is built, and they stay current
                // because setItems forces every page to be rebuilt.
                mOnSelectListener.onItemSelected(path, position);
            }
        });
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public int getCount() {
        return mItems.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public int getItemPosition(Object object) {
        // Returning POSITION_NONE makes the pager treat every existing page as gone after a data
        // change, so it destroys and recreates each page.
        return PagerAdapter.POSITION_NONE;
    }

    public void setOnSelectListener(OnSelectedListener onSelectListener) {
        mOnSelectListener = onSelectListener;
    }

    public interface OnSelectedListener {
        void onItemSelected(String url, int position);
    }

    public void setScaleType(ImageView.ScaleType scaleType) {
        mScaleType = scaleType;
    }
}
