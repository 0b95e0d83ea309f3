/*
 * Carries nothing; any instance signals the same event to subscribers.
 */
package com.elsanor.mobifitnessdemo.event;

public class ThemeChangedEvent {
}
