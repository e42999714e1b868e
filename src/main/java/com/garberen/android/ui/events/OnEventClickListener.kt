/*
 * Callback the weekly list host implements to receive event taps.
 */
package com.garberen.android.ui.events

import com.garberen.android.model.Event

interface OnEventClickListener {
  fun onEventClick(event: Event)
}
