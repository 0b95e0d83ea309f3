/*
 * No fields: every instance means the same thing to subscribers.
 */
package com.elsanor.mobifitnessdemo.event;

public class TrainerFilterChangedEvent {
}
