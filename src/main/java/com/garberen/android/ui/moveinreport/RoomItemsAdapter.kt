/*
 * Lays out one room of the move-in report as a header row, one row per room state and a footer
 * row. Item rows edit their RoomState directly through check-box and text listeners, and photo
 * taps go out to the view model's onAddPhoto and onDeletePhoto. When the view model adds or
 * removes a photo, it calls back with the state index, which this adapter shifts by one for the
 * header before rebinding. The footer buttons map to the completion callbacks, chosen by
 * isFirstRunThrough.
 */
package com.garberen.android.ui.moveinreport

import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView
import androidx.core.view.isVisible
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.garberen.android.util.inflate
import com.garberen.android.util.setTextOrHide
import com.garberen.thefranklinjohnstongroup.R

/**
 * The rows of one room: its instructions, description and note, then one row per item (issue flag,
 * issue text, photos), then the footer with the room's actions. On the first run-through the room
 * is completed, duplicated or skipped and the next one opens; afterwards "Done" saves it and
 * closes.
 */
class RoomItemsAdapter(
    private val viewModel: MoveInReportViewModel,
    private val isFirstRunThrough: Boolean,
    private val note: String?,
    private val description: String?,
    private val footer: String?,
    private val instructions: String?,
    private val onComplete: () -> Unit,
    private val onDuplicate: () -> Unit,
    private val onSkip: () -> Unit,
    private val onDone: () -> Unit
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    init {
        // Setting onRoomStateChanged replaces any earlier listener. The + 1 skips the header, so
        // state index 0 is adapter position 1.
        viewModel.onRoomStateChanged = { index -> notifyItemChanged(index + 1) }
    }

    /**
     * The header and footer add two rows. Three room states give five positions: 0 is the header,
     * 1 to 3 are the items and 4 is the footer.
     */
    override fun getItemCount() = viewModel.roomStates.size + 2

    override fun getItemViewType(position: Int) = when (position) {
        0 -> TYPE_HEADER
        // Position 0 is checked first, so with no room states position 0 is the header and
        // position 1 is the footer.
        itemCount - 1 -> TYPE_FOOTER
        else -> TYPE_ITEM
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder = when (viewType) {
        TYPE_HEADER -> HeaderViewHolder(parent.inflate(R.layout.row_move_in_report_room_header))
        TYPE_FOOTER -> FooterViewHolder(parent.inflate(R.layout.row_move_in_report_room_footer))
        else -> ItemViewHolder(parent.inflate(R.layout.row_move_in_report_room_item))
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (holder) {
            is HeaderViewHolder -> holder.bind()
            is FooterViewHolder -> holder.bind()
            is ItemViewHolder -> holder.bind(viewModel.roomStates[position - 1])
        }
    }

    private inner class HeaderViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        fun bind() {
            itemView.findViewById<TextView>(R.id.moveInReportRoomInstructions).setTextOrHide(instructions)
            itemView.findViewById<TextView>(R.id.moveInReportRoomDescription).setTextOrHide(description)
            itemView.findViewById<TextView>(R.id.moveInReportRoomNote).setTextOrHide(note)
        }
    }

    private inner class ItemViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        private val title: TextView = view.findViewById(R.id.moveInReportItemTitle)
        private val hasIssue: CheckBox = view.findViewById(R.id.moveInReportItemHasIssue)
        private val issueText: EditText = view.findViewById(R.id.moveInReportItemIssueText)
        private val photos: RecyclerView = view.findViewById(R.id.moveInReportItemPhotos)
        /**
         * The room state the listeners write into; it is null while bind is filling the views.
         */
        private var state: MoveInReportViewModel.RoomState? = null

        init {
            photos.layoutManager = LinearLayoutManager(view.context, LinearLayoutManager.HORIZONTAL, false)
            // These listeners are set once per holder and write through state, so after recycling
            // they reach whichever room state was bound last.
            hasIssue.setOnCheckedChangeListener { _, checked ->
                state?.hasIssue = checked
                issueText.isVisible = checked
            }
            issueText.addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) = Unit

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) = Unit

                override fun afterTextChanged(s: Editable?) {
                    state?.issueText = s?.toString()
                }
            })
        }

        fun bind(roomState: MoveInReportViewModel.RoomState) {
            // Clearing state first keeps the isChecked and setText calls below from firing the
            // listeners into the previously bound state, which would copy this row's values into
            // another item.
            state = null
            title.text = roomState.title
            hasIssue.isChecked = roomState.hasIssue
            issueText.isVisible = roomState.hasIssue
            issueText.setText(roomState.issueText)
            // A new photo adapter is made on each bind and points at this state's own attachment
            // list, so rebinding after a photo change shows the updated strip.
            photos.adapter = Attachments(
                roomState.attachments,
                { viewModel.onAddPhoto(roomState.itemId) },
                { viewModel.onDeletePhoto(roomState.itemId, it.id) }
            )
            state = roomState
        }
    }

    private inner class FooterViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        fun bind() {
            itemView.findViewById<TextView>(R.id.moveInReportRoomFooter).setTextOrHide(footer)
            itemView.findViewById<Button>(R.id.moveInReportRoomCompleteButton).apply {
                // The same button completes the room on the first run-through and calls onDone
                // afterwards; the duplicate button only shows on the first run-through.
                setText(if (isFirstRunThrough) R.string.move_in_report_room_complete else R.string.move_in_report_room_done)
                setOnClickListener { if (isFirstRunThrough) onComplete() else onDone() }
            }
            itemView.findViewById<Button>(R.id.moveInReportRoomDuplicateButton).apply {
                isVisible = isFirstRunThrough
                setOnClickListener { onDuplicate() }
            }
            itemView.findViewById<Button>(R.id.moveInReportRoomSkipButton).setOnClickListener { onSkip() }
        }
    }

    private companion object {
        const val TYPE_HEADER = 0
        const val TYPE_ITEM = 1
        const val TYPE_FOOTER = 2
    }
}
