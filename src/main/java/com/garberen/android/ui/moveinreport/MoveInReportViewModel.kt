package com.garberen.android.ui.moveinreport

import android.net.Uri
import java.io.File

/**
 * What the resident has entered for the items of one room: the issue flags and texts and the
 * photos. The adapter edits the states in place and is told through [onRoomStateChanged] when a
 * photo is added or removed.
 */
class MoveInReportViewModel(
    val roomStates: List<RoomState>,
    val onAddPhoto: (roomItemId: String) -> Unit,
    val onDeletePhoto: (roomItemId: String, attachmentId: String) -> Unit
) {
    /** Called with the index of the room state whose photos changed. */
    var onRoomStateChanged: ((index: Int) -> Unit)? = null

    /** Shows a photo just taken for an item while it uploads. */
    fun addAttachment(roomItemId: String, attachmentId: String, file: File) {
        val index = roomStates.indexOfFirst { it.itemId == roomItemId }
        if (index >= 0) {
            roomStates[index].attachments.add(Attachments.AttachmentItem(attachmentId, Uri.fromFile(file).toString()))
            onRoomStateChanged?.invoke(index)
        }
    }

    fun removeAttachment(roomItemId: String, attachmentId: String) {
        val index = roomStates.indexOfFirst { it.itemId == roomItemId }
        if (index >= 0 && roomStates[index].attachments.removeAll { it.id == attachmentId }) {
            onRoomStateChanged?.invoke(index)
        }
    }

    class RoomState(
        val itemId: String,
        var issueText: String?,
        attachments: List<Attachments.AttachmentItem>,
        val title: String,
        var hasIssue: Boolean
    ) {
        val attachments: MutableList<Attachments.AttachmentItem> = attachments.toMutableList()
    }
}
