/*
 * Shows a full-screen, swipeable photo viewer. createIntent stores a copy of the image list and a
 * clamped start index in intent extras. onCreate reads them back and attaches an adapter that
 * builds one zoomable PhotoView per page, filled through Glide. The start page is set only on a
 * fresh launch. The toolbar is made transparent, and the title and shadow view are turned off.
 */
package com.elsanor.mobifitnessdemo.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;

import com.elsanor.mobifitnessdemo.R;
import com.elsanor.mobifitnessdemo.application.GlideApp;
import com.elsanor.mobifitnessdemo.views.HackyViewPager;

import java.util.ArrayList;
import java.util.List;

import uk.co.senab.photoview.PhotoView;

public class PhotoPagerActivity extends BaseActivity {

    private static final String EXTRAS_PHOTOS = "photos";
    private static final String EXTRAS_FIRST_ITEM = "first_item";

    public static Intent createIntent(Context context, List<String> img, int firstImageIndex) {
        Intent intent = new Intent(context, PhotoPagerActivity.class);
        intent.putExtras(getIntentExtras(img, firstImageIndex));
        return intent;
    }

    private static Bundle getIntentExtras(List<String> img, int firstImageIndex) {
        Bundle args = new Bundle();
        // A null or empty list gives an empty bundle, so onCreate falls back to an empty list and
        // a start item of -2.
        if (img == null || img.isEmpty()) return args;
        // The index is clamped to [0, size-1]. With 3 images, 7 becomes 2 and -4 becomes 0. The
        // list is non-empty here, so the upper clamp cannot produce a negative index.
        if (firstImageIndex >= img.size()) firstImageIndex = img.size() - 1;
        if (firstImageIndex < 0) firstImageIndex = 0;
        args.putStringArrayList(EXTRAS_PHOTOS, new ArrayList<>(img));
        args.putInt(EXTRAS_FIRST_ITEM, firstImageIndex);
        return args;
    }

    @BindView(R.id.pager) HackyViewPager mPager;
    private List<String> mPhotos;

    @SuppressLint("MissingSuperCall")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Uses BaseActivity's four-argument onCreate (layout, "none", false); the lint suppression
        // covers the one-argument super not being called directly.
        super.onCreate(savedInstanceState, R.layout.activity_photo_pager, "none", false);

        mPhotos = hasExtra(EXTRAS_PHOTOS) ? getIntent().getStringArrayListExtra(EXTRAS_PHOTOS) : new ArrayList<>();
        mPager.setAdapter(new PhotoPagerAdapter());
        mPager.setPageMargin(getResources().getDimensionPixelOffset(R.dimen.photo_pager_spacing));
        // Only the first creation sets the page. After recreation, the pager keeps the page it
        // restored.
        if (savedInstanceState == null) {
            // With no extra, -2 is passed and ViewPager clamps negative items to page 0.
            int firstItem = hasExtra(EXTRAS_FIRST_ITEM) ? getIntentExtras().getInt(EXTRAS_FIRST_ITEM) : -2;
            mPager.setCurrentItem(firstItem);
        }
        getToolbar().setBackgroundColor(Color.TRANSPARENT);
    }

    @Override
    public String getActivityTitle() {
        return "";
    }

    @Override
    protected boolean hasShadowView() {
        return false;
    }

    private class PhotoPagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            // Guards against mPhotos being null, because getStringArrayListExtra can return null.
            return mPhotos != null ? mPhotos.size() : 0;
        }

        @Override
        public View instantiateItem(ViewGroup container, int position) {
            // Each page gets a new PhotoView, which is added to the container and returned as the
            // page key. That is why isViewFromObject compares by identity and destroyItem casts
            // the key back to a View.
            PhotoView imageView = new PhotoView(container.getContext());

            GlideApp.with(imageView)
                    .load(mPhotos.get(position))
                    .into(imageView);

            container.addView(imageView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            return imageView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }
}
