/*
 * Shows a fixed-size logo that opens the booking website in a viewer when tapped. Its pixel size
 * comes from two dimension resources, which are read once at construction and then reported from
 * onMeasure.
 */
package com.garberen.android.ui.views

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageView
import com.garberen.thefranklinjohnstongroup.R

class MindbodyLogoView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : AppCompatImageView(context, attrs, defStyleAttr) {

    /**
     * getDimension returns pixels as a float, and toInt truncates it, so 120.7 becomes 120.
     */
    private val logoWidth: Int = context.resources.getDimension(R.dimen.mindbody_logo_width).toInt()
    private val logoHeight: Int = context.resources.getDimension(R.dimen.mindbody_logo_height).toInt()

    init {
        setImageResource(R.drawable.mindbody_logo)
        contentDescription = context.getString(R.string.content_description_mindbody_logo)
        setOnClickListener {
            context.startActivity(Intent(Intent.ACTION_VIEW).setData(MINDBODY_URI))
        }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // Both measure specs are ignored, so the view always takes logoWidth by logoHeight, even
        // when the parent offers less space.
        setMeasuredDimension(logoWidth, logoHeight)
    }

    private companion object {
        /** Where a tap on the logo leads: the booking service that the event comes from. */
        val MINDBODY_URI: Uri = Uri.parse("https://www.mindbodyonline.com/")
    }
}
