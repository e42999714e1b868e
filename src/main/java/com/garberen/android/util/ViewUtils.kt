/*
 * Kotlin extensions for everyday view work: visibility, child lookup, tinting, theme colors, dp
 * conversion, the keyboard, the clipboard, toasts and snackbars. Many functions are thin aliases
 * that forward to one toast or snackbar body. The @JvmName top-level forms give Java callers a
 * static entry. Each toast or snackbar that takes a nullable String shows the network error text
 * when the message is null.
 */
package com.garberen.android.util

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.Menu
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.TextView
import android.widget.Toast
import androidx.annotation.AttrRes
import androidx.annotation.ColorInt
import androidx.annotation.LayoutRes
import androidx.annotation.StringRes
import androidx.core.view.isVisible
import androidx.fragment.app.Fragment
import com.google.android.material.snackbar.Snackbar
import com.garberen.thefranklinjohnstongroup.R

/** Inflates a layout for this parent without attaching it. */
fun ViewGroup.inflate(@LayoutRes layout: Int): View =
    LayoutInflater.from(context).inflate(layout, this, false)

/** VISIBLE when true, GONE when false. */
fun View.setVisible(visible: Boolean) {
    // False maps to GONE, not INVISIBLE, so the view gives up its space.
    isVisible = visible
}

/** Shows the text, or hides the view when there is none. */
fun TextView.setTextOrHide(value: CharSequence?) {
    // The text is set even when the view is hidden, so old text is replaced. An empty string hides
    // the view just as null does.
    text = value
    isVisible = !value.isNullOrEmpty()
}

/**
 * Only top-level items change; items inside submenus keep their state.
 */
fun Menu.setItemsVisibility(visible: Boolean) {
    for (i in 0 until size()) {
        getItem(i).isVisible = visible
    }
}

/**
 * Covers direct children only, read again by index on every pass.
 */
val ViewGroup.children: Sequence<View>
    get() = (0 until childCount).asSequence().map { getChildAt(it) }

fun ViewGroup.childViews(): List<View> = children.toList()

inline fun <reified T : View> ViewGroup.childrenOfType(): List<T> = children.filterIsInstance<T>().toList()

/** Every view in this tree whose tag equals the given one. */
fun View.findViewsWithTag(tag: Any): List<View> {
    val found = mutableListOf<View>()
    // Depth-first: this view comes before its descendants, and tags are compared with equals, not
    // identity.
    if (this.tag == tag) found += this
    if (this is ViewGroup) children.forEach { found += it.findViewsWithTag(tag) }
    return found
}

/** Tints the compound drawables of the text view. */
fun TextView.tintDrawables(@ColorInt color: Int) {
    // Unset slots among the four start, top, end and bottom drawables are null.
    compoundDrawablesRelative.filterNotNull().forEach {
        // mutate keeps the tint off other views that share the same drawable state. SRC_IN keeps
        // each shape's alpha and replaces its color.
        it.mutate().colorFilter = PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN)
    }
}

@ColorInt
fun Context.getThemedColor(@AttrRes attr: Int): Int {
    val value = TypedValue()
    // With resolveRefs true, the lookup follows references down to the final value. If the
    // attribute is absent, the call returns false and data stays 0.
    theme.resolveAttribute(attr, value, true)
    return value.data
}

/**
 * toInt truncates: 1 dp at density 2.625 gives 2 px.
 */
fun Context.dpToPx(dp: Int): Int =
    TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp.toFloat(), resources.displayMetrics).toInt()

fun View.closeKeyboard() {
    val imm = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
    imm.hideSoftInputFromWindow(windowToken, 0)
}

fun View.requestFocusAndOpenKeyboard() {
    // Focus comes first because the input method serves the focused view. SHOW_IMPLICIT marks the
    // request as one the user did not make directly.
    requestFocus()
    val imm = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
    imm.showSoftInput(this, InputMethodManager.SHOW_IMPLICIT)
}

fun Context.copyToClipboard(text: String) {
    val clipboard = getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
    // The copied text also serves as the clip's label.
    clipboard.setPrimaryClip(ClipData.newPlainText(text, text))
}

@JvmName("copyToClipboardOf")
fun copyToClipboard(context: Context, text: String) = context.copyToClipboard(text)

fun Context.toast(@StringRes message: Int, length: Int = Toast.LENGTH_SHORT) {
    Toast.makeText(this, message, length).show()
}

fun Context.toast(message: String, length: Int = Toast.LENGTH_SHORT) {
    Toast.makeText(this, message, length).show()
}

@JvmName("toastOf")
fun toast(context: Context, @StringRes message: Int, length: Int) = context.toast(message, length)

fun Context.showToast(@StringRes message: Int, length: Int = Toast.LENGTH_SHORT) = toast(message, length)

@JvmName("showToastOf")
fun showToast(context: Context, @StringRes message: Int) = context.toast(message)

fun showToastMessage(context: Context, message: String) = context.toast(message)

/** A toast with the given message, or the network error text when there is none. */
fun Context.toastNetworkError(message: String? = null, length: Int = Toast.LENGTH_LONG) {
    // This overload defaults to LENGTH_LONG, while the resource-id overload below defaults to
    // LENGTH_SHORT.
    toast(message ?: getString(R.string.network_error_text), length)
}

fun Context.toastNetworkError(@StringRes message: Int, length: Int = Toast.LENGTH_SHORT) = toast(message, length)

/**
 * requireContext throws IllegalStateException when the fragment is not attached.
 */
fun Fragment.toastNetworkError(@StringRes message: Int) = requireContext().toastNetworkError(message)

/** A short toast from a fragment: the message, or the network error text when there is none. */
fun Fragment.toast(message: String?) = requireContext().toastNetworkError(message, Toast.LENGTH_SHORT)

fun Context.showErrorToast(message: String? = null, duration: Int = Toast.LENGTH_SHORT) = toastNetworkError(message, duration)

fun Context.showMessage(message: String? = null, duration: Int = Toast.LENGTH_SHORT) = toastNetworkError(message, duration)

/** A long Snackbar with the given message, or the network error text when there is none. */
fun View.showSnackbar(message: String?) {
    Snackbar.make(this, message ?: context.getString(R.string.network_error_text), Snackbar.LENGTH_LONG).show()
}

@JvmName("showSnackbarOn")
fun showSnackbar(view: View, message: String?) = view.showSnackbar(message)

/**
 * Blank includes whitespace-only text, so "  " also yields the default.
 */
fun String?.stringOrDefault(default: String): String = if (isNullOrBlank()) default else this

fun logError(message: String) = Logger.error(message)

@JvmName("tintDrawablesOf")
fun tintDrawables(textView: TextView, @ColorInt color: Int) = textView.tintDrawables(color)
