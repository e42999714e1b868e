package com.garberen.android.ui.sharedcomponents

import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.garberen.android.util.inflate
import com.garberen.thefranklinjohnstongroup.R

/**
 * Builds the list footer that explains the $ icon of billable rows.
 */
object SharedViewHolderFactory {
    @JvmStatic
    fun create(parent: ViewGroup): RecyclerView.ViewHolder = FooterViewHolder(parent.inflate(R.layout.row_shared_footer))

    private class FooterViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
}
