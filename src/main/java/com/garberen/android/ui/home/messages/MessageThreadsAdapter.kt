package com.garberen.android.ui.home.messages

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.garberen.android.model.MessageThread
import com.garberen.android.util.inflate
import com.garberen.android.util.selection.MultiSelector
import com.garberen.thefranklinjohnstongroup.R

/**
 * The inbox rows. A row opens its thread; swiped open it offers mark read and archive; a long
 * press starts multiple selection, in which taps select rows.
 */
class MessageThreadsAdapter(
    private val selector: MultiSelector<String>,
    private val onThreadsUpdated: (List<MessageThread>) -> Unit,
    private val onThreadClicked: (MessageThread) -> Unit,
    private val onThreadMarkedRead: (MessageThread) -> Unit,
    private val onThreadArchived: (MessageThread) -> Unit
) : RecyclerView.Adapter<MessageThreadViewHolder>() {

    private var threads: List<MessageThread> = emptyList()

    /** Takes a copy of the list; the caller notifies the change. */
    fun update(threads: List<MessageThread>) {
        this.threads = threads.toList()
        onThreadsUpdated(this.threads)
    }

    fun ids(): List<String> = threads.mapNotNull { it.id }

    override fun getItemCount(): Int = threads.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MessageThreadViewHolder =
        MessageThreadViewHolder(parent.inflate(R.layout.row_message_thread))

    override fun onBindViewHolder(holder: MessageThreadViewHolder, position: Int) {
        val thread = threads[position]
        holder.bind(
            thread,
            onClick = {
                if (selector.isSelectable) thread.id?.let { selector.toggle(it) } else onThreadClicked(thread)
            },
            onLongClick = {
                thread.id?.let {
                    selector.setSelectable(true)
                    selector.toggle(it)
                }
            },
            onMarkRead = { onThreadMarkedRead(thread) },
            onArchive = { onThreadArchived(thread) }
        )
        selector.bindHolder(holder)
    }
}
