package com.garberen.android.ui.views

import android.content.Context
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.FragmentManager

/**
 * Attempts to get the [FragmentManager] of the [Activity] containing this [DatePickerView]
 */
internal class FragmentManagerProvider(private val context: Context) : () -> FragmentManager {
  /**
   * Only an AppCompatActivity context works. Any other context throws, including a wrapper around
   * an activity.
   */
  override fun invoke(): FragmentManager {
    return when (context) {
      is AppCompatActivity -> context.supportFragmentManager
      else -> throw IllegalStateException("Context for this DatePickerView is not an Activity")
    }
  }
}
