/*
 * Counts down the wait before an SMS code can be resent, showing the time left as m:ss in a
 * countdown view once a second. When the count ends, it hides that view and enables the resend
 * view in the accent colour. The latest remaining time and a finished flag are kept so callers can
 * query them or start a new timer where this one stopped. Counting begins only when start() is
 * called.
 */
package com.elsanor.mobifitnessdemo.views;

import android.os.CountDownTimer;
import android.view.View;
import android.widget.TextView;

import com.elsanor.mobifitnessdemo.utils.Prefs;

public class RepeatConfirmSmsTimer extends CountDownTimer {

    private TextView resendTextView;
    private TextView targetView;
    private String template;
    private long remainingTime;
    private boolean isFinished = false;
    private int colorElements;
    private int colorWarning;
    private String commit;


    public RepeatConfirmSmsTimer(TextView resendView, TextView countdownView, long remainingTime) {
        // Ticks every 1000 ms for the given total.
        super(remainingTime, 1000);

        this.remainingTime = remainingTime;
        this.resendTextView = resendView;

        colorWarning = Prefs.getColorSettings().getWarningColor();
        colorElements = Prefs.getColorSettings().getAccentColor();

        template = "%s:%s";
        targetView = countdownView;
        // The countdown text uses the warning colour from the colour settings for the whole run.
        targetView.setTextColor(colorWarning);
    }

    @Override
    public void onTick(long millisUntilFinished) {
        if (targetView != null) {
            targetView.setEnabled(false);
            // Whole seconds, truncated: 75400 ms gives 75 s, shown as "1:15"; 65000 ms shows
            // "1:05" because seconds under 10 get a leading zero.
            long seconds = millisUntilFinished / 1000;
            targetView.setText(String.format(
                    template,
                    seconds / 60, (((seconds % 60) < 10) ? "0" : "") + (seconds % 60)));
            // Holds the remaining milliseconds, so a later timer can resume from getRemainingTime().
            remainingTime = millisUntilFinished;
        } else {
            // Without a target view, the timer stops itself.
            cancel();
        }
    }

    @Override
    public void onFinish() {
        if (targetView != null && resendTextView != null) {
            targetView.setText(null);
            targetView.setVisibility(View.GONE);
            targetView.setEnabled(true);
            resendTextView.setEnabled(true);
            resendTextView.setTextColor(colorElements);
        }
        // Reset even when the views are null, so isFinished and getRemainingTime report completion
        // in every case.
        remainingTime = 0;
        isFinished = true;
    }

    public boolean isFinished() {
        return isFinished;
    }

    public long getRemainingTime() {
        return remainingTime;
    }
}
