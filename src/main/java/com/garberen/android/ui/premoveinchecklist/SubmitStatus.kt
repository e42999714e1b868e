/*
 * Holds status values; the ViewModel builds every state with NONE.
 */
package com.garberen.android.ui.premoveinchecklist

enum class SubmitStatus {
    NONE
}
