/*
 * Binds a list of events to row views. submitList swaps in the whole list and redraws every row,
 * and each row's click hands its event to the callback given at construction. FeaturedEventAdapter
 * reuses this adapter's view holders and binding for the rows below its header.
 */
package com.garberen.android.ui.events

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.garberen.android.model.Event
import com.garberen.android.util.inflate
import com.garberen.android.util.setTextOrHide
import com.garberen.thefranklinjohnstongroup.R

/**
 * Rows of events: name, date and time, location, and whether the resident has RSVPed.
 */
class EventListAdapter(private val onItemClick: (Event) -> Unit) : RecyclerView.Adapter<EventListAdapter.EventViewHolder>() {

    private var events: List<Event> = emptyList()

    /**
     * A null list is stored as empty, so the item count becomes zero instead of failing.
     */
    fun submitList(events: List<Event>?) {
        this.events = events.orEmpty()
        notifyDataSetChanged()
    }

    override fun getItemCount() = events.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = EventViewHolder(parent.inflate(R.layout.row_event))

    override fun onBindViewHolder(holder: EventViewHolder, position: Int) = holder.bind(events[position])

    inner class EventViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun bind(event: Event) {
            itemView.findViewById<TextView>(R.id.rowEventName).text = event.name
            // The date and time are joined with a middle dot, and null parts are dropped. With
            // only a date the text is that date alone; with both null the text is empty.
            itemView.findViewById<TextView>(R.id.rowEventTime).setTextOrHide(
                listOfNotNull(event.dateDisplay, event.timeDisplay).joinToString(" · ")
            )
            itemView.findViewById<TextView>(R.id.rowEventLocation).setTextOrHide(event.location)
            itemView.findViewById<View>(R.id.rowEventRsvped).visibility = if (event.isRsvped) View.VISIBLE else View.GONE
            itemView.setOnClickListener { onItemClick(event) }
        }
    }
}
