/*
 * Tests the deals market and deal screens against the StubApi server: listing and filtering deals,
 * opening one, and redeeming web and instructions deals. Every test starts from the MarketActivity
 * opened in the @Before method, finds rows by their company text after a fixed-size layout, and
 * follows clicks into DealActivity by building the intent that Robolectric recorded. Instructions
 * deals are redeemed by hand: redeemInstructions fetches the WebView's page with the app's HTTP
 * client and passes its pre text to the chrome client as a console message.
 */
package com.garberen.android.events

import android.content.Intent
import android.os.Looper
import android.view.View
import android.webkit.ConsoleMessage
import android.webkit.WebView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.WhichButton
import com.afollestad.materialdialogs.actions.getActionButton
import com.garberen.android.Application
import com.garberen.android.StubApi
import com.garberen.android.StubApi.Companion.waitFor
import com.garberen.android.api.ApiClient
import com.garberen.android.api.ApiHeaders
import com.garberen.android.model.Category
import com.garberen.android.model.Deal
import com.garberen.android.ui.home.deals.DealActivity
import com.garberen.android.ui.home.deals.DealsHeaderViewHolder
import com.garberen.android.ui.home.deals.MarketActivity
import com.garberen.thefranklinjohnstongroup.R
import okhttp3.Headers.Companion.toHeaders
import okhttp3.Request
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.util.ReflectionHelpers

@RunWith(RobolectricTestRunner::class)
class MarketTest {
    @get:Rule
    val api = StubApi()

    private lateinit var market: MarketActivity

    @Before
    fun openMarket() {
        api.signIn("u1")
        market = Robolectric.buildActivity(MarketActivity::class.java, MarketActivity.createIntent(Application.getInstance())).setup().get()
        // More than one adapter item means the header at position 0 plus at least one deal has
        // arrived.
        waitFor { market.findViewById<RecyclerView>(R.id.dealsRecycler).adapter!!.itemCount > 1 }
        layout(market.window.decorView)
    }

    private fun layout(root: View) {
        shadowOf(Looper.getMainLooper()).idle()
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(6000, View.MeasureSpec.EXACTLY))
        root.layout(0, 0, 1080, 6000)
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun dealRows(): List<View> {
        val recycler = market.findViewById<RecyclerView>(R.id.dealsRecycler)
        // Keeps only deal rows, which leaves out the header.
        return (0 until recycler.childCount).map { recycler.getChildAt(it) }.filter { it.findViewById<View?>(R.id.rowDealCompany) != null }
    }

    private fun companies() = dealRows().map { it.findViewById<TextView>(R.id.rowDealCompany).text.toString() }

    private fun openDeal(company: String): DealActivity {
        dealRows().first { it.findViewById<TextView>(R.id.rowDealCompany).text == company }.performClick()
        // Robolectric records started activities instead of launching them, so the intent is taken
        // here and the deal screen is built from it.
        val intent = shadowOf(market).nextStartedActivity
        return Robolectric.buildActivity(DealActivity::class.java, intent).setup().get()
    }

    /** Redeems an instructions deal: the WebView gets the stand-in's page, whose <pre> its script logs. */
    private fun redeemInstructions(deal: DealActivity): String {
        deal.findViewById<View>(R.id.dealRedeemButton).performClick()
        // webView is a lazy property whose delegate sits in a field named webView$delegate;
        // reading the delegate's value creates or returns the WebView.
        val field = DealActivity::class.java.getDeclaredField("webView\$delegate").apply { isAccessible = true }
        val webView = (field.get(deal) as Lazy<*>).value as WebView
        val url = shadowOf(webView).lastLoadedUrl
        val headers = shadowOf(webView).lastAdditionalHttpHeaders
        assertEquals(ApiHeaders.headers()[ApiHeaders.TOKEN], headers[ApiHeaders.TOKEN])
        // Replays the WebView's request through the app's OkHttp client with the same URL and
        // headers, so the server records a real redemption call.
        val page = ApiClient.instance.httpClient.newCall(Request.Builder().url(url).headers(headers.toHeaders()).build()).execute().body!!.string()
        // Takes the first pre block on one line and unescapes only &lt; and &amp;, with &amp; last
        // so that "&amp;lt;" ends up as "&lt;" rather than "<".
        val pre = Regex("<pre>(.*)</pre>").find(page)!!.groupValues[1].replace("&lt;", "<").replace("&amp;", "&")
        // Passing the text as a console log is how the page's result reaches the activity here.
        shadowOf(webView).webChromeClient.onConsoleMessage(ConsoleMessage(pre, url, 1, ConsoleMessage.MessageLevel.LOG))
        shadowOf(Looper.getMainLooper()).idle()
        return url
    }

    @Test
    fun theMarketListsTheDealsWithTheFeaturedOnesOnTop() {
        assertEquals(listOf("Corner Bistro", "Iron Gym", "Happy Paws", "Taco Town", "Threads Boutique"), companies())
        assertEquals(View.VISIBLE, market.findViewById<View>(R.id.dealsHeaderFeaturedContainer).visibility)
        // Two deals are featured, and the pager starts on the first of them.
        assertEquals(2, market.findViewById<ViewPager>(R.id.dealsHeaderFeaturedPager).adapter!!.count)
        assertEquals("Corner Bistro", market.findViewById<TextView>(R.id.rowFeaturedDealCompany).text)
        // Five category chips, where index 0 restores the full list, as aCategoryNarrowsTheList
        // shows.
        assertEquals(5, market.findViewById<LinearLayout>(R.id.categoriesLayout).childCount)
    }

    @Test
    fun aCategoryNarrowsTheList() {
        val categories = market.findViewById<LinearLayout>(R.id.categoriesLayout)
        (0 until categories.childCount).map { categories.getChildAt(it) }
            .first { it.findViewById<TextView>(R.id.categoryName).text == "Dining" }.performClick()
        layout(market.window.decorView)
        assertEquals(listOf("Corner Bistro", "Taco Town"), companies())
        // The first chip clears the filter and brings back all five deals.
        categories.getChildAt(0).performClick()
        layout(market.window.decorView)
        assertEquals(5, companies().size)
    }

    @Test
    fun aDealOpensWithItsDetails() {
        val deal = openDeal("Happy Paws")
        assertEquals("Happy Paws", deal.findViewById<Toolbar>(R.id.dealToolbar).title)
        assertEquals("Mention the code when you book.", deal.findViewById<TextView>(R.id.dealDetails).text.toString().trim())
    }

    @Test
    fun aWebDealOpensItsLink() {
        val deal = openDeal("Iron Gym")
        deal.findViewById<View>(R.id.dealRedeemButton).performClick()
        // A web deal hands its link to an ACTION_VIEW intent instead of showing it inside the app.
        val opened = shadowOf(deal).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, opened.action)
        assertEquals("https://irongym.example/residents", opened.dataString)
    }

    @Test
    fun anInstructionsDealShowsTheRedemptionPageFromTheServer() {
        val deal = openDeal("Corner Bistro")
        val url = redeemInstructions(deal)
        assertEquals(api.server.endpoint() + "api/deals/d1/redeem_webview.html", url)
        val dialog = ShadowDialog.getLatestDialog()
        assertTrue(dialog.isShowing)
        assertTrue(dialog.findViewById<View>(R.id.dealRedemptionWebView) != null)
        assertEquals(View.GONE, deal.findViewById<View>(R.id.dealRedemptionStatusProgressBar).visibility)
        // A successful redemption adds exactly one record to deal_redemptions.
        assertEquals(1, api.server.state.collection("deal_redemptions").size())
    }

    @Test
    fun aDealThatCanNoLongerBeRedeemedShowsTheErrorDialog() {
        val deal = openDeal("Threads Boutique")
        redeemInstructions(deal)
        val dialog = ShadowDialog.getLatestDialog()
        assertTrue(dialog.isShowing)
        // The error dialog has no redemption WebView, and no redemption record is stored.
        assertTrue(dialog.findViewById<View?>(R.id.dealRedemptionWebView) == null)
        assertEquals(0, api.server.state.collection("deal_redemptions").size())
    }

    @Test
    fun aRebuiltHeaderPagesOnlyThroughItsOwnFeaturedDeals() {
        val recycler = market.findViewById<RecyclerView>(R.id.dealsRecycler)
        val header = recycler.findViewHolderForAdapterPosition(0) as DealsHeaderViewHolder
        // Reads the adapter's private lists by reflection, so the header can be rebound with the
        // same data.
        val featured = ReflectionHelpers.getField<List<Deal>>(recycler.adapter, "featuredDeals")
        val categories = ReflectionHelpers.getField<List<Category>>(recycler.adapter, "categories")
        // Binding one featured deal and then all of them checks that the pager follows the latest
        // bind.
        header.bind(featured.take(1), categories)
        header.bind(featured, categories)
        market.findViewById<ViewPager>(R.id.dealsHeaderFeaturedPager).currentItem = 1
        // Page 1 exists only in the second bind's list, so reaching it proves the pager took the
        // full list.
        assertEquals("Iron Gym", market.findViewById<TextView>(R.id.rowFeaturedDealCompany).text)
    }

    @Test
    fun aRedemptionShowsAgainOnTheNextTapAndAFailedOneIsLoadedAgain() {
        val deal = openDeal("Corner Bistro")
        redeemInstructions(deal)
        val dialog = ShadowDialog.getLatestDialog() as MaterialDialog
        dialog.getActionButton(WhichButton.POSITIVE).performClick()
        // The dialog is hidden but kept, so the next redeem tap shows the same dialog object
        // again.
        assertFalse(dialog.isShowing)
        deal.findViewById<View>(R.id.dealRedeemButton).performClick()
        assertTrue(dialog.isShowing)

        val refused = openDeal("Threads Boutique")
        redeemInstructions(refused)
        (ShadowDialog.getLatestDialog() as MaterialDialog).getActionButton(WhichButton.POSITIVE).performClick()
        refused.findViewById<View>(R.id.dealRedeemButton).performClick()
        // After a refused redemption, a new tap starts loading again, which the progress bar
        // shows.
        assertEquals(View.VISIBLE, refused.findViewById<View>(R.id.dealRedemptionStatusProgressBar).visibility)
    }
}
