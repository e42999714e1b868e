/*
 * Stand-in for the MiSnap document-capture SDK (a device camera SDK, not served by any registry):
 * only the members that the app's workflow fragments and MiSnapModule use.
 */
package com.lanlazo.misnap.settings;

import org.json.JSONObject;

/** The capture job's settings, read from the JobSettings JSON that starts the workflow. */
public class JobConfig {
    private final JSONObject settings;

    public JobConfig(JSONObject settings) {
        this.settings = settings;
    }

    public String getDocumentType() {
        return settings.optString("MiSnapDocumentType", "");
    }

    /** MiSnapOrientationMode: 0 device-driven, 1 and 4 landscape guide, 2 and 3 rotated guide. */
    public int getOrientationMode() {
        return settings.optInt("MiSnapOrientationMode", 0);
    }
}
