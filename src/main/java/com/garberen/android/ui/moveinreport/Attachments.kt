/*
 * A horizontal photo-list adapter: positions 0 to items.size - 1 show the item's photos, and the
 * last position is always the add tile. Tapping a photo hands it to onDelete, and tapping the tile
 * calls onAdd. The adapter changes nothing itself, so the owner edits the list and then rebinds.
 */
package com.garberen.android.ui.moveinreport

import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.garberen.android.util.inflate
import com.garberen.android.util.load
import com.garberen.thefranklinjohnstongroup.R

/**
 * The photo strip of one room item: its photos, each deleted on a tap, then an "add photo" tile.
 */
class Attachments(
    private val items: List<AttachmentItem>,
    private val onAdd: () -> Unit,
    private val onDelete: (AttachmentItem) -> Unit
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    data class AttachmentItem(val id: String, val url: String)

    /**
     * One more than the photo count. With two photos, positions 0 and 1 are photos and 2 is the
     * add tile; with none, only the tile shows.
     */
    override fun getItemCount() = items.size + 1

    override fun getItemViewType(position: Int) = if (position < items.size) TYPE_PHOTO else TYPE_ADD

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val layout = if (viewType == TYPE_PHOTO) R.layout.row_move_in_report_attachment else R.layout.row_move_in_report_add_photo
        return object : RecyclerView.ViewHolder(parent.inflate(layout)) {}
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (position < items.size) {
            val item = items[position]
            holder.itemView.findViewById<ImageView>(R.id.moveInReportAttachmentImage).load(item.url)
            holder.itemView.setOnClickListener { onDelete(item) }
        } else {
            holder.itemView.setOnClickListener { onAdd() }
        }
    }

    private companion object {
        const val TYPE_PHOTO = 0
        const val TYPE_ADD = 1
    }
}
