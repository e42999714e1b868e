package com.garberen.android.ui.home.deals

import androidx.recyclerview.widget.GridLayoutManager

/**
 * The market's two-column grid: the header (position 0) takes the whole row, each deal one column.
 */
class MarketSpanSizeLookup : GridLayoutManager.SpanSizeLookup() {
    override fun getSpanSize(position: Int) = if (position == 0) SPAN_COUNT else 1

    private companion object {
        const val SPAN_COUNT = 2
    }
}
