package com.elsanor.mobifitnessdemo.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v7.widget.AppCompatSpinner;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

/**
 * Spinner that can show "nothing selected": setCurrentPosition with a position outside the
 * adapter (e.g. AdapterView.INVALID_POSITION) leaves no valid item selected, and the hint is drawn
 * in place of the item until the user picks one.
 */
public class AppSpinner extends AppCompatSpinner {

    private String mHint;
    private boolean mNothingSelected;

    public AppSpinner(Context context) {
        super(context);
    }

    public AppSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setHint(String hint) {
        mHint = hint;
        invalidate();
    }

    public void setCurrentPosition(int position) {
        if (position >= 0 && position < getCount()) {
            setSelection(position);
        } else {
            mNothingSelected = true;
            invalidate();
        }
    }

    /**
     * Also reached when the user picks an item from the drop-down or dialog, which makes the
     * selection valid again.
     */
    @Override
    public void setSelection(int position) {
        mNothingSelected = false;
        super.setSelection(position);
        invalidate();
    }

    public boolean isValidItemSelected() {
        return !mNothingSelected && getSelectedItemPosition() != INVALID_POSITION;
    }

    /**
     * While nothing is selected the item view is not drawn; the hint is, in the item view's place
     * and with its text size and hint colour.
     */
    @Override
    protected void dispatchDraw(Canvas canvas) {
        if (!mNothingSelected) {
            super.dispatchDraw(canvas);
            return;
        }
        View selectedView = getSelectedView();
        if (mHint != null && selectedView instanceof TextView) {
            TextView textView = (TextView) selectedView;
            Paint paint = new Paint(textView.getPaint());
            paint.setColor(textView.getCurrentHintTextColor());
            canvas.drawText(mHint,
                    textView.getLeft() + textView.getTotalPaddingLeft(),
                    textView.getTop() + textView.getBaseline(),
                    paint);
        }
    }
}
