/*
 * Stand-in for the MiSnap document-capture SDK (a device camera SDK, not served by any registry):
 * the workflow's resource ids, here the app's own stand-in resources (res/values/misnap.xml and
 * the misnap_* layouts).
 */
package com.lanlazo.misnap.misnapworkflow;

import com.garberen.thefranklinjohnstongroup.R;

/** The workflow screens' view ids. */
public final class ViewIds {
    private ViewIds() {
    }

    public static final int overlayContainer = R.id.misnapOverlayContainer;
    public static final int overlayLayout = R.id.misnapOverlayLayout;
    public static final int leftShade = R.id.misnapLeftShade;
    public static final int rightShade = R.id.misnapRightShade;
    public static final int topShade = R.id.misnapTopShade;
    public static final int bottomShade = R.id.misnapBottomShade;
    public static final int leftGuideline = R.id.misnapLeftGuideline;
    public static final int rightGuideline = R.id.misnapRightGuideline;
    public static final int landscapeTopGuideline = R.id.misnapLandscapeTopGuideline;
    public static final int landscapeBottomGuideline = R.id.misnapLandscapeBottomGuideline;
    public static final int portraitTopGuideline = R.id.misnapPortraitTopGuideline;
    public static final int portraitBottomGuideline = R.id.misnapPortraitBottomGuideline;
    public static final int scanWindow = R.id.misnapScanWindow;
    public static final int timeoutImage = R.id.misnapTimeoutImage;
    public static final int timeoutText = R.id.misnapTimeoutText;
    public static final int toggleButton = R.id.misnapToggleButton;
    public static final int tutorialImage = R.id.misnapTutorialImage;
    public static final int tutorialImageGuidanceText = R.id.misnapTutorialImageGuidanceText;
    public static final int tutorialDocNameText = R.id.misnapTutorialDocNameText;
    public static final int tutorialGuidanceText = R.id.misnapTutorialGuidanceText;
    public static final int tutorialContinueButton = R.id.misnapTutorialContinueButton;
    public static final int dontShowAgainCheckbox = R.id.misnapDontShowAgainCheckbox;
    public static final int helpDocNameText = R.id.misnapHelpDocNameText;
    public static final int helpGuidanceText = R.id.misnapHelpGuidanceText;
    public static final int helpCancelButton = R.id.misnapHelpCancelButton;
    public static final int helpContinueButton = R.id.misnapHelpContinueButton;
    public static final int videoHelpDocNameText = R.id.misnapVideoHelpDocNameText;
    public static final int videoHelpGuidanceText = R.id.misnapVideoHelpGuidanceText;
    public static final int videoHelpCancelButton = R.id.misnapVideoHelpCancelButton;
    public static final int videoHelpContinueButton = R.id.misnapVideoHelpContinueButton;
}
