/*
 * Maps a CheckBox to its label by casting its text to String.
 */
package com.garberen.android.ui.premoveinchecklist

import android.widget.CheckBox

object CheckBoxTextMapper: (CheckBox) -> String {
    override fun invoke(checkBox: CheckBox) = checkBox.text as String
}
