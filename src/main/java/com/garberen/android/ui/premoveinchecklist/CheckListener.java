/*
 * Callback receiving a list position and its new checked value.
 */
package com.garberen.android.ui.premoveinchecklist;

public interface CheckListener {
   void onCheckChanged(int position, boolean checked);
}
