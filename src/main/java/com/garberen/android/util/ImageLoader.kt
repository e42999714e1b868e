package com.garberen.android.util

import android.content.Context
import android.view.View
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
