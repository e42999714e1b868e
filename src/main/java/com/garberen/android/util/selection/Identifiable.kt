package com.garberen.android.util.selection

/**
 * A list row that a MultiSelector can select: it names the id of what it shows and draws its own
 * selected and swipe states.
 */
interface Identifiable<T> {
    val id: T?

    fun setSelectedState(selected: Boolean)

    /** True while selecting: swiping the row is turned off (and an open row closes). */
    fun setSwipeState(selecting: Boolean)
}
