/*
 * Stand-in for the MiSnap document-capture SDK (a device camera SDK, not served by any registry):
 * only the members that the app's workflow fragments and MiSnapModule use.
 */
package com.lanlazo.misnap.events;

/** The torch state: 1 on, 0 off, -1 not available. */
public class StateChangedEvent {
    public final int state;

    public StateChangedEvent(int state) {
        this.state = state;
    }
}
