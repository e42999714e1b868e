/*
 * A CoordinatorLayout behavior that lifts an extended FAB above a Snackbar while it shows and puts
 * the FAB back once the Snackbar is removed. It takes a context and attributes, so it can be
 * attached from layout XML.
 */
package com.garberen.android.ui.views

import android.content.Context
import android.util.AttributeSet
import android.view.View
import androidx.coordinatorlayout.widget.CoordinatorLayout
import com.google.android.material.floatingactionbutton.ExtendedFloatingActionButton
import com.google.android.material.snackbar.Snackbar

class ExtendedFabBehavior(context: Context, attrs: AttributeSet)
  : CoordinatorLayout.Behavior<ExtendedFloatingActionButton>(context, attrs) {

  /**
   * Limiting dependencies to SnackbarLayout means the callbacks below fire only for Snackbars.
   */
  override fun layoutDependsOn(
    parent: CoordinatorLayout,
    child: ExtendedFloatingActionButton,
    dependency: View
  ): Boolean = dependency is Snackbar.SnackbarLayout

  override fun onDependentViewRemoved(
    parent: CoordinatorLayout,
    child: ExtendedFloatingActionButton,
    dependency: View
  ) {
    super.onDependentViewRemoved(parent, child, dependency)

    // Reset FAB back to original position when the Snackbar disappears
    child.translationY = 0F
  }

  override fun onDependentViewChanged(
    parent: CoordinatorLayout,
    child: ExtendedFloatingActionButton,
    dependency: View
  ): Boolean {
    // Move the FAB out of the way of the Snackbar
    child.translationY = -dependency.height.toFloat()
    // A Snackbar 48 px tall gives the FAB a translationY of -48. Returning true reports that the
    // child's position changed.
    return true
  }

}
