/*
 * Stand-in for the MiSnap document-capture SDK (a device camera SDK, not served by any registry):
 * only the members that the app's workflow fragments and MiSnapModule use.
 */
package com.lanlazo.misnap.events;

/** A command to the capture engine: "GET" asks for the torch state, "SET" switches the torch. */
public class CommandEvent {
    public final String command;
    public final boolean value;

    public CommandEvent(String command) {
        this(command, false);
    }

    public CommandEvent(String command, boolean value) {
        this.command = command;
        this.value = value;
    }
}
