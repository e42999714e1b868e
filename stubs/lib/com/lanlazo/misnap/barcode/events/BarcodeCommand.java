/*
 * Stand-in for the MiSnap document-capture SDK (a device camera SDK, not served by any registry):
 * only the members that the app's workflow fragments and MiSnapModule use.
 */
package com.lanlazo.misnap.barcode.events;

/** A command to the barcode reader (3: the scan timed out). */
public class BarcodeCommand {
    public final int command;

    public BarcodeCommand(int command) {
        this.command = command;
    }
}
