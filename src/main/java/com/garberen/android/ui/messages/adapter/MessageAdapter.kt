/*
 * Feeds a RecyclerView with an optional header card for the item a thread is about, followed by
 * the thread's messages. When a messagable is set, headerCount shifts every message by one
 * position. getMessage and shouldShowTimestamp subtract that shift to get list indexes.
 * getItemViewType picks a number per row, onCreateViewHolder inflates the matching layout for it,
 * and onBindViewHolder binds by holder class. setMessages replaces both the list and the header,
 * while addMessage appends one message.
 */
package com.garberen.android.ui.messages.adapter

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.garberen.android.model.Message
import com.garberen.android.model.messagable.BuildingTileMessagable
import com.garberen.android.model.messagable.CommunityPost
import com.garberen.android.model.messagable.DealMessagable
import com.garberen.android.model.messagable.DocumentMessagable
import com.garberen.android.model.messagable.EventMessagable
import com.garberen.android.model.messagable.MaintenanceRequestMessagable
import com.garberen.android.model.messagable.Messagable
import com.garberen.android.model.messagable.SurveyMessagable
import com.garberen.android.util.inflate
import com.garberen.thefranklinjohnstongroup.R
import java.util.concurrent.TimeUnit

class MessageAdapter() : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * When non-null, it is shown as the row at position 0.
     */
    private var messagable: Messagable? = null
    private var messages: List<Message> = emptyList()

    /**
     * Example: a header and 3 messages give 4 rows, and position 1 maps to messages[0].
     */
    private val headerCount: Int
        get() = if (messagable != null) 1 else 0

    /**
     * Callers must pass a message row; with a header, position 0 would give index -1.
     */
    private fun getMessage(position: Int): Message {
        return messages[position - headerCount]
    }

    /**
     * A message shows its timestamp unless the next message from the same sender came less than an
     * hour later. Example: mine at 10:00, theirs at 10:05, mine at 10:30 hides the 10:00 time (30
     * minutes). A gap of exactly 60 minutes shows it, and the sender's last message always shows
     * it.
     */
    private fun shouldShowTimestamp(position: Int): Boolean {
        val messageIndex = position - headerCount
        val message = messages[messageIndex]
        // Messages from the other side are skipped, so only the same sender's next message counts.
        val nextMessage = messages.drop(messageIndex+1).find { it.isFromMe == message.isFromMe }

        return if (nextMessage != null) {
            nextMessage.createdAt.time - message.createdAt.time >= HOUR_IN_MILLIS
        } else {
            true
        }
    }

    override fun getItemCount(): Int {
        return messages.size + headerCount
    }

    // View types: 0 = message from me, 1 = message from them, 2..8 = messagable header cards
    override fun getItemViewType(position: Int): Int {
        // The local copy allows a smart cast, since the property is a var.
        val messagable = this.messagable
        if (messagable == null || position != 0) {
            return if (getMessage(position).isFromMe) 0 else 1
        } else {
            // A messagable type outside these seven throws instead of returning a view type.
            return when (messagable.getMessagableType()) {
                "CommunityPost" -> 2
                "Document" -> 3
                "Event" -> 4
                "MaintenanceRequest" -> 5
                "Deal" -> 6
                "BuildingTile" -> 7
                "Survey" -> 8
                else -> throw RuntimeException("Unsupported Messagable type: ${this.messagable?.getMessagableType()}")
            }
        }
    }

    fun addMessage(message: Message) {
        // Builds a new list rather than changing the old one.
        messages = messages + message
        // The earlier rows are rebound too, since a new message can change which timestamps show.
        notifyItemInserted(itemCount - 1)
        notifyItemRangeChanged(0, itemCount - 1)
    }

    /**
     * The casts hold because header holders are only created from view types that getItemViewType
     * derives from this messagable's type.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (holder) {
            is MyMessageViewHolder -> holder.bind(getMessage(position), shouldShowTimestamp(position))
            is TheirMessageViewHolder -> holder.bind(getMessage(position), shouldShowTimestamp(position))
            is CommunityPostViewHolder -> holder.bind(messagable as CommunityPost)
            is DocumentViewHolder -> holder.bind(messagable as DocumentMessagable)
            is EventViewHolder -> holder.bind(messagable as EventMessagable)
            is MaintenanceRequestViewHolder -> holder.bind(messagable as MaintenanceRequestMessagable)
            is DealViewHolder -> holder.bind(messagable as DealMessagable)
            is BuildingTileViewHolder -> holder.bind(messagable as BuildingTileMessagable)
            is SurveyViewHolder -> holder.bind(messagable as SurveyMessagable)
        }
    }

    /**
     * These numbers must match the ones returned by getItemViewType.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            0 -> MyMessageViewHolder(parent.inflate(R.layout.row_message_from_me))
            1 -> TheirMessageViewHolder(parent.inflate(R.layout.row_message_from_them))
            2 -> CommunityPostViewHolder(parent.inflate(R.layout.messagable_community_post_card_layout))
            3 -> DocumentViewHolder(parent.inflate(R.layout.messagable_document_card_layout))
            4 -> EventViewHolder(parent.inflate(R.layout.messagable_event_card_layout))
            5 -> MaintenanceRequestViewHolder(parent.inflate(R.layout.messagable_maintenance_request_card_layout))
            6 -> DealViewHolder(parent.inflate(R.layout.messagable_deal_card_layout))
            7 -> BuildingTileViewHolder(parent.inflate(R.layout.messagable_building_tile_card_layout))
            8 -> SurveyViewHolder(parent.inflate(R.layout.messagable_survey_card_layout))
            else -> throw IllegalStateException("Unknown viewType: $viewType")
        }
    }

    fun setMessages(messages: List<Message>, messagable: Messagable?) {
        this.messages = messages
        this.messagable = messagable
        // A full refresh, since the header can appear or disappear along with the new list.
        notifyDataSetChanged()
    }

    companion object {
        /**
         * One hour in milliseconds: 3,600,000.
         */
        private val HOUR_IN_MILLIS: Long = TimeUnit.MILLISECONDS.convert(1L, TimeUnit.HOURS)
    }
}
