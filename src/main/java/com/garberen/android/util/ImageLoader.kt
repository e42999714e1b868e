package com.garberen.android.util

import android.content.Context
import android.view.View
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.RequestManager

/**
 * Where the app gets Glide's request manager for a context or a view.
 */
object ImageLoader {
    @JvmStatic
    fun fromContext(context: Context): RequestManager = Glide.with(context)

    @JvmStatic
    fun fromView(view: View): RequestManager = Glide.with(view)

    @JvmStatic
    fun get(view: View): RequestManager = Glide.with(view)
}

/** Loads the image at the URL into this view; a null URL clears it. */
fun ImageView.load(url: String?) {
    if (!ContextValidator.isValid(context)) return
    Glide.with(this).load(url).into(this)
}

fun ImageView.loadImageUrl(url: String?) = load(url)

@JvmName("loadImageInto")
fun loadImage(imageView: ImageView, url: String?) = imageView.loadImage(url)
