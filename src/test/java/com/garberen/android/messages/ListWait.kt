package com.garberen.android.messages

import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.garberen.android.StubApi
import java.time.Duration
import org.robolectric.Shadows.shadowOf

/** Lets the app run, clock included, until the condition holds. */
internal fun until(condition: () -> Boolean) = StubApi.waitFor {
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
    condition()
}

/** A list's row, scrolled to and laid out. */
internal fun RecyclerView.row(position: Int): View {
    if (findViewHolderForAdapterPosition(position) == null) scrollToPosition(position)
    until { findViewHolderForAdapterPosition(position) != null }
    return findViewHolderForAdapterPosition(position)!!.itemView
}

internal fun RecyclerView.text(position: Int, id: Int) = row(position).findViewById<TextView>(id).text.toString()
