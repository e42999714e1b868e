/*
 * Adds the move-in report card to a container. The due date and days left are shown through plural
 * strings whose form is chosen by the days-left count. The start button reads resume or start
 * depending on whether the report has been begun. A click on that button runs the supplied
 * callback; nothing is kept between calls except the shared date format.
 */
package com.garberen.android.ui.home.myunit.cards;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garberen.android.ResourceIds;
import com.garberen.android.model.MoveInReport;
import com.garberen.android.util.ViewUtilsKt;
import com.garberen.thefranklinjohnstongroup.R;

import java.text.SimpleDateFormat;
import java.util.Locale;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class MoveInReportCard {
    /**
     * Pattern M/d prints the month and day without leading zeros and no year, using US rules.
     */
    private static final SimpleDateFormat dateFormat;
    public static final MoveInReportCard instance;

    private MoveInReportCard() {
    }

    public static void show(MoveInReport moveInReport, LinearLayout linearLayout, Function0<Unit> onGetStartedClick) {
        View view = ViewUtilsKt.inflate(linearLayout, R.layout.my_unit_card_move_in_report);
        linearLayout.addView(view);
        String dueDate = dateFormat.format(moveInReport.getDueDate());
        int daysLeft = moveInReport.getDaysLeft();
        TextView textView = (TextView) view.findViewById(ResourceIds.moveInReportDueBy);
        Context context = view.getContext();
        // The count selects the plural form while dueDate fills the placeholder, so this wording
        // follows daysLeft even though the number itself is not shown; in English a count of 1
        // picks the singular form.
        String text = context.getResources().getQuantityString(R.plurals.my_unit_card_move_in_report_due_by, daysLeft, new Object[]{dueDate});
        textView.setText(text);
        textView = (TextView) view.findViewById(ResourceIds.moveInReportDaysLeft);
        context = view.getContext();
        // Here daysLeft is both the plural selector and the format argument.
        text = context.getResources().getQuantityString(R.plurals.my_unit_card_move_in_report_days_left, daysLeft, new Object[]{daysLeft});
        textView.setText(text);
        Button startButton = (Button) view.findViewById(ResourceIds.moveInReportStartButton);
        String buttonText;
        // A started report gets the resume label; otherwise the start label is used. Both labels
        // lead to the same callback.
        if (moveInReport.isStarted()) {
            buttonText = view.getContext().getString(R.string.my_unit_card_move_in_button_resume);
        } else {
            buttonText = view.getContext().getString(R.string.my_unit_card_move_in_button_start);
        }

        startButton.setText(buttonText);
        ((Button) view.findViewById(ResourceIds.moveInReportStartButton)).setOnClickListener(new MoveInStartClickListener(onGetStartedClick));
    }

    static {
        instance = new MoveInReportCard();
        dateFormat = new SimpleDateFormat("M/d", Locale.US);
    }
}
