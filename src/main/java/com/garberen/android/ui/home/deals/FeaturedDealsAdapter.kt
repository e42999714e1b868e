/*
 * Supplies ViewPager pages for the featured deals. Each position gets its own inflated page with
 * the deal's image, its title as the content description, and a click that passes the deal on. The
 * list is fixed when the adapter is built, so a new set of featured deals needs a new adapter.
 */
package com.garberen.android.ui.home.deals

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.viewpager.widget.PagerAdapter
import com.garberen.android.model.Deal
import com.garberen.android.util.inflate
import com.garberen.android.util.loadImageUrl
import com.garberen.thefranklinjohnstongroup.R

/**
 * Pages of the featured-deal carousel, one cover image per deal; a tap opens the deal.
 */
class FeaturedDealsAdapter(
    private val featuredDeals: List<Deal>,
    private val onDealClick: (Deal) -> Unit
) : PagerAdapter() {

    override fun getCount() = featuredDeals.size

    /**
     * instantiateItem returns the page view itself as its key, so an identity check matches a page
     * to its key.
     */
    override fun isViewFromObject(view: View, obj: Any) = view === obj

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val deal = featuredDeals[position]
        val page = container.inflate(R.layout.page_featured_deal)
        page.findViewById<ImageView>(R.id.featuredDealImage).loadImageUrl(deal.imageUrl)
        page.contentDescription = deal.title
        page.setOnClickListener { onDealClick(deal) }
        container.addView(page)
        return page
    }

    override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
        // obj is the page view that instantiateItem added, so removing it undoes that add.
        container.removeView(obj as View)
    }
}
