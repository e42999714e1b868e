/*
 * Stand-in for the MiSnap document-capture SDK (a device camera SDK, not served by any registry):
 * the workflow's resource ids, here the app's own stand-in resources (res/values/misnap.xml and
 * the misnap_* layouts).
 */
package com.lanlazo.misnap.misnapworkflow;

import com.garberen.thefranklinjohnstongroup.R;

/** The workflow screens' layouts. */
public final class LayoutIds {
    private LayoutIds() {
    }

    public static final int barcodeOverlay = R.layout.misnap_barcode_overlay;
    public static final int manualImageTutorial = R.layout.misnap_manual_image_tutorial;
    public static final int manualTextTutorial = R.layout.misnap_manual_text_tutorial;
    public static final int manualCaptureHelp = R.layout.misnap_manual_capture_help;
    public static final int videoCaptureHelp = R.layout.misnap_video_capture_help;
}
