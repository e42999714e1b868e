/*
 * Caps a NestedScrollView at 200dp, converted to pixels once at construction. BuildingSelectView
 * uses it for its building list.
 */
package com.garberen.android.ui.login

import android.content.Context
import android.util.AttributeSet
import androidx.core.widget.NestedScrollView
import com.garberen.android.util.dpToPx

class MaxHeightNestedScrollView @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = 0
): NestedScrollView(context, attrs, defStyleAttr) {
    private val maxHeight = context.dpToPx(200)

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // Never grow taller than maxHeight
        val maxHeightSpec = MeasureSpec.makeMeasureSpec(maxHeight, MeasureSpec.AT_MOST)
        // AT_MOST lets short content wrap and makes taller content scroll. The parent's own height
        // spec is discarded, even when it is smaller than the cap.
        super.onMeasure(widthMeasureSpec, maxHeightSpec)
    }
}
