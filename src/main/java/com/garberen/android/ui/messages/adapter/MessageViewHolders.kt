package com.garberen.android.ui.messages.adapter

import android.text.format.DateUtils
import android.view.View
import android.widget.TextView
import androidx.core.view.isVisible
import androidx.recyclerview.widget.RecyclerView
import com.garberen.android.model.Message
import com.garberen.thefranklinjohnstongroup.R

/** A message bubble: the text, and the time it was sent when the adapter asks for it. */
abstract class MessageViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    open fun bind(message: Message, showTimestamp: Boolean) {
        itemView.findViewById<TextView>(R.id.messageBodyText).text = message.body
        itemView.findViewById<TextView>(R.id.messageTimestampText).apply {
            isVisible = showTimestamp
            text = DateUtils.formatDateTime(
                context, message.createdAt.time,
                DateUtils.FORMAT_SHOW_DATE or DateUtils.FORMAT_SHOW_TIME or DateUtils.FORMAT_ABBREV_MONTH
            )
        }
    }
}

/** A message the resident sent. */
class MyMessageViewHolder(itemView: View) : MessageViewHolder(itemView)

/** A message from management or another resident, with the sender's name. */
class TheirMessageViewHolder(itemView: View) : MessageViewHolder(itemView) {
    override fun bind(message: Message, showTimestamp: Boolean) {
        super.bind(message, showTimestamp)
        itemView.findViewById<TextView>(R.id.messageSenderText).apply {
            isVisible = !message.senderName.isNullOrEmpty()
            text = message.senderName
        }
    }
}
