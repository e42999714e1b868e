/*
 * Shows one deal passed in the launching intent, with its cover image, title and HTML details, and
 * handles the redeem button according to the deal's type. A "web" deal opens its URL in a custom
 * tab. An "instructions" deal loads a server redemption page into a WebView that lives inside a
 * lazily built dialog. When the page finishes, an injected script logs the page's first pre
 * element, and the console handler then shows either the redemption dialog or an error dialog,
 * setting redemptionLoaded on success so later taps only reopen the dialog. Dialogs are hidden on
 * pause and dismissed on destroy.
 */
package com.garberen.android.ui.home.deals

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.os.Bundle
import android.text.Html
import android.view.View
import android.view.ViewGroup
import android.webkit.ConsoleMessage
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.Button
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.customview.customView
import com.afollestad.materialdialogs.customview.getCustomView
import com.google.android.material.appbar.AppBarLayout
import com.garberen.android.ResourceIds
import com.garberen.android.analytics.DealTracker
import com.garberen.android.api.ApiClient
import com.garberen.android.api.ApiHeaders
import com.garberen.android.model.Deal
import com.garberen.android.util.BaseActivity
import com.garberen.android.util.HtmlImageGetter
import com.garberen.android.util.LinkOpener
import com.garberen.android.util.loadImageUrl
import com.garberen.android.util.setVisible
import com.garberen.thefranklinjohnstongroup.R

class DealActivity : BaseActivity() {
    override val screenName: String
        get() = ""

    /**
     * Base-class screen tracking is off here, and deal views are reported separately through
     * DealTracker in onCreate.
     */
    override val isTrackingEnabled: Boolean
        get() = false

    private var appBarExpanded: Boolean = false
    /** Set once the redemption page has loaded without an error. */
    private var redemptionLoaded = false
    /**
     * noAutoDismiss lets the Done button only hide the dialog, so the dialog and the WebView
     * inside it are kept and can be shown again without reloading.
     */
    private val redemptionDialog: MaterialDialog by lazy {
        MaterialDialog(this).apply {
            customView(R.layout.dialog_deal_redemption)
            positiveButton(R.string.deal_redemption_dialog_button_text_done) {
                hide()
            }
            noAutoDismiss()
        }
    }
    private val errorDialog: MaterialDialog by lazy {
        MaterialDialog(this).apply {
            message(R.string.deal_redemption_error_text)
            positiveButton(R.string.deal_redemption_dialog_button_text_done) {
                hide()
            }
            noAutoDismiss()
        }
    }
    /**
     * The first access builds redemptionDialog, because the WebView and its progress bar are
     * looked up in that dialog's custom view. The result is nullable since the lookup may find no
     * WebView.
     */
    private val webView: WebView? by lazy {
        val dialogView = redemptionDialog.getCustomView()
        val progressBar = dialogView.findViewById<ProgressBar>(R.id.dealRedemptionLoadingProgressBar)
        val loadedWebView = dialogView.findViewById<WebView>(R.id.dealRedemptionWebView)
        loadedWebView?.webViewClient = object : WebViewClient() {
            override fun onPageFinished(view: WebView?, url: String?) {
                super.onPageFinished(view, url)
                progressBar?.setVisible(false)
                // Logs the contents of the page's first <pre> element so that
                // onConsoleMessage can react to it.
                view!!.loadUrl("javascript:console.log(document.body.getElementsByTagName('pre')[0].innerHTML);")
                // After the load, the height is switched to WRAP_CONTENT so the dialog sizes
                // itself to the page content.
                if (loadedWebView != null) {
                    val params = loadedWebView.layoutParams
                    params.height = ViewGroup.LayoutParams.WRAP_CONTENT
                    loadedWebView.layoutParams = params
                }
            }

            override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
                super.onPageStarted(view, url, favicon)
                // The dialog's own spinner is shown for every page start, and onPageFinished hides
                // it again.
                progressBar?.setVisible(true)
            }
        }
        loadedWebView
    }

    @SuppressLint("SetJavaScriptEnabled")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_deal)

        // The key must match the one written by createIntent. Without a deal the screen closes at
        // once, and the return keeps the rest of setup from running.
        val deal = intent.extras?.getParcelable<Deal>("md.extras.deal")
        if (deal == null) {
            finish()
            return
        }

        DealTracker.trackDealViewed(deal)

        findViewById<AppBarLayout>(ResourceIds.dealAppBar).addOnOffsetChangedListener(object: AppBarLayout.OnOffsetChangedListener {
            override fun onOffsetChanged(layout: AppBarLayout?, verticalOffset: Int) {
                // AppBarLayout reports an offset of 0 only when fully expanded, and a negative
                // offset once it starts collapsing.
                appBarExpanded = verticalOffset == 0
            }
        })
        findViewById<Toolbar>(ResourceIds.dealToolbar).setNavigationOnClickListener { onBackPressed() }

        val coverImage = findViewById<ImageView>(ResourceIds.dealCoverImage)

        coverImage.loadImageUrl(deal.imageUrl)

        val toolbar = findViewById<Toolbar>(ResourceIds.dealToolbar)

        toolbar.title = deal.title

        // The image getter is handed the same TextView that shows the details.
        val imageGetter = HtmlImageGetter(this, findViewById<TextView>(ResourceIds.dealDetails))

        // API 24 and up use the flags overload with compact mode, which separates block elements
        // by single line breaks. Older versions fall back to the three-argument form.
        findViewById<TextView>(ResourceIds.dealDetails).text = if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
            Html.fromHtml(deal.details, Html.FROM_HTML_MODE_COMPACT, imageGetter, null)
        } else {
            Html.fromHtml(deal.details, imageGetter, null)
        }

        /**
         * There are different types of deals: Redeem instructions and web
         * We chose different strategies on how to handle each type
         */
        findViewById<Button>(ResourceIds.dealRedeemButton).setOnClickListener {
            // Any other deal type leaves the button doing nothing.
            when (deal.type) {
                "web" -> openWebDeal(deal)
                "instructions" -> {
                    loadRedemptionPage(deal)
                }
            }
        }

        // Reading webView here forces both lazy values to be built, so the injected console.log
        // call from onPageFinished reaches this handler. For example, a logged message such as
        // {"status":1} starts with '{' and shows the error dialog. Returning true marks the
        // message as handled.
        webView?.webChromeClient = object: WebChromeClient() {
            override fun onConsoleMessage(consoleMessage: ConsoleMessage): Boolean {
                // Messages starting with '{' or containing "Error" show the error dialog;
                // anything else shows the redemption dialog.
                if (consoleMessage.message()[0].toString() != "{"
                        && !consoleMessage.message().contains("Error", false)) {
                    redemptionLoaded = true
                    redemptionDialog.show()
                    // This hides the status spinner that loadRedemptionPage made visible, on the
                    // success path as well as the error path below.
                    findViewById<ProgressBar>(ResourceIds.dealRedemptionStatusProgressBar).visibility = View.GONE
                    return true
                }
                // The error dialog is only shown when it is not already on screen.
                if (!errorDialog.isShowing) {
                    errorDialog.show()
                }
                findViewById<ProgressBar>(ResourceIds.dealRedemptionStatusProgressBar).visibility = View.GONE
                return true
            }
        }
    }

    override fun onPause() {
        super.onPause()

        // Both dialogs are hidden so they don't stay over another screen, but they are kept for
        // reuse when the user returns.
        redemptionDialog.hide()

        if (errorDialog.isShowing) {
            errorDialog.hide()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Hidden dialogs still hold their windows and the WebView, so they are released here.
        redemptionDialog.dismiss()
        errorDialog.dismiss()
    }

    /**
     * This loads up the webview dialog to show the redemption instructions.
     */
    private fun loadRedemptionPage(deal: Deal) {
        // The base URL must end with '/' for this concatenation. For example, a base of ".../api/"
        // and deal id 42 give ".../api/deals/42/redeem_webview.html".
        val url = "${ApiClient.getBaseUrl()}deals/${deal.id}/redeem_webview.html"

        // This will make sure we reuse the same webview and not reset and reload a page that
        // loaded; its dialog is shown again. A page not loaded yet, or one that failed, is loaded.
        if (!redemptionLoaded) {
            findViewById<ProgressBar>(ResourceIds.dealRedemptionStatusProgressBar).visibility = View.VISIBLE
            // The page is requested with the API headers, and the result arrives later through the
            // console handler set in onCreate.
            webView?.loadUrl(url, ApiHeaders.headers())
        } else {
            redemptionDialog.show()
        }
    }

    /**
     * Opens the URL of a 'web' deal.
     */
    private fun openWebDeal(deal: Deal) {
        // A web deal with no URL throws before anything is tracked or opened.
        val url = deal.url ?: throw IllegalArgumentException("Web deal does not have a URL")
        DealTracker.trackWebDealOpened(deal)
        LinkOpener.openCustomTab(url, this)
    }

    companion object {
        /**
         * The deal is stored under the key that onCreate reads back with getParcelable.
         */
        fun createIntent(context: Context, deal: Deal): Intent {
            val intent = Intent(context, DealActivity::class.java)
            intent.putExtra("md.extras.deal", deal)
            return intent
        }
    }
}
