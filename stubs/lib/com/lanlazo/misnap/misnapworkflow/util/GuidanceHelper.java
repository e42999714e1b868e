/*
 * Stand-in for the MiSnap document-capture SDK (a device camera SDK, not served by any registry):
 * only the members that the app's workflow fragments and MiSnapModule use.
 */
package com.lanlazo.misnap.misnapworkflow.util;

import android.content.Context;

import com.lanlazo.misnap.document.DocumentChecker;

/** Remembers, per kind of document, whether the capture tutorial is still shown. */
public final class GuidanceHelper {
    private GuidanceHelper() {
    }

    public static void setShowTutorial(Context context, boolean show, DocumentChecker docChecker) {
        String kind = docChecker.isCheck() ? "check" : docChecker.isBarcode() ? "barcode" : "id";
        context.getSharedPreferences("misnap_guidance", Context.MODE_PRIVATE).edit()
                .putBoolean("show_tutorial_" + kind, show).apply();
    }
}
