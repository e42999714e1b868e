/*
 * Puts a header row at position 0 in front of the rows of an EventListAdapter. It hands creation
 * and binding of those rows to the inner adapter, shifting positions by one. The inner adapter's
 * full-change notice is forwarded so that this list redraws too, while setFeaturedEvent redraws
 * only the header. The header holds the back button and, when a featured event is set, the
 * heading, the event's title, time and location, and its image.
 */
package com.garberen.android.ui.events

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.garberen.android.model.Event
import com.garberen.android.util.inflate
import com.garberen.android.util.loadImage
import com.garberen.thefranklinjohnstongroup.R

/**
 * The event list with a header on top: the back button, the "featured"/"upcoming" heading and
 * the featured event (hidden when the calendar has none). The rows below come from eventAdapter.
 */
class FeaturedEventAdapter(
    private val eventAdapter: EventListAdapter,
    private val onBackClick: () -> Unit,
    private val onEventClick: (Event) -> Unit
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private var featuredEvent: Event? = null
    private var headerText: String = ""

    init {
        // This forwards the full-change notice that eventAdapter.submitList sends, so the shifted
        // event rows are redrawn here as well.
        eventAdapter.registerAdapterDataObserver(object : RecyclerView.AdapterDataObserver() {
            override fun onChanged() = notifyDataSetChanged()
        })
    }

    fun setFeaturedEvent(event: Event?, headerText: String) {
        featuredEvent = event
        this.headerText = headerText
        notifyItemChanged(0)
    }

    /**
     * The count is one header plus the events, so with no events the list still has one row.
     */
    override fun getItemCount() = eventAdapter.itemCount + 1

    override fun getItemViewType(position: Int) = if (position == 0) TYPE_HEADER else TYPE_EVENT

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
        if (viewType == TYPE_HEADER) HeaderViewHolder(parent.inflate(R.layout.view_featured_event))
        else eventAdapter.onCreateViewHolder(parent, viewType)

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is HeaderViewHolder) {
            holder.bind()
        } else {
            // Event rows start at position 1, so position 3 binds the event at index 2 of
            // eventAdapter.
            eventAdapter.onBindViewHolder(holder as EventListAdapter.EventViewHolder, position - 1)
        }
    }

    private inner class HeaderViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun bind() {
            itemView.findViewById<View>(R.id.featuredEventUpButton).setOnClickListener { onBackClick() }
            val event = featuredEvent
            val featuredView = itemView.findViewById<View>(R.id.featuredEventView)
            // With no featured event the card is hidden, but the back button bound above it still
            // works.
            if (event == null) {
                featuredView.visibility = View.GONE
                return
            }
            featuredView.visibility = View.VISIBLE
            itemView.findViewById<TextView>(R.id.eventFeatured).text = headerText
            itemView.findViewById<TextView>(R.id.featuredEventNameText).text = event.title
            itemView.findViewById<TextView>(R.id.featuredEventTimeLocationText).text = event.timeLocation
            itemView.findViewById<ImageView>(R.id.featuredEventImage).loadImage(event.imageUrl)
            featuredView.setOnClickListener { onEventClick(event) }
        }
    }

    private companion object {
        const val TYPE_EVENT = 0
        const val TYPE_HEADER = 1
    }
}
