package kotlinx.android.synthetic.main.activity_tile_item

import android.app.Activity
import android.webkit.WebView
import com.garberen.thefranklinjohnstongroup.R

// The views of layout activity_tile_item that its activity uses, by id.

val Activity.tileItemWebView: WebView get() = findViewById(R.id.tileItemWebView)
