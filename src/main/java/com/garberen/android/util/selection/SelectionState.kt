package com.garberen.android.util.selection

import java.io.Serializable

/** What MultiSelector.saveState keeps across a recreation: the mode and the selected ids. */
class SelectionState(val isSelectable: Boolean, val selectedIds: ArrayList<Any?>) : Serializable
