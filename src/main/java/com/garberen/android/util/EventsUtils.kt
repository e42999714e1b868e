package com.garberen.android.util

import android.widget.Toast
import androidx.fragment.app.Fragment

/** A short toast from a fragment: the message, or the network error text when there is none. */
fun Fragment.toast(message: String?) = requireContext().toastNetworkError(message, Toast.LENGTH_SHORT)
