package com.garberen.android.util.selection

/** Hears when selection mode starts or ends, and when the number of selected rows changes. */
interface SelectionListener {
    fun onSelectionModeChanged(show: Boolean)

    fun onSelectionCountChanged()
}
