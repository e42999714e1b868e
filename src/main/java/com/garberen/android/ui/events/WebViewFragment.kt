/*
 * Shows one web page in a WebView, taking its address and analytics screen name from the fragment
 * arguments set by newInstance. onCreate reads both and fails fast if either is absent.
 * onViewCreated installs a WebViewClient and then loads the page with ApiHeaders.headers(). The
 * client hands mailto: and tel: links to other apps and shows the progress bar while a page loads.
 * A host can call hasBackHistory and goBack to step back through the WebView's own history, and
 * both do nothing before the view exists.
 */
package com.garberen.android.ui.events

import android.content.ActivityNotFoundException
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ProgressBar
import androidx.core.view.isVisible
import com.garberen.android.api.ApiHeaders
import com.garberen.android.util.BaseFragment
import com.garberen.thefranklinjohnstongroup.R

class WebViewFragment : BaseFragment() {

    companion object {
        private const val ARG_URL = "ARG_URL"
        private const val ARG_GA_SCREEN_NAME = "ARG_GA_SCREEN_NAME"

        /**
         * Arguments go through a Bundle so they survive the system re-creating the fragment, and
         * onCreate reads them back by the same keys.
         */
        fun newInstance(url: String, gaScreenName: String): WebViewFragment {
            return WebViewFragment().apply {
                arguments = Bundle().apply {
                    putString(ARG_URL, url)
                    putString(ARG_GA_SCREEN_NAME, gaScreenName)
                }
            }
        }
    }

    private lateinit var url: String
    private lateinit var gaScreenName: String

    /**
     * Reading this before onCreate has run throws, since gaScreenName is lateinit.
     */
    override val screenName: String get() = gaScreenName

    /**
     * Returns false, not an error, when the view is not created yet or has no WebView.
     */
    fun hasBackHistory() =
        view?.findViewById<WebView>(R.id.webViewFragmentWebView)?.canGoBack() == true

    fun goBack() {
        view?.findViewById<WebView>(R.id.webViewFragmentWebView)?.goBack()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Missing arguments throw here, at creation, rather than later when the page loads.
        url = arguments?.getString(ARG_URL) ?: throw IllegalStateException("ARG_URL not passed")
        gaScreenName = arguments?.getString(ARG_GA_SCREEN_NAME)
            ?: throw IllegalStateException("ARG_GA_SCREEN_NAME not passed")
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_web_view, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val webview = requireView().findViewById<WebView>(R.id.webViewFragmentWebView).apply {
            webViewClient = object : WebViewClient() {
                // Hands tel: and mailto: links to other apps instead of loading them
                private fun handleSpecialUrl(url: String): Boolean {
                    return when (url.split(":")[0]) {
                        "mailto" -> {
                            val emailURL = url.split(":", limit = 2)
                            val intent = Intent(Intent.ACTION_SEND)
                                .setType("application/octet-stream")
                                .putExtra(
                                    Intent.EXTRA_EMAIL,
                                    arrayOf(emailURL.last())
                                )
                            // With no app for the link, such as no dialer on a tablet, nothing opens.
                            try { startActivity(intent) } catch (e: ActivityNotFoundException) { }
                            // Returns true even when no app took the intent, so the WebView never
                            // tries to load the link itself.
                            true
                        }
                        "tel" -> {
                            val intent = Intent(Intent.ACTION_DIAL, Uri.parse(url))
                            try { startActivity(intent) } catch (e: ActivityNotFoundException) { }
                            true
                        }
                        else -> false
                    }
                }

                // This is the older String overload. Both overloads route through
                // handleSpecialUrl, so the same links are caught whichever one the platform calls.
                override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
                    return handleSpecialUrl(url) || super.shouldOverrideUrlLoading(view, url)
                }

                override fun shouldOverrideUrlLoading(
                    view: WebView,
                    request: WebResourceRequest
                ): Boolean {
                    return handleSpecialUrl(request.url.toString())
                            || super.shouldOverrideUrlLoading(view, request)
                }

                override fun onPageFinished(view: WebView?, url: String?) {
                    super.onPageFinished(view, url)
                    this@WebViewFragment.view?.findViewById<ProgressBar>(R.id.progress)
                        ?.isVisible = false
                }

                override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
                    super.onPageStarted(view, url, favicon)
                    this@WebViewFragment.view?.findViewById<ProgressBar>(R.id.progress)
                        ?.isVisible = true
                }
            }
        }

        // The extra headers are sent with this initial request.
        webview.loadUrl(url, ApiHeaders.headers())
    }
}
