/*
 * Builds one card row from the my_unit_card_row layout, with a title, a subtitle, an optional
 * icon, an optional image loaded by URL and an options button. createRowWithDefaults reads a bit
 * mask that turns chosen arguments into null or true, then calls createRow. Callers add the
 * returned row themselves, to the same LinearLayout they passed in. A click on the options button
 * goes through RowOptionsClickListener, which hands onOptionsClick a function that removes this
 * row from that layout.
 */
package com.garberen.android.ui.home.myunit.cards;

import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garberen.android.ResourceIds;
import com.garberen.android.util.ImageUrlLoader;
import com.garberen.android.util.ViewUtilsKt;
import com.garberen.thefranklinjohnstongroup.R;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

/*
  Construction of generic card rows.
*/
public final class CardRow {
    public static final CardRow INSTANCE = new CardRow();

    private CardRow() {}

    // Replaces the optional arguments flagged in mask with their defaults.
    public static View createRowWithDefaults(
            CardRow cardRow,
            LinearLayout linearLayout,
            String title,
            String subtitle,
            Integer imageResId,
            Integer actionResId,
            String imageUrl,
            boolean showOptionsButton,
            Function1 onOptionsClick,
            int mask,
            Object marker) {
        // Bit 8 clears imageResId, 0x10 actionResId, 0x20 imageUrl, 0x80 onOptionsClick; bit 0x40
        // forces showOptionsButton to true. Lower bits are ignored. Example: 176 = 0x80 + 0x20 + 0x10
        // keeps imageResId and showOptionsButton as passed.
        return cardRow.createRow(linearLayout, title, subtitle,
                (mask & 8) != 0 ? null : imageResId,
                (mask & 0x10) != 0 ? null : actionResId,
                (mask & 0x20) != 0 ? null : imageUrl,
                (mask & 0x40) != 0 ? true : showOptionsButton,
                (mask & 0x80) != 0 ? null : onOptionsClick);
    }

    /**
     * title and subtitle must be non-null, as checked below. Each nullable argument switches off
     * its own part when null: no imageResId hides the icon, no actionResId keeps the button's
     * layout drawable, and no onOptionsClick makes button clicks do nothing.
     */
    public final View createRow(
            LinearLayout linearLayout,
            String title,
            String subtitle,
            Integer imageResId,
            Integer actionResId,
            String imageUrl,
            boolean showOptionsButton,
            Function1<? super Function0<Unit>, Unit> onOptionsClick) {
        Intrinsics.checkNotNullParameter(linearLayout, "linearLayout");
        Intrinsics.checkNotNullParameter(title, "title");
        Intrinsics.checkNotNullParameter(subtitle, "subtitle");
        final View row = ViewUtilsKt.inflate(linearLayout, R.layout.my_unit_card_row);
        final TextView titleText = row.findViewById(ResourceIds.myUnitCardRowTitle);
        Intrinsics.checkNotNullExpressionValue(titleText, "view.myUnitCardRowTitle");
        titleText.setText(title);
        final TextView subtitleText = row.findViewById(ResourceIds.myUnitCardRowSubtitle);
        Intrinsics.checkNotNullExpressionValue(subtitleText, "view.myUnitCardRowSubtitle");
        subtitleText.setText(subtitle);
        final ImageView icon = row.findViewById(ResourceIds.myUnitCardRowIcon);
        Intrinsics.checkNotNullExpressionValue(icon, "view.myUnitCardRowIcon");
        // The icon is hidden when imageResId is null, rather than keeping whatever drawable the
        // layout gives it.
        ViewUtilsKt.setVisible(icon, imageResId != null);
        if (imageResId != null) {
            icon.setImageResource(imageResId);
        }
        // A set actionResId replaces the options button's drawable.
        if (actionResId != null) {
            final ImageButton options = row.findViewById(ResourceIds.myUnitCardRowOptionsButton);
            options.setImageResource(actionResId);
        }

        final ImageView image = row.findViewById(ResourceIds.myUnitCardRowImage);
        Intrinsics.checkNotNullExpressionValue(image, "view.myUnitCardRowImage");
        // Blank counts as absent. An imageUrl of only spaces hides the image and skips the load,
        // the same as null.
        ViewUtilsKt.setVisible(image, !(imageUrl == null || StringsKt.isBlank(imageUrl)));
        if (!(imageUrl == null || StringsKt.isBlank(imageUrl))) {
            final ImageView image2 = row.findViewById(ResourceIds.myUnitCardRowImage);
            Intrinsics.checkNotNullExpressionValue(image2, "view.myUnitCardRowImage");
            ImageUrlLoader.loadUrl(image2, imageUrl);
        }
        final ImageButton options = row.findViewById(ResourceIds.myUnitCardRowOptionsButton);
        Intrinsics.checkNotNullExpressionValue(options, "view.myUnitCardRowOptionsButton");
        // The options button's visibility follows showOptionsButton, not onOptionsClick.
        ViewUtilsKt.setVisible(options, showOptionsButton);
        // The listener keeps both linearLayout and row, so the remover it builds detaches exactly
        // this row. The listener is set even when the button is hidden or the callback is null;
        // with a null callback a click does nothing.
        options.setOnClickListener(new RowOptionsClickListener(onOptionsClick, linearLayout, row));

        return row;
    }
}
