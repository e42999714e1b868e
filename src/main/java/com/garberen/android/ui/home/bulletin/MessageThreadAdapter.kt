package com.garberen.android.ui.home.bulletin

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.garberen.android.model.MessageThread
import com.garberen.android.util.inflate
import com.garberen.thefranklinjohnstongroup.R

/** The conversations on one bulletin post; a row opens its thread. */
class MessageThreadAdapter(
    private val onMessageThreadClicked: (MessageThread) -> Unit
) : RecyclerView.Adapter<BulletinThreadViewHolder>() {

    private var threads: List<MessageThread> = emptyList()

    /** Takes a copy of the list; the caller notifies the change. */
    fun submitThreads(threads: List<MessageThread>) {
        this.threads = threads.toList()
    }

    override fun getItemCount(): Int = threads.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BulletinThreadViewHolder =
        BulletinThreadViewHolder(parent.inflate(R.layout.row_bulletin_conversation), onMessageThreadClicked)

    override fun onBindViewHolder(holder: BulletinThreadViewHolder, position: Int) {
        holder.bindMessageThread(threads[position])
    }
}
