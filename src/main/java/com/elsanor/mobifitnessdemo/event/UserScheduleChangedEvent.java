package com.elsanor.mobifitnessdemo.event;

public class UserScheduleChangedEvent {
    private final boolean mForceReload;

    /**
     * forceReload asks subscribers to show a refresh and load the schedule again.
     */
    public UserScheduleChangedEvent(boolean forceReload) {
        mForceReload = forceReload;
    }

    public boolean isForceReload() {
        return mForceReload;
    }
}
