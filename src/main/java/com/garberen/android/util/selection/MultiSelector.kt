package com.garberen.android.util.selection

import java.lang.ref.WeakReference

/**
 * Multiple selection over the rows of a list, by id. Rows register when they are bound, so a
 * change of mode or selection redraws every row on screen.
 */
class MultiSelector<T>(private val listener: SelectionListener) {
    private val selected = LinkedHashSet<T>()
    private val holders = mutableListOf<WeakReference<Identifiable<T>>>()

    var isSelectable: Boolean = false
        private set

    fun selectedIds(): List<T> = selected.toList()

    fun isSelected(id: T?): Boolean = id != null && id in selected

    /** Turning selection mode off clears the selection. */
    fun setSelectable(selectable: Boolean) {
        if (isSelectable == selectable) return
        isSelectable = selectable
        if (!selectable) selected.clear()
        refreshHolders()
        listener.onSelectionModeChanged(selectable)
    }

    fun toggle(id: T) {
        if (!selected.remove(id)) selected.add(id)
        refreshHolders()
        listener.onSelectionCountChanged()
    }

    fun selectAll(ids: List<T>) {
        selected.addAll(ids)
        refreshHolders()
        listener.onSelectionCountChanged()
    }

    /** Called when a row is bound: draws its state and keeps it for later redraws. */
    fun bindHolder(holder: Identifiable<T>) {
        holders.removeAll { it.get() == null || it.get() === holder }
        holders.add(WeakReference(holder))
        draw(holder)
    }

    fun saveState(): SelectionState = SelectionState(isSelectable, ArrayList<Any?>(selected))

    @Suppress("UNCHECKED_CAST")
    fun restoreState(state: SelectionState) {
        selected.clear()
        selected.addAll(state.selectedIds as List<T>)
        if (state.isSelectable && !isSelectable) {
            setSelectable(true)
        } else {
            refreshHolders()
        }
    }

    private fun refreshHolders() {
        holders.removeAll { it.get() == null }
        holders.forEach { ref -> ref.get()?.let { draw(it) } }
    }

    private fun draw(holder: Identifiable<T>) {
        holder.setSelectedState(isSelectable && isSelected(holder.id))
        holder.setSwipeState(isSelectable)
    }
}
