/*
 * Shows the deals market as a two-column grid in a single RecyclerView driven by MarketAdapter,
 * which wraps a DealListAdapter for the plain deal list alongside featured deals and categories.
 * DealsViewModel supplies LiveData streams. Loading toggles a progress bar and errors show a
 * snackbar. Deals, featured deals and categories are pushed into the adapters as they change.
 * Tapping a deal opens DealActivity, and picking a category is passed back to the view model.
 */
package com.garberen.android.ui.home.deals

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.ProgressBar
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.appbar.AppBarLayout
import com.garberen.android.ResourceIds
import com.garberen.android.model.Deal
import com.garberen.android.ui.home.NavigationDrawerActivity
import com.garberen.android.util.dpToPx
import com.garberen.android.util.showSnackbar
import com.garberen.thefranklinjohnstongroup.R

class MarketActivity : NavigationDrawerActivity() {
    override val screenName: String
        get() = "Market"

    /**
     * ViewModelProviders keeps the same DealsViewModel across configuration changes, so data
     * already loaded survives a rotation.
     */
    private val viewModel: DealsViewModel by lazy {
        ViewModelProviders.of(this).get(DealsViewModel::class.java)
    }

    override val snackbarParent: ViewGroup
        get() = findViewById<CoordinatorLayout>(ResourceIds.marketContainer)

    private fun onDealClick(deal: Deal) {
        startActivity(DealActivity.createIntent(this, deal))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_market)

        // The span lookup decides, per position, how many of the 2 columns each row takes.
        val gridLayoutManager = GridLayoutManager(this, 2).apply {
            spanSizeLookup = MarketSpanSizeLookup()
        }
        findViewById<RecyclerView>(ResourceIds.dealsRecycler).let {
            it.layoutManager = gridLayoutManager
            // The decoration gets the same column count as the grid and a 16 dp gap converted to
            // pixels.
            it.addItemDecoration(ItemSpacingDecoration(2, dpToPx(16)))
        }

        // The inner list and the outer adapter both route taps to onDealClick, so a featured deal
        // and a listed deal open the same way.
        val dealsAdapter = DealListAdapter { onDealClick(it) }
        val marketAdapter = MarketAdapter(
            dealListAdapter = dealsAdapter,
            dealListener = { onDealClick(it) },
            categoryListener = { viewModel.selectCategory(it) }
        )

        findViewById<RecyclerView>(ResourceIds.dealsRecycler).also {
            it.adapter = marketAdapter
        }

        // A null loading value counts as not loading and hides the bar.
        viewModel.getLoading().observe(this, Observer {
            findViewById<ProgressBar>(ResourceIds.dealsLoadingProgressBar).visibility =
                if (it == true) View.VISIBLE else View.GONE
        })
        viewModel.getError().observe(this, Observer {
            findViewById<CoordinatorLayout>(ResourceIds.marketContainer).showSnackbar(it)
        })
        viewModel.getDeals().observe(this, Observer {
            dealsAdapter.submitList(it)
        })
        viewModel.getFeaturedDeals().observe(this, Observer {
            marketAdapter.setFeaturedDeals(it)
        })
        viewModel.getCategories().observe(this, Observer {
            marketAdapter.setCategories(it)
        })

        findViewById<RecyclerView>(ResourceIds.dealsRecycler).also { marketRecyclerView ->
            attachScrollListener(marketRecyclerView)
        }

        findViewById<AppBarLayout>(ResourceIds.marketAppBar).also { appBar ->
            appBar.viewTreeObserver.addOnGlobalLayoutListener(object: ViewTreeObserver.OnGlobalLayoutListener {
                override fun onGlobalLayout() {
                    // The layout listener fires on every layout pass. It is removed on the first
                    // pass where the app bar has a nonzero size, so the elevation is applied once,
                    // after measurement.
                    if (appBar.measuredWidth > 0 && appBar.measuredHeight > 0) {
                        appBar.viewTreeObserver.removeOnGlobalLayoutListener(this)
                        appBar.elevation = appBarElevation
                    }
                }
            })
        }
    }

    companion object {
        fun createIntent(context: Context): Intent = Intent(context, MarketActivity::class.java)
    }

}
