package com.garberen.android.ui.views

/** Which dates a [DatePickerView] offers: any ([NONE]) or only today and earlier ([PAST_PRESENT]). */
enum class DatePickerMode {
  NONE,
  PAST_PRESENT
}
