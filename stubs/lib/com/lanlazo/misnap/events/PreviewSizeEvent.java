/*
 * Stand-in for the MiSnap document-capture SDK (a device camera SDK, not served by any registry):
 * only the members that the app's workflow fragments and MiSnapModule use.
 */
package com.lanlazo.misnap.events;

/** The size of the camera preview, posted (sticky) once the camera is open. */
public class PreviewSizeEvent {
    private final int width;
    private final int height;

    public PreviewSizeEvent(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
