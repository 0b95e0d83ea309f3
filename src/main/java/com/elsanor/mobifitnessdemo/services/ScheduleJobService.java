/*
 * Runs the user schedule update check as a JobScheduler job on Lollipop and later. Each item the
 * check emits schedules the next update through ScheduleHelper. The job reports itself finished on
 * success or error and asks for a retry on error. It also asks for a retry when the system stops
 * the job while the request is still subscribed.
 */
package com.elsanor.mobifitnessdemo.services;

import android.annotation.TargetApi;
import android.app.job.JobParameters;
import android.app.job.JobService;
import android.os.Build;

import com.elsanor.mobifitnessdemo.api.SimpleRxSubscriber;
import com.elsanor.mobifitnessdemo.api.services.ScheduleHelper;
import com.elsanor.mobifitnessdemo.api.services.ScheduleService;
import com.elsanor.mobifitnessdemo.utils.LogHelper;

import rx.Subscription;

@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class ScheduleJobService extends JobService {

    private static final String TAG = LogHelper.getTag(ScheduleJobService.class);

    private Subscription subscribe;
    /**
     * Stays false unless the request fails, so a successful run is not rescheduled.
     */
    private boolean needsReschedule = false;

    @Override
    public boolean onStartJob(final JobParameters params) {
        LogHelper.d(TAG, "job started");
        // doOnNext schedules the next update as soon as the check emits, before the subscriber
        // sees completion.
        subscribe = ScheduleService.getInstance().checkUserScheduleUpdates()
                .doOnNext(o -> ScheduleHelper.scheduleNextUserScheduleUpdate())
                .subscribe(new SimpleRxSubscriber<Object>() {
                    @Override
                    public void onError(Throwable throwable) {
                        super.onError(throwable);
                        LogHelper.d(TAG, "request error, rescheduling job");
                        // Passing true to jobFinished asks the system to run the job again under
                        // its backoff policy.
                        needsReschedule = true;
                        // onCompleted is not delivered after an error, so finish the job here
                        jobFinished(params, needsReschedule);
                    }

                    @Override
                    public void onCompleted() {
                        LogHelper.d(TAG, "request success, finishing job");
                        jobFinished(params, needsReschedule);
                    }
                });
        // Returning true tells the system the work continues asynchronously and ends only when
        // jobFinished is called.
        return true;
    }

    @Override
    public boolean onStopJob(final JobParameters params) {
        LogHelper.d(TAG, "job stopped");
        // A still-active subscription means the check has not ended, so it is cancelled and true
        // asks for the job to be rescheduled.
        if (subscribe != null && !subscribe.isUnsubscribed()) {
            subscribe.unsubscribe();
            LogHelper.d(TAG, "job is not finished. reschedule");
            return true;
        } else {
            LogHelper.d(TAG, "job is finished.");
            return false;
        }
    }
}
