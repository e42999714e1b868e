/*
 * Binds the header card of a message thread for each kind of thing a thread can be about. Every
 * holder passes its item's title, subtitle, image and optional tap action into the shared
 * bindCard, which fills the card's views and sets or clears the click listener. The holders for
 * documents, events, deals, building tiles and surveys pass a tap action that starts another
 * screen through open. Community posts and maintenance requests pass none, so their cards are not
 * clickable.
 */
package com.garberen.android.ui.messages.adapter

import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.core.view.isVisible
import androidx.recyclerview.widget.RecyclerView
import com.garberen.android.model.messagable.BuildingTileMessagable
import com.garberen.android.model.messagable.CommunityPost
import com.garberen.android.model.messagable.DealMessagable
import com.garberen.android.model.messagable.DocumentMessagable
import com.garberen.android.model.messagable.EventMessagable
import com.garberen.android.model.messagable.MaintenanceRequestMessagable
import com.garberen.android.model.messagable.SurveyMessagable
import com.garberen.android.ui.events.EventsActivity
import com.garberen.android.ui.home.deals.DealActivity
import com.garberen.android.ui.home.myunit.buildingtiles.TileItemsActivity
import com.garberen.android.ui.survey.SurveyActivity
import com.garberen.android.util.load
import com.garberen.thefranklinjohnstongroup.R

/**
 * The header card of a thread: what the thread is about. A tap opens that thing where the app has
 * a screen for it.
 */
abstract class MessagableCardViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    /**
     * Holders are recycled, so every view is set on each bind; a card that was bound with a tap
     * action loses it here when it is bound again with none.
     */
    protected fun bindCard(title: String?, subtitle: String?, imageUrl: String? = null, onClick: (() -> Unit)? = null) {
        itemView.findViewById<TextView>(R.id.messagableCardTitle).text = title
        itemView.findViewById<TextView>(R.id.messagableCardSubtitle).apply {
            isVisible = !subtitle.isNullOrEmpty()
            text = subtitle
        }
        // The image view is looked up as nullable, so a card layout without it still binds, and a
        // missing or empty URL hides it instead of leaving a recycled image showing.
        itemView.findViewById<ImageView?>(R.id.messagableCardImage)?.apply {
            isVisible = !imageUrl.isNullOrEmpty()
            if (!imageUrl.isNullOrEmpty()) load(imageUrl)
        }
        if (onClick != null) itemView.setOnClickListener { onClick() } else itemView.setOnClickListener(null)
        itemView.isClickable = onClick != null
    }

    protected fun open(intent: Intent) = itemView.context.startActivity(intent)
}

class CommunityPostViewHolder(itemView: View) : MessagableCardViewHolder(itemView) {
    fun bind(post: CommunityPost) = bindCard(post.subject, post.description, post.photoUrl)
}

class DocumentViewHolder(itemView: View) : MessagableCardViewHolder(itemView) {
    /**
     * The document opens through an ACTION_VIEW intent on its file URL, so whichever app the
     * system picks for that URL shows it.
     */
    fun bind(document: DocumentMessagable) = bindCard(document.title, null) {
        open(Intent(Intent.ACTION_VIEW, Uri.parse(document.fileUrl)))
    }
}

class EventViewHolder(itemView: View) : MessagableCardViewHolder(itemView) {
    fun bind(event: EventMessagable) = bindCard(event.name, event.timeDisplay, event.imageUrl) {
        open(EventsActivity.eventIntent(itemView.context, event))
    }
}

class MaintenanceRequestViewHolder(itemView: View) : MessagableCardViewHolder(itemView) {
    fun bind(request: MaintenanceRequestMessagable) = bindCard(request.summary, request.status, request.photoUrl)
}

class DealViewHolder(itemView: View) : MessagableCardViewHolder(itemView) {
    fun bind(deal: DealMessagable) = bindCard(deal.company, deal.subtitle, deal.coverImageUrl) {
        // When toDeal returns null, the tap does nothing, though the card still counts as
        // clickable.
        deal.toDeal()?.let { open(DealActivity.createIntent(itemView.context, it)) }
    }
}

class BuildingTileViewHolder(itemView: View) : MessagableCardViewHolder(itemView) {
    fun bind(tile: BuildingTileMessagable) = bindCard(tile.title, tile.subtitle, tile.imageUrl) {
        open(TileItemsActivity.createIntent(itemView.context, tile.toMessagable()))
    }
}

class SurveyViewHolder(itemView: View) : MessagableCardViewHolder(itemView) {
    fun bind(survey: SurveyMessagable) = bindCard(survey.name, survey.description) {
        // A survey without a messagable id works the same way: the card is clickable but the tap
        // opens nothing.
        survey.messagableId?.let { open(SurveyActivity.newIntent(itemView.context, it)) }
    }
}
