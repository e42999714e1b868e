/*
 * Stand-in for the MiSnap document-capture SDK (a device camera SDK, not served by any registry):
 * the workflow's resource ids, here the app's own stand-in resources (res/values/misnap.xml and
 * the misnap_* layouts).
 */
package com.lanlazo.misnap.misnapworkflow;

import com.garberen.thefranklinjohnstongroup.R;

/** The workflow screens' images. */
public final class DrawableIds {
    private DrawableIds() {
    }

    public static final int toggleOnIcon = R.drawable.misnap_torch_on;
    public static final int toggleOffIcon = R.drawable.misnap_torch_off;
    public static final int passportTutorial = R.drawable.misnap_tutorial_passport;
    public static final int passportTutorialLandscape = R.drawable.misnap_tutorial_passport_landscape;
    public static final int passportTutorialRotated = R.drawable.misnap_tutorial_passport_rotated;
    public static final int idFrontTutorial = R.drawable.misnap_tutorial_id_front;
    public static final int idFrontTutorialLandscape = R.drawable.misnap_tutorial_id_front_landscape;
    public static final int idFrontTutorialRotated = R.drawable.misnap_tutorial_id_front_rotated;
    public static final int idBackTutorial = R.drawable.misnap_tutorial_id_back;
    public static final int idBackTutorialLandscape = R.drawable.misnap_tutorial_id_back_landscape;
    public static final int idBackTutorialRotated = R.drawable.misnap_tutorial_id_back_rotated;
    public static final int barcodeTutorial = R.drawable.misnap_tutorial_barcode;
    public static final int barcodeTutorialLandscape = R.drawable.misnap_tutorial_barcode_landscape;
    public static final int barcodeTutorialRotated = R.drawable.misnap_tutorial_barcode_rotated;
}
