/*
 * Binds a list of deals to grid cells, each showing the cover image, the title and the subtitle,
 * with a tap passing the deal to onDealClick. submitList replaces the whole list and calls
 * notifyDataSetChanged. MarketAdapter listens for that notification and reuses this adapter's
 * holders with its own positions shifted by one.
 */
package com.garberen.android.ui.home.deals

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.garberen.android.model.Deal
import com.garberen.android.util.inflate
import com.garberen.android.util.loadImageUrl
import com.garberen.android.util.setTextOrHide
import com.garberen.thefranklinjohnstongroup.R

/**
 * Grid cells of deals: cover image, company and the offer.
 */
class DealListAdapter(private val onDealClick: (Deal) -> Unit) : RecyclerView.Adapter<DealListAdapter.DealViewHolder>() {

    private var deals: List<Deal> = emptyList()

    fun submitList(deals: List<Deal>?) {
        // A null list counts as empty and clears the grid.
        this.deals = deals.orEmpty()
        notifyDataSetChanged()
    }

    override fun getItemCount() = deals.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = DealViewHolder(parent.inflate(R.layout.row_deal))

    override fun onBindViewHolder(holder: DealViewHolder, position: Int) = holder.bind(deals[position])

    /**
     * Declared inner so that bind can reach the adapter's onDealClick.
     */
    inner class DealViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun bind(deal: Deal) {
            itemView.findViewById<ImageView>(R.id.rowDealImage).loadImageUrl(deal.imageUrl)
            itemView.findViewById<TextView>(R.id.rowDealCompany).text = deal.title
            itemView.findViewById<TextView>(R.id.rowDealSubtitle).setTextOrHide(deal.subtitle)
            itemView.setOnClickListener { onDealClick(deal) }
        }
    }
}
