package com.garberen.android.ui.pets

import androidx.lifecycle.ViewModel

/**
 * The pet screens' shared view model, scoped to PetsActivity: it holds the one repository that the
 * list and edit view models are built with.
 */
class PetsViewModel : ViewModel() {
    val repository = PetsRepository()
}
