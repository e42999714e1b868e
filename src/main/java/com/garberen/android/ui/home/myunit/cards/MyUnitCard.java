/*
 * Builds the generic card used by the My Unit cards and shows the delete confirmation dialog.
 * createCard inflates the card layout and fills the title, empty text and background icon from
 * resources. It wires the add button to the supplied action and shows either rows or the empty
 * state from the isEmpty flag. A hierarchy listener on the row layout later restores the empty
 * state when rows are removed. createCardWithDefaults lets callers pass only some arguments: mask
 * bits reset the rest before it delegates to createCard.
 */
package com.garberen.android.ui.home.myunit.cards;

import android.content.Context;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garberen.android.ResourceIds;
import com.garberen.android.util.ViewUtilsKt;
import com.garberen.thefranklinjohnstongroup.R;

import com.afollestad.materialdialogs.MaterialDialog;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class MyUnitCard {
    public static final MyUnitCard instance;

    private MyUnitCard() {
    }

    // Fills in the default value of every argument whose bit is set in mask
    public static View createCardWithDefaults(MyUnitCard card, LinearLayout linearLayout, Integer titleRes, String title, Integer emptyTextRes, Integer iconRes, Function0 onAddClick, boolean showAddButton, boolean isEmpty, Integer showNextButton, int mask, Object marker) {
        // Example: mask 260 sets bits 256 and 4, so only title and showNextButton are reset to
        // null and every other argument passes through unchanged.
        if ((mask & 2) != 0) {
            titleRes = null;
        }

        if ((mask & 4) != 0) {
            title = null;
        }

        if ((mask & 8) != 0) {
            emptyTextRes = null;
        }

        if ((mask & 16) != 0) {
            iconRes = null;
        }

        // The default add action is the shared NoOpAction, so the button still gets a listener,
        // one that does nothing.
        if ((mask & 32) != 0) {
            onAddClick = NoOpAction.instance;
        }

        if ((mask & 64) != 0) {
            showAddButton = true;
        }

        if ((mask & 256) != 0) {
            showNextButton = null;
        }

        return card.createCard(linearLayout, titleRes, title, emptyTextRes, iconRes, onAddClick, showAddButton, isEmpty, showNextButton);
    }

    public final View createCard(final LinearLayout linearLayout, Integer titleRes, String title, Integer emptyTextRes, Integer iconRes, Function0<Unit> onAddClick, boolean showAddButton, boolean isEmpty, Integer showNextButton) {
        View view = ViewUtilsKt.inflate(linearLayout, R.layout.my_unit_card);
        // titleRes takes priority over title. title is used only when titleRes is null and may
        // itself be null, which leaves the title view empty.
        if (titleRes != null) {
            TextView titleView = (TextView) view.findViewById(ResourceIds.myUnitCardTitle);
            String titleString = view.getContext().getString(titleRes);
            titleView.setText(titleString);
        } else {
            TextView titleView = (TextView) view.findViewById(ResourceIds.myUnitCardTitle);
            titleView.setText(title);
        }

        // Without emptyTextRes, the empty text view keeps the text it was inflated with.
        if (emptyTextRes != null) {
            TextView emptyTextView = (TextView) view.findViewById(ResourceIds.myUnitCardEmptyText);
            String emptyString = view.getContext().getString(emptyTextRes);
            emptyTextView.setText(emptyString);
        }

        ((ImageButton) view.findViewById(ResourceIds.myUnitCardAddButton)).setOnClickListener(new AddClickListener(onAddClick));
        // The listener is attached before visibility is decided, so it is present whether or not
        // the button is shown.
        ImageButton addButton = (ImageButton) view.findViewById(ResourceIds.myUnitCardAddButton);
        ViewUtilsKt.setVisible(addButton, showAddButton);
        // Only null versus non-null matters here: any Integer, even 0, swaps the add button's
        // image for the next icon.
        if (showNextButton != null) {
            ((ImageButton) view.findViewById(ResourceIds.myUnitCardAddButton)).setImageResource(R.drawable.ic_next_button);
        }

        LinearLayout rowLayout = (LinearLayout) view.findViewById(ResourceIds.myUnitCardRowLayout);
        // Rows and the empty state are exclusive. With isEmpty true, the empty text and background
        // icon are shown and the row layout is hidden; with false, the reverse.
        ViewUtilsKt.setVisible(rowLayout, !isEmpty);
        TextView emptyText = (TextView) view.findViewById(ResourceIds.myUnitCardEmptyText);
        ViewUtilsKt.setVisible(emptyText, isEmpty);
        // Just after this, the row layout gets a hierarchy listener, so removing its last row
        // later brings back this same empty state.
        ImageView backgroundIcon = (ImageView) view.findViewById(ResourceIds.myUnitCardBackgroundIcon);
        ViewUtilsKt.setVisible(backgroundIcon, isEmpty);
        ((LinearLayout) view.findViewById(ResourceIds.myUnitCardRowLayout)).setOnHierarchyChangeListener(new RowHierarchyListener(view));
        // The background image is replaced only when iconRes is given; otherwise the layout's own
        // image stays.
        if (iconRes != null) {
            ((ImageView) view.findViewById(ResourceIds.myUnitCardBackgroundIcon)).setImageResource(iconRes);
        }

        return view;
    }

    /**
     * onDelete runs only when the Delete button is pressed, through DeleteConfirmListener. The
     * Cancel button has no action.
     */
    public final void showDeleteConfirmation(Context context, int messageRes, Function0<Unit> onDelete) {
        final MaterialDialog dialog = new MaterialDialog(context, MaterialDialog.Companion.getDEFAULT_BEHAVIOR());
        dialog.message(messageRes, null, null);
        dialog.positiveButton(R.string.delete, null, new DeleteConfirmListener(messageRes, onDelete));
        dialog.negativeButton(R.string.cancel, null, null);
        dialog.show();
    }

    static {
        instance = new MyUnitCard();
    }
}
