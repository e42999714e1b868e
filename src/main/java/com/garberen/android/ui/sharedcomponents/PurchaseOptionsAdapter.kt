/*
 * A spinner adapter that lets ArrayAdapter inflate or reuse its stock rows, for the closed spinner
 * and the drop-down alike, then overwrites each row's text with the option's name. It also stores
 * the option in the row's tag, so a row view can be mapped back to its option.
 */
package com.garberen.android.ui.sharedcomponents

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.TextView
import com.garberen.android.model.PurchaseOption

/**
 * Spinner rows of purchase options, each showing the option's name; every row view carries its
 * option as its tag.
 */
class PurchaseOptionsAdapter(context: Context, purchaseOptions: List<PurchaseOption>) :
    ArrayAdapter<PurchaseOption>(context, android.R.layout.simple_spinner_item, purchaseOptions) {

    init {
        setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View =
        bind(super.getView(position, convertView, parent), position)

    override fun getDropDownView(position: Int, convertView: View?, parent: ViewGroup): View =
        bind(super.getDropDownView(position, convertView, parent), position)

    private fun bind(view: View, position: Int): View {
        val option = getItem(position)
        (view as? TextView)?.text = option?.name
        // The tag is set on reused views as well, so a recycled row never keeps the previous
        // option.
        view.tag = option
        return view
    }
}
