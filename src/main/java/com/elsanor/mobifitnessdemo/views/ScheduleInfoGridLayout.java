/*
 * A grid that shows small icons for a schedule entry's attributes. At construction it inflates one
 * image per InfoType, tinted with the icon colour from the colour settings, and keeps them
 * detached in mInfoMap. addInfoImage then attaches the requested image, so icons appear in the
 * order they are added.
 */
package com.elsanor.mobifitnessdemo.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.GridLayout;

import com.elsanor.mobifitnessdemo.R;
import com.elsanor.mobifitnessdemo.utils.Prefs;
import com.elsanor.mobifitnessdemo.utils.ViewUtils;

import java.util.HashMap;

public class ScheduleInfoGridLayout extends GridLayout {

    /**
     * Each constant maps to one prebuilt icon: the commercial, phone, bullhorn and thumb-up
     * drawables respectively.
     */
    public enum InfoType {
        COMMERCIAL, PRE_ENTRY, FREE_TRIAL, POPULAR
    }

    /**
     * Holds exactly one view per InfoType, filled in by initImages.
     */
    private HashMap<InfoType, AppImageView> mInfoMap = new HashMap<>();

    public ScheduleInfoGridLayout(final Context context) {
        super(context);
        initImages(context);
    }

    public ScheduleInfoGridLayout(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        initImages(context);
    }

    public ScheduleInfoGridLayout(final Context context, final AttributeSet attrs, final int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initImages(context);
    }

    @SuppressLint("NewApi")
    public ScheduleInfoGridLayout(final Context context, final AttributeSet attrs, final int defStyleAttr, final int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initImages(context);
    }

    private void initImages(final Context context) {
        final LayoutInflater inflater = LayoutInflater.from(context);
        // The tint is read once here, so a later change to the colour settings does not affect
        // icons already built.
        final int iconTint = Prefs.getColorSettings().getIconColor();

        // attachToRoot is false, so the icon gets the grid's layout params without being shown
        // yet.
        final AppImageView commercialBreakImage = (AppImageView) inflater.inflate(R.layout.item_schedule_info_image, this, false);
        commercialBreakImage.setImageDrawable(
                ViewUtils.getTintedDrawable(context, R.drawable.ic_commercial_24dp, iconTint));
        mInfoMap.put(InfoType.COMMERCIAL, commercialBreakImage);

        final AppImageView preEnterImage = (AppImageView) inflater.inflate(R.layout.item_schedule_info_image, this, false);
        preEnterImage.setImageDrawable(
                ViewUtils.getTintedDrawable(context, R.drawable.ic_phone_white_24dp, iconTint));
        mInfoMap.put(InfoType.PRE_ENTRY, preEnterImage);

        final AppImageView freeTrialImage = (AppImageView) inflater.inflate(R.layout.item_schedule_info_image, this, false);
        freeTrialImage.setImageDrawable(
                ViewUtils.getTintedDrawable(context, R.drawable.ic_bullhorn_24dp, iconTint));
        mInfoMap.put(InfoType.FREE_TRIAL, freeTrialImage);

        final AppImageView popularImage = (AppImageView) inflater.inflate(R.layout.item_schedule_info_image, this, false);
        popularImage.setImageDrawable(
                ViewUtils.getTintedDrawable(context, R.drawable.ic_thumb_up_outline_24dp, iconTint));
        mInfoMap.put(InfoType.POPULAR, popularImage);

    }

    /**
     * Each type's view can be attached only once. Adding the same type again passes a view that
     * already has a parent, and addView rejects that with IllegalStateException.
     */
    public void addInfoImage(final InfoType infoType) {
        this.addView(mInfoMap.get(infoType));
        this.invalidate();
        this.requestLayout();
    }
}
