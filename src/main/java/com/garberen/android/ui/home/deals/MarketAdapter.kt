/*
 * Combines a header row with the rows of a wrapped DealListAdapter in a single RecyclerView.
 * Position 0 is always the header. Every other position p is delegated to dealListAdapter at p −
 * 1, so the item count is the number of deals plus one. Featured deals and categories are stored
 * here and rebound into the header by notifying position 0. A full-change notification from the
 * deal list is forwarded as a full change of this adapter.
 */
package com.garberen.android.ui.home.deals

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.garberen.android.model.Category
import com.garberen.android.model.Deal
import com.garberen.android.util.inflate
import com.garberen.thefranklinjohnstongroup.R

/**
 * The market's list: a header (featured deals and the category strip, see DealsHeaderViewHolder)
 * on top of the deals that dealListAdapter shows.
 */
class MarketAdapter(
    private val dealListAdapter: DealListAdapter,
    private val dealListener: (Deal) -> Unit,
    private val categoryListener: (Category) -> Unit
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private var featuredDeals: List<Deal> = emptyList()
    private var categories: List<Category> = emptyList()

    init {
        // Only onChanged is forwarded, which is the notification DealListAdapter.submitList sends.
        dealListAdapter.registerAdapterDataObserver(object : RecyclerView.AdapterDataObserver() {
            override fun onChanged() = notifyDataSetChanged()
        })
    }

    fun setFeaturedDeals(featuredDeals: List<Deal>?) {
        this.featuredDeals = featuredDeals.orEmpty()
        // Only the header shows featured deals, so only position 0 is rebound.
        notifyItemChanged(0)
    }

    fun setCategories(categories: List<Category>?) {
        this.categories = categories.orEmpty()
        notifyItemChanged(0)
    }

    override fun getItemCount() = dealListAdapter.itemCount + 1

    override fun getItemViewType(position: Int) = if (position == 0) TYPE_HEADER else TYPE_DEAL

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
        if (viewType == TYPE_HEADER) {
            DealsHeaderViewHolder(parent.inflate(R.layout.view_deals_header), dealListener, categoryListener)
        } else {
            // Deal rows use DealListAdapter's own holder, and viewType is passed through
            // unchanged.
            dealListAdapter.onCreateViewHolder(parent, viewType)
        }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is DealsHeaderViewHolder) {
            holder.bind(featuredDeals, categories)
        } else {
            // Shifts the position past the header, so position 1 binds deal 0 and position 5 binds
            // deal 4.
            dealListAdapter.onBindViewHolder(holder as DealListAdapter.DealViewHolder, position - 1)
        }
    }

    companion object {
        /**
         * The two values must differ, or RecyclerView could recycle a header holder into a deal
         * row or the reverse.
         */
        const val TYPE_DEAL = 0
        const val TYPE_HEADER = 1
    }
}
