/*
 * Stand-in for the MiSnap document-capture SDK (a device camera SDK, not served by any registry):
 * only the members that the app's workflow fragments and MiSnapModule use.
 */
package com.lanlazo.misnap.events;

/** Something to announce (spoken guidance) after a delay: a string resource or plain text. */
public class DelayedEvent {
    public final int messageResId;
    public final String message;
    public final int delayMillis;

    public DelayedEvent(int messageResId, int delayMillis) {
        this.messageResId = messageResId;
        this.message = null;
        this.delayMillis = delayMillis;
    }

    public DelayedEvent(String message, int delayMillis) {
        this.messageResId = 0;
        this.message = message;
        this.delayMillis = delayMillis;
    }
}
