/*
 * Draws an icon centred in its bounds, with a counter badge over the icon's top-right corner. In
 * count mode the badge shows the number, or shrinks to an empty pill for zero when showAlways is
 * set. With mShowCount off, it is a plain square dot. setCount and setShowCount redraw through
 * invalidateSelf.
 */
package com.elsanor.mobifitnessdemo.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.annotation.IntRange;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextPaint;
import android.widget.TextView;

import com.elsanor.mobifitnessdemo.R;

public class DrawerDrawable extends Drawable {

    private Drawable mIconDrawable;
    private Drawable mCounterBackground;
    private TextPaint mTextPaint;
    private Rect mTextBounds = new Rect();
    private int mCounterHeight;
    private int mCounterSidePadding;
    private int mCounterTopMargin;
    private int mCount;
    /**
     * When true, the badge is drawn even when the count is 0.
     */
    private boolean showAlways = false;

    public DrawerDrawable(Context context, int iconResId, int counter) {
        mCount = counter;
        mIconDrawable = ViewUtils.getDrawable(context, iconResId);
        mCounterBackground = ThemeUtils.getNotificationCounterBackground();
        // The TextView is only used to read the caption style's text size and typeface into the
        // paint.
        final TextView textView = new TextView(context);
        textView.setTextAppearance(context, R.style.TextAppearance_AppTheme_Caption);
        mTextPaint = new TextPaint();
        mTextPaint.setTextSize(textView.getTextSize());
        mTextPaint.setTypeface(textView.getTypeface());
        mTextPaint.setColor(Color.WHITE);
        mTextPaint.setAntiAlias(true);
        mCounterHeight = context.getResources().getDimensionPixelSize(R.dimen.notification_counter_height);
        mCounterSidePadding = context.getResources().getDimensionPixelSize(R.dimen.notification_counter_side_padding);
        mCounterTopMargin = context.getResources().getDimensionPixelSize(R.dimen.drawer_counter_top_margin);
    }

    public DrawerDrawable(Context context, int iconResId) {
        this(context, iconResId, 0);
    }

    public void setAlwaysShowCounter(boolean showAlways) {
        this.showAlways = showAlways;
    }

    /**
     * True draws the numbered badge; false draws only a dot.
     */
    private boolean mShowCount = true;

    @Override
    public void draw(@NonNull Canvas canvas) {
        Rect bounds = getBounds();
        // Integer division centres the icon at its intrinsic size; there may be a 1 px bias for
        // odd sizes.
        int iconLeft = bounds.centerX() - mIconDrawable.getIntrinsicWidth() / 2;
        int iconTop = bounds.centerY() - mIconDrawable.getIntrinsicHeight() / 2;
        mIconDrawable.setBounds(iconLeft, iconTop, iconLeft + mIconDrawable.getIntrinsicWidth(),
                iconTop + mIconDrawable.getIntrinsicHeight());
        mIconDrawable.draw(canvas);
        if (mShowCount) {
            if (mCount != 0 || showAlways) {
                final int height;
                if (mCount == 0) {
                    // A zero count shown because of showAlways gets a badge at 65% height with no
                    // text.
                    height = (int) (mCounterHeight * 0.65f);
                } else {
                    height = mCounterHeight;
                }
                String count = mCount == 0 ? "" : mCount + "";
                int textLength = (int) mTextPaint.measureText(count);
                // A single digit gives a square badge. With two or more digits, the width is the
                // text width plus padding on both sides.
                int width = count.length() == 1 ? height : textLength + mCounterSidePadding * 2;
                // The badge is centred on the icon's right edge, then pulled left if it would run
                // past the right side of the bounds.
                int x = iconLeft + mIconDrawable.getIntrinsicWidth() - width / 2;
                if (x + width > bounds.right) {
                    x = bounds.right - width;
                }
                // Centred on the icon's top edge, then shifted down by the top margin.
                int y = iconTop - height / 2 + mCounterTopMargin;
                mCounterBackground.setBounds(x, y, x + width, y + height);
                mCounterBackground.draw(canvas);
                mTextPaint.getTextBounds(count, 0, count.length(), mTextBounds);
                // Places the baseline half the text height below the badge centre, so the glyphs
                // sit roughly centred vertically.
                canvas.drawText(count, x + mCounterSidePadding, y + height / 2 + mTextBounds.height() / 2f, mTextPaint);
            }
        }
        else {
            if (mCount != 0 || showAlways) {
                // 0.65 × 1.2 = 0.78 of the counter height; for a height of 20 this gives (int)
                // 15.6 = 15.
                final int height = (int) (mCounterHeight * 0.65f * 1.2f);
                int width = height;
                int x = iconLeft + mIconDrawable.getIntrinsicWidth() - width / 2;
                if (x + width > bounds.right) {
                    x = bounds.right - width;
                }
                int y = iconTop - height / 2 + mCounterTopMargin;
                mCounterBackground.setBounds(x, y, x + width, y + height);
                mCounterBackground.draw(canvas);
            }

        }
    }

    @Override
    public void setAlpha(@IntRange(from = 0, to = 255) int alpha) {
        // ignored
    }

    @Override
    public void setColorFilter(@Nullable ColorFilter colorFilter) {
        // ignored
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }

    public void setCount(int count) {
        mCount = count;
        // Asks the drawable's callback to redraw, so the new count appears.
        invalidateSelf();
    }

    public void setShowCount(boolean showCount) {
        mShowCount = showCount;
        invalidateSelf();
    }
}
