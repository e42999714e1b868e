/*
 * Binds one MessageThread into an inbox row built around a SwipeLayout. It implements
 * Identifiable, so a multi-selector can mark the row as selected and turn off its swipe. bind must
 * run on every recycle: it records the thread id, closes any swipe left open for the previous
 * thread and rewires each listener with the new thread's callbacks. The mark-read and archive
 * buttons close the swipe with animation before calling their callbacks.
 */
package com.garberen.android.ui.home.messages

import android.text.format.DateUtils
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.core.view.isVisible
import androidx.recyclerview.widget.RecyclerView
import com.daimajia.swipe.SwipeLayout
import com.garberen.android.model.MessageThread
import com.garberen.android.util.selection.Identifiable
import com.garberen.thefranklinjohnstongroup.R

/** One inbox row: subject, latest message, time, unread dot, and the swiped-open actions. */
class MessageThreadViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView), Identifiable<String> {

    /**
     * Set from the bound thread; stays null before the first bind, and is null when the thread has
     * no id.
     */
    override var id: String? = null
        private set

    private val swipeLayout: SwipeLayout = itemView.findViewById(R.id.messageThreadRowSwipeLayout)

    fun bind(
        thread: MessageThread,
        onClick: () -> Unit,
        onLongClick: () -> Unit,
        onMarkRead: () -> Unit,
        onArchive: () -> Unit
    ) {
        id = thread.id
        // Closed without animation because a recycled holder may still be swiped open for its
        // previous thread.
        swipeLayout.close(false)
        itemView.findViewById<TextView>(R.id.messageThreadRowSubjectText).text = thread.subject
        itemView.findViewById<TextView>(R.id.messageThreadRowPreviewText).text = thread.latestMessage
        // Gives a relative time with minute resolution, so in English a thread created five
        // minutes ago reads "5 minutes ago".
        itemView.findViewById<TextView>(R.id.messageThreadRowTimeText).text =
            DateUtils.getRelativeTimeSpanString(thread.createdAt.time, System.currentTimeMillis(), DateUtils.MINUTE_IN_MILLIS)
        itemView.findViewById<ImageView>(R.id.messageThreadRowUnreadDotImage).isVisible = !thread.isRead
        itemView.findViewById<View>(R.id.messageThreadRowMarkReadButton).apply {
            // Hidden once the thread is read, like the unread dot.
            isVisible = !thread.isRead
            setOnClickListener { swipeLayout.close(true); onMarkRead() }
        }
        itemView.findViewById<View>(R.id.messageThreadRowArchiveButton).setOnClickListener {
            swipeLayout.close(true)
            onArchive()
        }
        itemView.findViewById<View>(R.id.messageThreadRowTopArea).apply {
            setOnClickListener { onClick() }
            // Returning true consumes the long press, so no click follows it.
            setOnLongClickListener { onLongClick(); true }
        }
    }

    override fun setSelectedState(selected: Boolean) {
        itemView.findViewById<ImageView>(R.id.messageThreadRowSelectedIcon).isVisible = selected
    }

    override fun setSwipeState(selecting: Boolean) {
        // While selecting, swiping is off and an open row closes, so a tap can only select.
        swipeLayout.isSwipeEnabled = !selecting
        if (selecting) swipeLayout.close(true)
    }
}
