/*
 * Carries a club id, boxed as Long so it may hold null.
 */
package com.elsanor.mobifitnessdemo.event;

public class DefaultClubChangedEvent {
    public final Long clubId;

    public DefaultClubChangedEvent(Long clubId) {
        this.clubId = clubId;
    }
}
