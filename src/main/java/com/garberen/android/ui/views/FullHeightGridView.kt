/*
 * A GridView that grows to show all of its rows instead of scrolling. It measures with a very
 * large AT_MOST height and copies the measured height into its layout params.
 */
package com.garberen.android.ui.views

import android.content.Context
import android.graphics.Canvas
import android.util.AttributeSet
import android.widget.GridView

class FullHeightGridView @JvmOverloads constructor(
  context: Context, attrs: AttributeSet? = null, defStyle: Int = 0
) : GridView(context, attrs, defStyle) {

  private var lastCount = 0

  override fun onDraw(canvas: Canvas) {
    // Resize to the rows' height whenever the item count changes
    if (count != lastCount) {
      lastCount = count

      val layoutParams = layoutParams
      // Rows times the first child's height: 6 items in 3 columns with 100 px children gives 200.
      // An empty grid gets 0 and never touches getChildAt.
      layoutParams.height = count / numColumns * if (lastCount > 0) getChildAt(0).height else 0
      this.layoutParams = layoutParams
    }

    super.onDraw(canvas)
  }

  override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
    val customHeightMeasureSpec = MeasureSpec.makeMeasureSpec(
      Integer.MAX_VALUE shr 7, MeasureSpec.AT_MOST
    )
    super.onMeasure(widthMeasureSpec, customHeightMeasureSpec)
    val layoutParams = layoutParams
    layoutParams.height = measuredHeight
    this.layoutParams = layoutParams
  }
}
