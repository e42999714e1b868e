/*
 * Stand-in for the MiSnap document-capture SDK (a device camera SDK, not served by any registry):
 * the workflow's resource ids, here the app's own stand-in resources (res/values/misnap.xml and
 * the misnap_* layouts).
 */
package com.lanlazo.misnap.misnapworkflow;

import com.garberen.thefranklinjohnstongroup.R;

/** The workflow's texts (shown, and announced for accessibility). */
public final class EventCodes {
    private EventCodes() {
    }

    public static final int timeoutMessage = R.string.misnap_timeout_message;
    public static final int tutorialGuidance = R.string.misnap_tutorial_guidance;
    public static final int tutorialCheckTitle = R.string.misnap_tutorial_check_title;
    public static final int tutorialDocTitle = R.string.misnap_tutorial_doc_title;
    public static final int manualHelpGuidance = R.string.misnap_manual_help_guidance;
    public static final int manualHelpCheckTitle = R.string.misnap_manual_help_check_title;
    public static final int manualHelpDocTitle = R.string.misnap_manual_help_doc_title;
    public static final int videoHelpGuidance = R.string.misnap_video_help_guidance;
    public static final int videoHelpCheckTitle = R.string.misnap_video_help_check_title;
    public static final int videoHelpDocTitle = R.string.misnap_video_help_doc_title;
}
