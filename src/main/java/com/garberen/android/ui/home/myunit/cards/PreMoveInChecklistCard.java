/*
 * Inflates the pre-move-in checklist card into a layout and fills it from the checklist data. It
 * sets a progress message, a progress bar of completed over total, a dismiss link and a button
 * that opens the survey. The counts arrive as strings and go through Integer.parseInt, so a
 * non-numeric count throws NumberFormatException. The message depends on how many steps remain and
 * on the current user's move-in date from Application. Any exception inside show, checked or
 * unchecked, is rethrown unchanged through sneakyThrow.
 */
package com.garberen.android.ui.home.myunit.cards;

import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.text.HtmlCompat;

import com.garberen.android.Application;
import com.garberen.android.ResourceIds;
import com.garberen.android.model.PreMoveInChecklistData;
import com.garberen.android.model.User;
import com.garberen.android.util.DateFormats;
import com.garberen.android.util.ViewUtilsKt;
import com.garberen.thefranklinjohnstongroup.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;

/*
  Construction of the pre-move-in checklist card.
*/
public final class PreMoveInChecklistCard {
    public static final PreMoveInChecklistCard INSTANCE = new PreMoveInChecklistCard();

    private PreMoveInChecklistCard() {}

    public static void show(
            PreMoveInChecklistData preMoveInChecklistCardData,
            LinearLayout linearLayout,
            Function0<Unit> onDismissPreMoveInChecklist) {
        try {
            Intrinsics.checkNotNullParameter(preMoveInChecklistCardData, "preMoveInChecklistCardData");
            Intrinsics.checkNotNullParameter(linearLayout, "linearLayout");
            Intrinsics.checkNotNullParameter(onDismissPreMoveInChecklist, "onDismissPreMoveInChecklist");
            final View view = ViewUtilsKt.inflate(linearLayout, R.layout.my_unit_card_pre_move_in_checklist);
            // The card is added before its fields are filled, so an exception further down leaves
            // a partly filled card in the layout.
            linearLayout.addView(view);
            // remaining = total − completed. For example, total "8" and completed "5" give "3".
            // The result is kept as a string for the message's format arguments.
            final String remainingText = String.valueOf(Integer.parseInt(preMoveInChecklistCardData.getTotalCount()) - Integer.parseInt(preMoveInChecklistCardData.getCompletedCount()));
            // Only exactly zero shows the complete message. A negative result, where completed is
            // above total, goes to the progress branch.
            if (Integer.parseInt(remainingText) == 0) {
                final TextView progressText = view.findViewById(ResourceIds.preMoveInChecklistProgressText);
                Intrinsics.checkNotNullExpressionValue(progressText, "view.preMoveInChecklistProgressText");
                progressText.setText(view.getContext().getString(R.string.my_unit_card_pre_move_in_checklist_complete));
            } else {
                final Application application = Application.getInstance();
                Intrinsics.checkNotNullExpressionValue(application, "Application.getInstance()");
                final User user = application.getCurrentUser();
                Intrinsics.checkNotNullExpressionValue(user, "Application.getInstance().currentUser");
                if (user.getMoveInDate() != null) {
                    final SimpleDateFormat format = Application.getDateFormat();
                    final String moveInDate = user.getMoveInDate();
                    Intrinsics.checkNotNull(moveInDate);
                    // parse throws the checked ParseException on text that doesn't match
                    // Application's date format. The surrounding try passes it on through
                    // sneakyThrow.
                    final Date date = format.parse(moveInDate);
                    // Locale.US keeps the month/day/year output free of device-locale month names
                    // or digits.
                    final SimpleDateFormat displayFormat = new SimpleDateFormat("MM/dd/yyyy", Locale.US);
                    final TextView progressText = view.findViewById(ResourceIds.preMoveInChecklistProgressText);
                    Intrinsics.checkNotNullExpressionValue(progressText, "view.preMoveInChecklistProgressText");
                    // The formatted resource is read as HTML in legacy mode, so its markup shows
                    // as styling. The branch without a move-in date sets the string as plain text
                    // and puts a fixed phrase where the date would go.
                    progressText.setText(HtmlCompat.fromHtml(view.getContext().getString(R.string.my_unit_card_pre_move_in_checklist_progress, remainingText, displayFormat.format(date)), HtmlCompat.FROM_HTML_MODE_LEGACY));
                } else {
                    final TextView progressText = view.findViewById(ResourceIds.preMoveInChecklistProgressText);
                    Intrinsics.checkNotNullExpressionValue(progressText, "view.preMoveInChecklistProgressText");
                    progressText.setText(view.getContext().getString(R.string.my_unit_card_pre_move_in_checklist_progress, remainingText, "you move in"));
                }
            }

            final ProgressBar progressBar = view.findViewById(ResourceIds.preMoveInChecklistProgressBar);
            Intrinsics.checkNotNullExpressionValue(progressBar, "view.preMoveInChecklistProgressBar");
            // Max is set before progress because ProgressBar clamps progress to the current max.
            // With 8 total and 5 completed, five eighths of the bar is filled.
            progressBar.setMax(Integer.parseInt(preMoveInChecklistCardData.getTotalCount()));
            progressBar.setProgress(Integer.parseInt(preMoveInChecklistCardData.getCompletedCount()));
            final TextView dismissText = view.findViewById(ResourceIds.dismissPreMoveInChecklistText);
            Intrinsics.checkNotNullExpressionValue(dismissText, "view.dismissPreMoveInChecklistText");
            final Application application = Application.getInstance();
            Intrinsics.checkNotNullExpressionValue(application, "Application.getInstance()");
            final User user = application.getCurrentUser();
            Intrinsics.checkNotNullExpressionValue(user, "Application.getInstance().currentUser");
            // Dismissing is offered only once more than 30 days have passed since move-in.
            dismissText.setVisibility(DateFormats.daysSince(user.getMoveInDate()).intValue() <= 30 ? View.GONE : View.VISIBLE);
            dismissText.setOnClickListener(new DismissClickListener(onDismissPreMoveInChecklist));
            final ImageButton checklistButton = view.findViewById(ResourceIds.preMoveInChecklistButton);
            // The listener keeps the whole data object and reads the survey ids only when the
            // button is clicked.
            checklistButton.setOnClickListener(new ChecklistClickListener(linearLayout, preMoveInChecklistCardData));
        } catch (Throwable throwable) {
            // T is inferred as RuntimeException here, so a checked exception passes without a
            // throws clause. The call never returns, and the outer throw only lets the catch block
            // end in a throw.
            throw sneakyThrow(throwable);
        }
    }

    // Rethrows checked exceptions, such as from date parsing, without declaring them.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to the type parameter is erased and does nothing at run time, so the original
        // throwable propagates with its own class.
        throw (T) thrown;
    }
}
