/*
 * Watches a card's row layout. When a removal leaves it with no rows, it switches the card to its
 * empty state by hiding the row layout and showing the empty text and background icon. Additions
 * are ignored, so adding rows does not undo that state.
 */
package com.garberen.android.ui.home.myunit.cards;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garberen.android.ResourceIds;
import com.garberen.android.util.ViewUtilsKt;

public final class RowHierarchyListener implements ViewGroup.OnHierarchyChangeListener {
    final View view;

    @Override
    public void onChildViewAdded(View parent, View child) {
    }

    // Shows the empty state again once the last row is removed
    @Override
    public void onChildViewRemoved(View parent, View child) {
        // Every view is looked up from the card root on each removal; no references are cached.
        LinearLayout rowLayout = (LinearLayout) this.view.findViewById(ResourceIds.myUnitCardRowLayout);
        if (rowLayout.getChildCount() == 0) {
            // This restores the same visibility state that createCard sets when isEmpty is true.
            rowLayout = (LinearLayout) this.view.findViewById(ResourceIds.myUnitCardRowLayout);
            ViewUtilsKt.setVisible(rowLayout, false);
            TextView emptyText = (TextView) this.view.findViewById(ResourceIds.myUnitCardEmptyText);
            ViewUtilsKt.setVisible(emptyText, true);
            ImageView backgroundIcon = (ImageView) this.view.findViewById(ResourceIds.myUnitCardBackgroundIcon);
            ViewUtilsKt.setVisible(backgroundIcon, true);
        }

    }

    /**
     * view is the card root, from which the row layout, empty text and background icon are found.
     */
    RowHierarchyListener(View view) {
        this.view = view;
    }
}
