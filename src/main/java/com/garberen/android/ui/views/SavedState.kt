/*
 * Carries a date picker's chosen date through view state saving. BaseSavedState writes the parent
 * view's state first, and the date follows as a Serializable that may be null. The Parcel
 * constructor reads back in that same order and is reached only through CREATOR.
 */
package com.garberen.android.ui.views

import android.os.Parcel
import android.os.Parcelable
import android.view.View
import org.threeten.bp.LocalDate

/** A [DatePickerView]'s saved state: its chosen date. */
internal class SavedState : View.BaseSavedState {
  var date: LocalDate? = null

  constructor(superState: Parcelable?) : super(superState)

  private constructor(source: Parcel) : super(source) {
    // The nullable cast accepts the null written when no date was chosen.
    date = source.readSerializable() as LocalDate?
  }

  override fun writeToParcel(out: Parcel, flags: Int) {
    super.writeToParcel(out, flags)
    out.writeSerializable(date)
  }

  companion object {
    @JvmField
    val CREATOR: Parcelable.Creator<SavedState> = object : Parcelable.Creator<SavedState> {
      override fun createFromParcel(source: Parcel) = SavedState(source)
      override fun newArray(size: Int): Array<SavedState?> = arrayOfNulls(size)
    }
  }
}
