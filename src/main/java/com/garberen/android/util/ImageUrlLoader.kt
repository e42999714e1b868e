@file:JvmName("ImageUrlLoader")

package com.garberen.android.util

import android.graphics.drawable.Drawable
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.Key
import com.bumptech.glide.request.RequestOptions

/**
 * Loads the image at the URL into this view, fitted by the scale type, cached under the signature
 * when one is given, with the placeholder shown until it arrives.
 */
@JvmOverloads
fun ImageView.loadImage(
    url: String?,
    scaleType: ImageView.ScaleType? = null,
    signature: Key? = null,
    placeholder: Drawable? = null
) {
    if (!ContextValidator.isValid(context)) return
    scaleType?.let { this.scaleType = it }
    var options = RequestOptions().placeholder(placeholder)
    if (signature != null) options = options.signature(signature)
    Glide.with(this).load(url).apply(options).into(this)
}

/** Loads the image at the URL, centre-cropped to fill the view. */
@JvmOverloads
fun ImageView.loadUrlWithDefaults(url: String?, placeholder: Drawable? = null) {
    if (!ContextValidator.isValid(context)) return
    Glide.with(this).load(url).apply(RequestOptions.centerCropTransform().placeholder(placeholder)).into(this)
}

@JvmOverloads
fun ImageView.loadUrl(url: String?, placeholder: Drawable? = null) = loadImage(url, placeholder = placeholder)
