/*
 * Shows one building tile item in a full-screen WebView, choosing how to load it from a type
 * string passed in the launching Intent. createIntent packs type, content and title as extras, and
 * onCreate reads all three. If any extra is missing or of the wrong type, onCreate finishes the
 * activity; otherwise it loads inline HTML or a URL. For inline "script" and "html" content, every
 * tapped link is handed to LinkOpener, while the link-style types keep navigation inside the
 * WebView. For "web" only, an options item reopens the loaded URL in an external viewer through
 * ACTION_VIEW.
 */
package com.garberen.android.ui.home.myunit.buildingtiles

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.PorterDuff
import android.net.Uri
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.webkit.ConsoleMessage
import android.webkit.WebChromeClient
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import com.garberen.android.util.BaseActivity
import com.garberen.android.util.LinkOpener
import com.garberen.android.util.Logger
import com.garberen.thefranklinjohnstongroup.R
import kotlinx.android.synthetic.main.activity_tile_item.*

class TileItemActivity : BaseActivity() {
    // Set once in onCreate from the type extra; it decides the loading branch, whether analytics
    // tracking is on and whether the options menu is inflated.
    private lateinit var type: String
    private lateinit var content: String

    override val screenName = "Tile HTML"

    // Only inline "html" tiles are tracked; every other type, including "script", reports tracking
    // as off.
    override val isTrackingEnabled: Boolean get() = type == "html"

    @SuppressLint("SetJavaScriptEnabled")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_tile_item)

        // get followed by a safe cast turns both an absent extra and a value of another type into
        // null, so either case ends in finish below.
        val tileTypeString = intent?.extras?.get("com.garberen.android.extras.tile_item.type") as? String

        if (tileTypeString == null) {
            Logger.error("${this::class.java.simpleName} started with invalid or missing extra com.garberen.android.extras.tile_item.type")
            finish()
            return
        }

        type = tileTypeString

        val contentString = intent?.extras?.get("com.garberen.android.extras.tile_item.content") as? String

        if (contentString == null) {
            Logger.error("${this::class.java.simpleName} started with invalid or missing extra com.garberen.android.extras.tile_item.content")
            finish()
            return
        }

        content = contentString


        // Read as CharSequence, so the String title put by createIntent matches; the return after
        // finish stops the rest of the setup from running.
        val title = intent?.extras?.get("com.garberen.android.extras.tile_item.title") as? CharSequence

        if (title == null) {
            Logger.error("${this::class.java.simpleName} started with invalid or missing extra com.garberen.android.extras.tile_item.title")
            finish()
            return
        }

        this.title = title

        supportActionBar?.apply {
            setHomeButtonEnabled(true)
            setDisplayHomeAsUpEnabled(true)
        }

        // JavaScript is enabled for every type, not only "script", so inline HTML and remote pages
        // can both run scripts.
        tileItemWebView.settings.javaScriptEnabled = true
        tileItemWebView.scrollBarStyle = WebView.SCROLLBARS_OUTSIDE_OVERLAY
        tileItemWebView.isScrollbarFadingEnabled = false

        // Unknown types are logged and the activity is finished rather than left showing an empty
        // WebView.
        when (type) {
            "script" -> {
                tileItemWebView.webChromeClient = ConsoleWebChromeClient()
                // Inline content is loaded as UTF-8 HTML; only this type gets the console client
                // attached.
                tileItemWebView.loadDataWithBaseURL(null, content, "text/html; charset=utf-8", "UTF-8", null)
                tileItemWebView.webViewClient = ScriptWebViewClient()
            }
            "html" -> {
                tileItemWebView.loadDataWithBaseURL(null, content, "text/html; charset=utf-8", "UTF-8", null)
                tileItemWebView.webViewClient = HtmlWebViewClient()
            }
            "lyft",
            "web" -> {
                if (content.isEmpty()) {
                    Logger.error("A Web Tile has empty content")
                }

                if (!content.startsWith("http://") && !content.startsWith("https://")) {
                    content = "http://$content"
                }

                tileItemWebView.loadUrl(content)
                tileItemWebView.webViewClient = WebLinkWebViewClient()
            }
            else -> {
                Logger.error("TileItemActivity cannot handle type: $type")
                finish()
            }
        }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {

        super.onCreateOptionsMenu(menu)

        // Only the "web" type gets the open-with menu; the other link type shares the loading
        // branch but shows no menu item.
        if (type == "web") {
            menuInflater.inflate(R.menu.menu_web_page, menu)
            val icon = menu.findItem(R.id.action_open_with).icon
            // mutate gives this icon its own drawable state, so the white tint does not carry over
            // to other uses of the same drawable resource.
            icon.mutate()
            icon.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_ATOP)
        }

        // Returning true displays the menu even when nothing was inflated, in which case it is
        // simply empty.
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {

        return when (item.itemId) {
            android.R.id.home -> {
                // Up in the action bar behaves like the back button instead of navigating to a
                // declared parent activity.
                onBackPressed()
                true
            }

            R.id.action_open_with -> {
                // Uses the possibly rewritten content, so the external app receives the URL the
                // WebView first loaded, not any page navigated to afterwards.
                startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(content)))
                true
            }

            else -> {
                super.onOptionsItemSelected(item)
            }
        }
    }

    companion object {
        /**
         * JvmStatic lets Java callers call TileItemActivity.createIntent directly; the extra keys
         * here must match the ones read in onCreate.
         */
        @JvmStatic
        fun createIntent(context: Context, type: String, content: String, title: String): Intent {
            return Intent(context, TileItemActivity::class.java)
                    .putExtra("com.garberen.android.extras.tile_item.type", type)
                    .putExtra("com.garberen.android.extras.tile_item.content", content)
                    .putExtra("com.garberen.android.extras.tile_item.title", title)
        }

    }

    // Passes console messages unchanged to the default handler, giving the script type an
    // attachment point for console handling.
    class ConsoleWebChromeClient : WebChromeClient() {
        override fun onConsoleMessage(consoleMessage: ConsoleMessage): Boolean {
            return super.onConsoleMessage(consoleMessage)
        }
    }

    // Keeps inline script content from navigating: every link is routed by scheme to LinkOpener,
    // and true is returned so the WebView stays on the loaded content. The String overload serves
    // older platform versions and the WebResourceRequest overload newer ones; both route links the
    // same way.
    class ScriptWebViewClient : WebViewClient() {
        @Suppress("OverridingDeprecatedMember")
        override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {

            when {
                url.startsWith("mailto:") -> LinkOpener.openMailto(url, view.context)
                url.startsWith("tel:") -> LinkOpener.openUrl(url, view.context)
                else -> LinkOpener.openCustomTab(url, view.context)
            }

            return true
        }

        override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest): Boolean {

            when {
                request.url.toString().startsWith("mailto:") -> LinkOpener.openMailto(request.url.toString(), view.context)
                request.url.toString().startsWith("tel:") -> LinkOpener.openUrl(request.url.toString(), view.context)
                else -> LinkOpener.openCustomTab(request.url.toString(), view.context)
            }

            return true
        }
    }

    // Routes links the same way as ScriptWebViewClient and is used for inline html tiles: mailto
    // goes to the mail handler, tel goes through openUrl, and everything else opens in a custom
    // tab.
    class HtmlWebViewClient : WebViewClient() {
        @Suppress("OverridingDeprecatedMember")
        override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {

            when {
                url.startsWith("mailto:") -> LinkOpener.openMailto(url, view.context)
                url.startsWith("tel:") -> LinkOpener.openUrl(url, view.context)
                else -> LinkOpener.openCustomTab(url, view.context)
            }

            return true
        }

        override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest): Boolean {

            when {
                request.url.toString().startsWith("mailto:") -> LinkOpener.openMailto(request.url.toString(), view.context)
                request.url.toString().startsWith("tel:") -> LinkOpener.openUrl(request.url.toString(), view.context)
                else -> LinkOpener.openCustomTab(request.url.toString(), view.context)
            }

            return true
        }
    }

    // Loads every clicked link in this same WebView and returns true, so link-style tiles keep
    // browsing inside the activity.
    class WebLinkWebViewClient : WebViewClient() {
        @Suppress("OverridingDeprecatedMember")
        override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
            view.loadUrl(url)
            return true
        }

        override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest): Boolean {
            view.loadUrl(request.url.toString())
            return true
        }
    }
}
