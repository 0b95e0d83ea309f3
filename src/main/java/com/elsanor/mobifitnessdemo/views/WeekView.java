/*
 * Draws a horizontal, swipeable strip of day cells, one week per page, over a date range that
 * starts at mMinDate and spans mVisibleWeeksCount weeks. updateDateRange sets the range and keeps
 * the selected day inside it. setActiveDays limits which days can be picked and moves the
 * selection to the nearest allowed day. Touches go through a GestureDetector: drags change
 * mScrollX, flings and releases call animateToWeek, and taps select a day. onDraw paints the
 * current week and its neighbours by reusing one inflated item view, and the listener is told
 * whenever the selected day changes.
 */
package com.elsanor.mobifitnessdemo.views;

import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.annotation.Keep;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.TextView;

import com.elsanor.mobifitnessdemo.R;
import com.elsanor.mobifitnessdemo.api.models.ColorSettings;
import com.elsanor.mobifitnessdemo.utils.LogHelper;
import com.elsanor.mobifitnessdemo.utils.Prefs;
import com.elsanor.mobifitnessdemo.utils.ThemeUtils;
import com.elsanor.mobifitnessdemo.utils.TimeUtils;
import com.elsanor.mobifitnessdemo.utils.ViewUtils;

import java.text.DateFormatSymbols;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;

public class WeekView extends View {

    /**
     * Minimum horizontal fling speed, in pixels per second as reported by GestureDetector, needed
     * to turn the page.
     */
    private static final int FLING_THRESHOLD = 1000;
    /**
     * Joda pattern used to turn a day into a key for mActiveDays, so every string in that set must
     * use this format.
     */
    public static final String ACTIVE_DAY_TEMPLATE = "yyyy-MM-dd";
    private static final String TAG = LogHelper.getTag(WeekView.class);
    /**
     * Short weekday names ordered Monday first, so index 0 matches Joda day-of-week 1.
     */
    private final List<String> mWeekDays = new ArrayList<>(7);
    /**
     * Horizontal drag offset of the current page in pixels; positive values reveal the next week.
     */
    private int mScrollX;
    /**
     * Zero-based index of the shown week, counted from mMinDate; kept within 0 to getWeekCount() -
     * 1 by the gesture handlers.
     */
    private int mCurrentWeek;
    private DateTime mMinDate;
    private DateTime mMaxDate;
    private DateTime mCurrentDay = new DateTime();
    private Drawable mRightChevron;
    private Drawable mLeftChevron;
    private GestureDetector mGestureDetector;
    /**
     * Keys of the days that may be picked; null means every day is allowed.
     */
    private Set<String> mActiveDays = null;
    protected WeekViewListener mListener;
    private ObjectAnimator mAnimator;
    private int mSelectedDayColor;
    private int mActiveDayColor;
    private int mNotActiveDayColor;
    private TextView mWeekDayView;
    private TextView mMonthDayView;
    private View mItemView;
    protected int mVisibleWeeksCount;
    protected boolean mFixedWeeks;
    private int mSidePadding;

    public WeekView(final Context context) {
        super(context);
        init();
    }

    public WeekView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public WeekView(final Context context, final AttributeSet attrs, final int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public WeekView(final Context context, final AttributeSet attrs, final int defStyleAttr,
                    final int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    @SuppressLint("InflateParams")
    private void init() {
        try {
            // cache the device's configured weekdays
            final String[] weekDays = new DateFormatSymbols().getShortWeekdays();
            int startDay = 2;
            for (int i = 0; i < 7; i++) {
                mWeekDays.add(weekDays[startDay]);
                if (startDay == 7) {
                    startDay = 1;
                } else {
                    startDay++;
                }
            }
            mVisibleWeeksCount = 2;
            mFixedWeeks = true;

            mGestureDetector = new GestureDetector(getContext(), getGestureListener());
            // The property name "mScrollX" makes the animator call setMScrollX on each frame.
            mAnimator = ObjectAnimator.ofInt(WeekView.this, "mScrollX", 0, 0);

            setFocusableInTouchMode(true);
            mSidePadding = getResources().getDimensionPixelSize(R.dimen.week_view_side_padding);

            final ColorSettings colorSettings = Prefs.getColorSettings();
            mRightChevron = ViewUtils.getTintedDrawable(getContext(),
                    R.drawable.week_view_right_shevron, colorSettings.getIconColor());
            mLeftChevron = ViewUtils.getTintedDrawable(getContext(),
                    R.drawable.week_view_left_shevron, colorSettings.getIconColor());

            // One item view is inflated and reused for every cell, since drawWeek draws it again
            // for each day.
            mItemView = LayoutInflater.from(getContext()).inflate(R.layout.item_week_view, null);
            mWeekDayView = (TextView) mItemView.findViewById(R.id.weekDay);
            mMonthDayView = (TextView) mItemView.findViewById(R.id.monthDay);
            ViewUtils.setBackground(mMonthDayView, ThemeUtils.weekViewDayOfMonthBackground());

            setTextColor(colorSettings.getTextSecondary2Color(),
                    colorSettings.getTextSecondaryColor(),
                    colorSettings.getButtonTextColor(),
                    colorSettings.getTextPrimaryColor());

            // The catch below drops any failure, so fields set after the failing step stay at
            // their defaults.
            updateDateRange(new DateTime());
        } catch (Exception exe){
            // initialisation errors are ignored
        }
    }

    public void setTextColor(int weekDayColor, int notActiveDayColor, int selectedDayColor,
                             int activeDayColor) {
        mWeekDayView.setTextColor(weekDayColor);
        mNotActiveDayColor = notActiveDayColor;
        mSelectedDayColor = selectedDayColor;
        mActiveDayColor = activeDayColor;
        invalidate();
    }

    /**
     * Recomputes the range from a date and clamps the selected day into it. For example, with
     * fixed weeks, two visible weeks and a Wednesday the 10th, mMinDate becomes Monday the 8th and
     * mMaxDate Monday the 22nd.
     */
    public void updateDateRange(DateTime currentDate) {
        LogHelper.i("WeekView", "on updateDateRange visibleCount = " + mVisibleWeeksCount);
        mMinDate = TimeUtils.getDayStart(currentDate);
        if (mFixedWeeks) {
            // Joda counts Monday as 1, so this steps back one day at a time until the week start.
            while (mMinDate.getDayOfWeek() != 1) {
                mMinDate = mMinDate.dayOfWeek().addToCopy(-1);
            }
        }
        mMaxDate = mMinDate.weekOfWeekyear().addToCopy(mVisibleWeeksCount);
        if (mCurrentDay.isBefore(mMinDate)) {
            setCurrentDay(mMinDate);
        } else if (mCurrentDay.isAfter(mMaxDate)) {
            setCurrentDay(mMaxDate);
        }
        invalidate();
    }

    /**
     * Stores the allowed days and, if the selected day is not allowed, first searches forward day
     * by day, then backward if the forward search ended past mMaxDate. It tracks how many week
     * pages the search crosses so the view can scroll to the new day's page.
     */
    public void setActiveDays(final Set<String> activeDays) {
        mActiveDays = activeDays;
        if (!isDayAllowed(mCurrentDay)) {
            DateTime nextAllowedDay = mCurrentDay;
            int nextAllowedWeek = mCurrentWeek;
            while (true) {
                nextAllowedDay = nextAllowedDay.plusDays(1);

                // Moving forward onto a Monday means entering the next week page.
                if (nextAllowedDay.getDayOfWeek() == 1) {
                    nextAllowedWeek++;
                }

                // The search also stops once it reaches mMaxDate, even if no allowed day was
                // found.
                if (isDayAllowed(nextAllowedDay) || !mMaxDate.isAfter(nextAllowedDay)) {
                    break;
                }
            }

            if(mMaxDate.isBefore(nextAllowedDay)) {
                nextAllowedDay = mCurrentDay;
                nextAllowedWeek = mCurrentWeek;
                while (true) {
                    nextAllowedDay = nextAllowedDay.minusDays(1);

                    // Moving backward onto a Sunday means entering the previous week page.
                    if (nextAllowedDay.getDayOfWeek() == 7) {
                        nextAllowedWeek--;
                    }

                    if (isDayAllowed(nextAllowedDay) || !mMinDate.isBefore(nextAllowedDay)) {
                        break;
                    }
                }
            }

            // A new day is applied only when it lies after mMinDate.
            if(mMinDate.isBefore(nextAllowedDay)) {
                if(mFixedWeeks && mCurrentWeek != nextAllowedWeek) {
                    animateToWeek(nextAllowedWeek, 0);
                }
                setCurrentDay(nextAllowedDay);
                updateDateRange(nextAllowedDay);
            }
        }
        invalidate();
    }

    public void setLastWeek(DateTime lastAllowedWeek) {}

    public DateTime getCurrentDay() {
        // Keeps the same date fields but labels them with the device's default time zone.
        return mCurrentDay.withZoneRetainFields(DateTimeZone.getDefault());
    }

    public void setCurrentDay(final DateTime currentDay) {
        LogHelper.i("WeekView", "on setCurrentDay visibleCount = " + mVisibleWeeksCount);
        // The listener is notified and the view redrawn only when the calendar day actually
        // changes, not just the time.
        if (mCurrentDay == null || !TimeUtils.isSameDay(mCurrentDay, currentDay)) {
            mCurrentDay = currentDay;

            if (mListener != null) {
                mListener.onCurrentDayChanged();
            }
            invalidate();
        }
    }

    /**
     * Switching modes recomputes mMinDate, because fixed weeks align the range to Mondays.
     */
    public void setFixedWeeks(boolean fixedWeeks) {
        mFixedWeeks = fixedWeeks;
        updateDateRange(mCurrentDay);
    }

    private int getWeekCount() {
        return mVisibleWeeksCount;
    }


    @SuppressWarnings("all")
    @Override
    protected void onDraw(final Canvas canvas) {
        // Only the current week and one on each side are drawn, since a drag of at most one page
        // can show only those.
        final int weekDelta = 1;
        for (int i = -weekDelta; i <= weekDelta; i++) {
            final int weekIndex = mCurrentWeek + i;
            if (weekIndex >= 0 && weekIndex < getWeekCount()) {
                drawWeek(canvas, weekIndex);
            }
        }
    }

    private void drawWeek(final Canvas canvas, final int weekIndex) {
        final DateTime weekStartDate = mFixedWeeks ? mMinDate.weekOfWeekyear().addToCopy(weekIndex)
                : mMinDate.plusWeeks(weekIndex);
        final int itemWidth = getItemWidth();

        // Each week page is one view width apart, shifted by the drag offset. For example, with a
        // width of 1080, padding 20 and mScrollX 300, the next week's first cell starts at 20 -
        // 300 + 1080 = 800.
        int left = mSidePadding - mScrollX + (weekIndex - mCurrentWeek) * getWidth();

        // The left chevron sits just before the first cell and appears on every week except the
        // first.
        if (weekIndex > 0) {
            final int chevronTop = (getHeight() - mLeftChevron.getIntrinsicHeight()) / 2;
            mLeftChevron.setBounds(left - mLeftChevron.getIntrinsicWidth(), chevronTop, left,
                    chevronTop + mLeftChevron.getIntrinsicHeight());
            mLeftChevron.draw(canvas);
        }
        final int heightSpec = MeasureSpec.makeMeasureSpec(getHeight(), MeasureSpec.EXACTLY);
        final int widthSpec = MeasureSpec.makeMeasureSpec(itemWidth, MeasureSpec.EXACTLY);

        final int weekOfDay = weekStartDate.dayOfWeek().get();
        // Turns Joda's Monday = 1 numbering into an index into mWeekDays. In non-fixed mode a
        // Thursday start gives indices 3 to 9, and the modulo wraps them to Thursday through
        // Wednesday.
        final int startDate = weekOfDay - 1;
        final int endDate = startDate + 7;
        DateTime itemDate = weekStartDate;
        for (int i = startDate; i < endDate; i++) {
            if(left + itemWidth > 0 || left < getWidth()) {
                mWeekDayView.setText(mWeekDays.get(i % 7));
                mMonthDayView.setText(String.valueOf(itemDate.getDayOfMonth()));
                boolean isSelected = TimeUtils.isSameDay(itemDate, mCurrentDay);
                mMonthDayView.setSelected(isSelected);
                // The selected day wins. Otherwise a day counts as active only if it is today or
                // later and allowed, and all other days use the inactive colour.
                if (isSelected) {
                    mMonthDayView.setTextColor(mSelectedDayColor);
                } else if (!TimeUtils.getDayStart(new DateTime()).isAfter(itemDate) &&
                        isDayAllowed(itemDate)) {
                    mMonthDayView.setTextColor(mActiveDayColor);
                } else {
                    mMonthDayView.setTextColor(mNotActiveDayColor);
                }
                // The shared item view must be measured and laid out before each draw so it takes
                // the cell size, then the canvas is shifted to the cell's position.
                mItemView.measure(widthSpec, heightSpec);
                mItemView.layout(0, 0, itemWidth, getHeight());
                canvas.save();
                canvas.translate(left, 0);
                mItemView.draw(canvas);
                canvas.restore();
            }
            // After layout the item width equals itemWidth, so this moves left to the next cell.
            left += mItemView.getWidth();
            itemDate = itemDate.dayOfMonth().addToCopy(1);
        }
        // The right chevron follows the last cell on every week except the last.
        if (weekIndex < getWeekCount() - 1) {
            final int chevronTop = (getHeight() - mRightChevron.getIntrinsicHeight()) / 2;
            mRightChevron.setBounds(left, chevronTop, left + mRightChevron.getIntrinsicWidth(),
                    chevronTop + mRightChevron.getIntrinsicHeight());
            mRightChevron.draw(canvas);
        }
    }


    private int getItemWidth() {
        // Seven equal cells fill the width left after both side paddings. For example, (1080 - 40)
        // / 7 = 148 pixels, with the remainder dropped by integer division.
        return (getWidth() - mSidePadding * 2) / 7;
    }

    private boolean isDayAllowed(final DateTime allowedDay) {
        return mActiveDays == null || mActiveDays.contains(allowedDay.toString(ACTIVE_DAY_TEMPLATE));
    }

    @Override
    public boolean onTouchEvent(final MotionEvent ev) {
        final boolean result = mGestureDetector.onTouchEvent(ev);

        // When the gesture detector did not take a release or cancel, the page snaps. A drag past
        // half the width moves one week that way, and otherwise the view springs back to the
        // current week.
        if (!result && (ev.getAction() == MotionEvent.ACTION_CANCEL
                || ev.getAction() == MotionEvent.ACTION_UP)) {

            int newWeek = mCurrentWeek;
            if (mScrollX > getWidth() / 2) {
                newWeek++;
            }
            if (mScrollX < -getWidth() / 2) {
                newWeek--;
            }
            animateToWeek(newWeek, 0);
        }

        return result;
    }

    @SuppressWarnings("UnusedDeclaration")
    @Keep
    private void setMScrollX(final int scrollX) {
        mScrollX = scrollX;
        invalidate();
    }

    private GestureDetector.OnGestureListener getGestureListener() {
        return new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // Returning false when the view is disabled makes the detector ignore the rest of
                // the gesture.
                return isEnabled();
            }

            @Override
            public boolean onSingleTapUp(final MotionEvent ev) {
                // Taps are ignored while a page is mid-drag or mid-animation.
                if (mScrollX != 0) {
                    return false;
                }

                // Maps the tap to a cell. For example, x = 350, padding 20 and cell width 148 give
                // 2.23, the third day of the shown week.
                final double index = (ev.getX() - mSidePadding) / getItemWidth();

                final boolean matched = (0.0 <= index) && (index < 7.0);

                if (matched) {
                    final DateTime date;
                    if(mFixedWeeks) {
                        date = mMinDate.weekOfWeekyear().addToCopy(mCurrentWeek)
                                .dayOfMonth().addToCopy((int) index);
                    } else {
                        date = mMinDate
                                .plusWeeks(mCurrentWeek)
                                .dayOfMonth().addToCopy((int) index);
                    }
                    if (isDayAllowed(date)) {
                        setCurrentDay(date);
                    }
                }
                // Returning false leaves the release to onTouchEvent, which then calls
                // animateToWeek for the current week with mScrollX already zero.
                return false;
            }

            @Override
            public boolean onScroll(final MotionEvent e1, final MotionEvent e2,
                                    final float distanceX, final float distanceY) {
                if (mAnimator.isRunning()) {
                    return false;
                }

                // GestureDetector reports distanceX as the previous x minus the current x, so
                // dragging the finger left increases mScrollX toward the next week.
                mScrollX = (int) (mScrollX + distanceX);
                // No overscroll is allowed before the first week or after the last one.
                if (mScrollX < 0 && mCurrentWeek == 0) {
                    mScrollX = 0;
                }
                if (mScrollX > 0 && mCurrentWeek == getWeekCount() - 1) {
                    mScrollX = 0;
                }

                invalidate();
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                if (mAnimator.isRunning()) {
                    return false;
                }

                if (Math.abs(velocityX) > FLING_THRESHOLD) {

                    // A negative velocity means the finger moved left, which turns to the next
                    // week.
                    if (velocityX < 0 && mCurrentWeek < getWeekCount() - 1) {
                        animateToWeek(mCurrentWeek + 1, velocityX);
                        return true;
                    }

                    if (velocityX > 0 && mCurrentWeek > 0) {
                        animateToWeek(mCurrentWeek - 1, velocityX);
                        return true;
                    }
                }

                return false;
            }
        };
    }

    /**
     * Switches mCurrentWeek at once but keeps the content in place on screen, then animates the
     * offset to zero. For example, going from week 0 to 1 with mScrollX 600 and a width of 1080
     * gives 600 - 1080 = -480, animated to 0.
     */
    private void animateToWeek(int newWeek, float velocityX) {
        LogHelper.i(TAG, "animating to week " + newWeek);
        velocityX = Math.abs(velocityX);

        if (mAnimator.isRunning()) {
            mAnimator.cancel();
        }

        mScrollX += (mCurrentWeek - newWeek) * getWidth();
        mCurrentWeek = newWeek;
        mAnimator = ObjectAnimator.ofInt(this, "mScrollX", mScrollX, 0);
        if (velocityX > 0) {
            // A faster fling gives a stronger slowdown. For example, 3000 px/s gives a factor of
            // 3.
            mAnimator.setInterpolator(new DecelerateInterpolator(Math.abs(velocityX / 1000)));
        }
        mAnimator.start();
    }

    public void setListener(final WeekViewListener listener) {
        mListener = listener;
    }

    /**
     * Only redraws the view. mMaxDate is recomputed on the next updateDateRange call.
     */
    public void setVisibleWeeksCount(int visibleWeeksCount) {
        mVisibleWeeksCount = visibleWeeksCount;
        invalidate();
    }

    public interface WeekViewListener {
        void onCurrentDayChanged();
    }
}
