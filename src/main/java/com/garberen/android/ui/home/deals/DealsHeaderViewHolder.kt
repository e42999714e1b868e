/*
 * Draws the header row of the deals list: a pager of featured deals with a page indicator and a
 * title line, above a row of category buttons. bind hands the featured deals to
 * renderFeaturedDeals, then the categories to renderCategories. The first category row is always
 * the "all" category. Tapping a row records it in selectedCategory, restyles every row through
 * highlightCategory, and reports the choice through onCategorySelected. The holder keeps the last
 * category list and the selected category, so a repeat bind with an equal list leaves the rows and
 * their highlight as they are.
 */
package com.garberen.android.ui.home.deals

import android.content.res.ColorStateList
import android.graphics.PorterDuff
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.chahinem.pageindicator.PageIndicator
import com.garberen.android.model.Category
import com.garberen.android.model.Deal
import com.garberen.android.util.children
import com.garberen.android.util.getThemedColor
import com.garberen.android.util.inflate
import com.garberen.thefranklinjohnstongroup.R
import com.plaid.R as PlaidR

class DealsHeaderViewHolder(
    itemView: View,
    private val onDealClick: (Deal) -> Unit,
    private val onCategorySelected: (Category) -> Unit
) : RecyclerView.ViewHolder(itemView) {
    /**
     * The list the rows were last built from; null until the first bind, so the first call always
     * builds rows.
     */
    private var categories: List<Category>? = null

    /**
     * The four colours are read from theme attributes once, when the holder is created; selected
     * rows use primary on a primary background and unselected rows use primary on surface.
     */
    private val selectedBackground = itemView.context.getThemedColor(PlaidR.attr.colorPrimary)
    private val selectedForeground = itemView.context.getThemedColor(PlaidR.attr.colorOnPrimary)
    private val unselectedBackground = itemView.context.getThemedColor(PlaidR.attr.colorSurface)
    private val unselectedForeground = itemView.context.getThemedColor(PlaidR.attr.colorPrimary)
    /**
     * Starts as the "all" category, so a fresh header highlights the "all" row until the user taps
     * another.
     */
    private var selectedCategory = Category.all()

    /**
     * Colours both the icon's colour filter and its tint list so the icon shows the selected
     * foreground.
     */
    private fun applySelectedStyle(parent: View) {
        parent.setBackgroundColor(selectedBackground)
        parent.findViewById<TextView>(R.id.categoryName).setTextColor(selectedForeground)
        parent.findViewById<ImageView>(R.id.categoryIcon).setColorFilter(selectedForeground, PorterDuff.Mode.SRC_IN)
        parent.findViewById<ImageView>(R.id.categoryIcon).imageTintList = ColorStateList.valueOf(selectedForeground)
    }

    /**
     * Sets only the colour filter and leaves the icon's tint list as it is.
     */
    private fun applyUnselectedStyle(parent: View) {
        parent.setBackgroundColor(unselectedBackground)
        parent.findViewById<TextView>(R.id.categoryName).setTextColor(unselectedForeground)
        parent.findViewById<ImageView>(R.id.categoryIcon)
            .setColorFilter(unselectedForeground, PorterDuff.Mode.SRC_IN)
    }

    /**
     * Resets every row to the unselected look, then styles only the row whose tag equals the given
     * category, so at most one row ends up highlighted.
     */
    private fun highlightCategory(selectedCategory: Category) {
        val categoriesLayout = itemView.findViewById<LinearLayout>(R.id.categoriesLayout)
        categoriesLayout.children.forEach { categoryView ->
            applyUnselectedStyle(categoryView)
            if (categoryView.tag == selectedCategory) {
                applySelectedStyle(categoryView)
            }
        }
    }

    private fun renderCategories(categories: List<Category>) {
        // An equal list returns here without rebuilding, which keeps the current rows and
        // highlight across rebinds.
        if (this.categories == categories) {
            return
        }
        this.categories = categories
        itemView.findViewById<LinearLayout>(R.id.categoriesLayout).removeAllViews()

        // With no categories the layout stays empty, and no "all" row is added either.
        if (categories.isEmpty()) {
            return
        }

        val allCategory = Category.all()

        // Prepends "all", so two categories give three rows: all, first, second.
        for (category in listOf(allCategory) + categories) {
            val rowView = itemView.findViewById<LinearLayout>(R.id.categoriesLayout)
                .inflate(R.layout.row_deals_category)
            itemView.findViewById<LinearLayout>(R.id.categoriesLayout).addView(rowView)

            // The tag holds the category so highlightCategory can match rows by equality.
            rowView.tag = category
            rowView.setOnClickListener {
                // Remember the choice, restyle the rows and report it.
                selectedCategory = category
                highlightCategory(category)
                onCategorySelected(category)
            }

            rowView.findViewById<TextView>(R.id.categoryName).text = category.type()
            rowView.findViewById<ImageView>(R.id.categoryIcon)
                .setImageResource(getCategoryIconRes(category.iconName()))

            // Runs just after the matching row is added, so only rows already in the layout are
            // restyled; rows added later keep the look they were inflated with.
            if (selectedCategory == category) {
                highlightCategory(category)
            }
        }

        // The first row's right margin is set to 0 while its other margins stay as they are.
        itemView.findViewById<LinearLayout>(R.id.categoriesLayout).children.firstOrNull()?.let { firstRow ->
            firstRow.layoutParams.let { layoutParams ->
                with(layoutParams as ViewGroup.MarginLayoutParams) {
                    setMargins(leftMargin, topMargin, 0, bottomMargin)
                }
                firstRow.requestLayout()
            }
        }
    }

    /**
     * An empty list hides the whole featured container and leaves the pager untouched.
     */
    private fun renderFeaturedDeals(featuredDeals: List<Deal>) {
        if (featuredDeals.isNotEmpty()) {
            itemView.findViewById<FrameLayout>(R.id.dealsHeaderFeaturedContainer).visibility = View.VISIBLE

            val adapter = FeaturedDealsAdapter(featuredDeals, onDealClick)

            // ViewPager does not call onPageSelected for the initial page, so it is called for
            // page 0 by hand to show the first title. A listener from an earlier bind is removed.
            itemView.findViewById<ViewPager>(R.id.dealsHeaderFeaturedPager).clearOnPageChangeListeners()
            itemView.findViewById<ViewPager>(R.id.dealsHeaderFeaturedPager).addOnPageChangeListener(object :
                ViewPager.OnPageChangeListener {
                override fun onPageScrollStateChanged(state: Int) {
                }

                override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
                }

                override fun onPageSelected(position: Int) {
                    // Show the title of the selected deal.
                    itemView.findViewById<TextView>(R.id.rowFeaturedDealCompany).text = featuredDeals[position].title()
                }
            }.also { it.onPageSelected(0) })

            // The adapter is set after the listener, and the title for page 0 is already shown by
            // that point.
            itemView.findViewById<ViewPager>(R.id.dealsHeaderFeaturedPager).adapter = adapter

            // A single deal has no other pages, so the indicator is hidden; with two or more it is
            // shown and attached to the pager.
            if (featuredDeals.size == 1) {
                itemView.findViewById<PageIndicator>(R.id.dealsHeaderFeaturedIndicator).visibility = View.GONE
            } else {
                itemView.findViewById<PageIndicator>(R.id.dealsHeaderFeaturedIndicator).visibility = View.VISIBLE
                itemView.findViewById<PageIndicator>(R.id.dealsHeaderFeaturedIndicator).attachTo(
                    itemView.findViewById<ViewPager>(
                        R.id.dealsHeaderFeaturedPager
                    )
                )
            }
        } else {
            itemView.findViewById<FrameLayout>(R.id.dealsHeaderFeaturedContainer).visibility = View.GONE
        }
    }

    /**
     * Maps a category's icon name to a drawable; any name not listed, including an empty one,
     * falls back to ic_market.
     */
    private fun getCategoryIconRes(iconName: String): Int {
        return when (iconName) {
            "icon-bell" -> R.drawable.ic_bell
            "icon-shopping" -> R.drawable.ic_shopping
            "icon-entertainment" -> R.drawable.ic_entertainment
            "icon-dining" -> R.drawable.ic_dining
            "icon-dumbbell" -> R.drawable.ic_dumbbell
            "icon-lotus-flower" -> R.drawable.ic_lotus_flower
            "icon-paw" -> R.drawable.ic_paw
            "icon-pay" -> R.drawable.ic_pay
            "icon-sign-post" -> R.drawable.ic_sign_post
            else -> R.drawable.ic_market
        }
    }

    /**
     * Renders the featured deals first, then the categories; each part decides on its own whether
     * to redraw.
     */
    fun bind(featuredDeals: List<Deal>, categories: List<Category>) {
        renderFeaturedDeals(featuredDeals)
        renderCategories(categories)
    }
}
