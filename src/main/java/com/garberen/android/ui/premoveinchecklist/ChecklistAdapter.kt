/*
 * Renders a checklist's questions as RecyclerView rows, picking one of three row kinds from each
 * question's type string. Yes/no and free-text questions get a checkbox row whose nested child
 * list is shown only while the box is checked. Multiple-choice and multiple-select questions get a
 * radio group or a checkbox column, rebuilt from the question's choices on every bind. Saved
 * answers are read back from the question's comment to restore selections. User changes go out
 * through the three constructor listeners, keyed by adapter position.
 */
package com.garberen.android.ui.premoveinchecklist

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.CompoundButton
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.garberen.android.ResourceIds
import com.garberen.android.model.Checklist
import com.garberen.android.model.ChecklistQuestion
import com.garberen.android.util.childrenOfType
import com.garberen.android.util.inflate
import com.garberen.thefranklinjohnstongroup.R
import java.util.Locale

class ChecklistAdapter(
    private val context: Context,
    private val checklist: Checklist,
    private val parentQuestionClickListener: CheckListener,
    private val answerSubmitListener: AnswerSubmitListener,
    private val parentChoicesClickListener: SurveyListener
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    override fun getItemCount(): Int = checklist.questions.size

    override fun getItemViewType(position: Int): Int {
        // The type is lowercased before matching, so "YES_NO" and "yes_no" both give 2. A type
        // outside the four names throws during layout instead of falling back to a default row.
        return when (checklist.questions[position].type.toString().lowercase(Locale.getDefault())) {
            "free_text" -> 1
            "yes_no" -> 2
            "multiple_choice" -> 3
            "multiple_select" -> 4
            else -> throw IllegalArgumentException("Invalid data type")
        }
    }

    // Bind ViewHolder based on type
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Adapter position indexes the questions list directly, so every row maps one-to-one to a
        // question.
        val checklistItem = checklist.questions[position]

        when (holder) {
            is QuestionViewHolder -> holder.bind(
                checklistItem,
                context,
                position,
                parentQuestionClickListener,
                answerSubmitListener
            )
            is MultipleChoiceViewHolder -> holder.bind(context, checklistItem, parentChoicesClickListener, position)
            is MultipleSelectViewHolder -> holder.bind(context, checklistItem, parentChoicesClickListener, position)
        }
    }

    // Free-text and yes/no questions share the same row layout
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // getItemViewType only returns 1 to 4, so the else branch is what handles type 1.
        return when (viewType) {
            2 -> QuestionViewHolder(parent.inflate(R.layout.row_content_premove_in_checklist))
            3 -> MultipleChoiceViewHolder(
                parent.inflate(R.layout.row_parent_content_pre_move_in_checklist_multiple_choice)
            )
            4 -> MultipleSelectViewHolder(
                parent.inflate(R.layout.row_parent_content_pre_move_in_checklist_multiple_select_choice)
            )
            else -> QuestionViewHolder(parent.inflate(R.layout.row_content_premove_in_checklist))
        }
    }

    class QuestionViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        /**
         * A new ChildQuestionAdapter is built on every bind. Its ChildAnswerListener writes into
         * this question's children, so child answers from a recycled row cannot reach another
         * question.
         */
        fun bind(checklistData: ChecklistQuestion, context: Context, position: Int,
                 parentQuestionClickListener: CheckListener,
                 answerSubmitListener: AnswerSubmitListener) {
            itemView.findViewById<TextView>(ResourceIds.textPrimary).text = checklistData.text

            // Set up the child RecyclerView
            val childAdapter = ChildQuestionAdapter(
                context = context,
                parentQuestion = checklistData,
                childQuestionListener = ChildAnswerListener(checklistData, answerSubmitListener)
            )
            itemView.findViewById<RecyclerView>(ResourceIds.rvChildQuestions).adapter = childAdapter

            // Detach the listener of a previously bound item before restoring the state
            itemView.findViewById<CheckBox>(ResourceIds.chPrimary).setOnCheckedChangeListener(null)

            // Set checkbox state and visibility based on `checked`
            itemView.findViewById<CheckBox>(ResourceIds.chPrimary).isChecked = checklistData.isChecked

            // Visibility is synced to the restored state here because the listener has been
            // detached and will not run for it.
            updateChildVisibility(itemView.findViewById<CheckBox>(ResourceIds.chPrimary).isChecked, itemView.findViewById(ResourceIds.rvChildQuestions))

            // The position is captured at bind time, so the callback reports the position this row
            // had when it was last bound.
            itemView.findViewById<CheckBox>(ResourceIds.chPrimary).setOnCheckedChangeListener(object : CompoundButton.OnCheckedChangeListener {
                override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
                    updateChildVisibility(isChecked, itemView.findViewById(ResourceIds.rvChildQuestions))

                    // Notify the listener about the change
                    parentQuestionClickListener.onCheckChanged(position, isChecked)
                }

            })
        }
        private fun updateChildVisibility(isChecked: Boolean, childRecyclerView: RecyclerView) {
            if (isChecked) {
                childRecyclerView.visibility = View.VISIBLE
            } else {
                childRecyclerView.visibility = View.GONE
            }
        }
        /**
         * Bridges child-row answers back to the parent question, holding the parent so child
         * indexes resolve against its children list.
         */
        class ChildAnswerListener(
            private val question: ChecklistQuestion,
            private val answerSubmitListener: AnswerSubmitListener
        ) : AnswerListener {
            /**
             * The values are joined with the default ", " separator, so ["a", "b"] becomes "a, b".
             * The result is stored as the comment of the child at that position, and the whole
             * children list is then sent upstream, not just the changed child.
             */
            override fun onAnswerChanged(position: Int, value: List<String>, questionId: String, isTextType: Boolean) {
                val answers = value.joinToString { it }

                question.children[position].comment = answers
                answerSubmitListener.onAnswerSubmit(question.children, questionId, isTextType)
            }
        }
    }

    /**
     * Shows a single-answer question as a RadioGroup whose buttons are generated from the
     * question's choices.
     */
    private class MultipleChoiceViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        fun bind(
            context: Context,
            parentData: ChecklistQuestion,
            parentChoicesClickListener: SurveyListener,
            position: Int
        ) {
            itemView.findViewById<TextView>(ResourceIds.multipleChoiceQuestionText).text = parentData.text

            // Detach the listener of a previously bound item before restoring the state
            itemView.findViewById<RadioGroup>(ResourceIds.rgMultipleChoices).setOnCheckedChangeListener(null)

            // Buttons are rebuilt from scratch on each bind, so choices from a recycled row never
            // carry over.
            itemView.findViewById<RadioGroup>(ResourceIds.rgMultipleChoices).removeAllViews()
            // IDs start at (position + 1) * 100, so row 2 gets 300, 301, 302. The change listener
            // recovers the choice index as id % 100, so a checked id of 301 gives choices[1].
            var radioId = (position + 1) * 100
            for (choice in parentData.choices) {
                val radioButton = RadioButton(context).apply {
                    id = radioId++ // Assign dynamic ID
                    text = choice.label
                    setPadding(0, 8, 8, 0)
                    isChecked = false // Default state
                }
                itemView.findViewById<RadioGroup>(ResourceIds.rgMultipleChoices).addView(radioButton)
            }
            // The saved answer is restored by matching the comment against each label, ignoring
            // case. The group's listener is null at this point, so checking a button here does not
            // report an answer.
            itemView.findViewById<RadioGroup>(ResourceIds.rgMultipleChoices).childrenOfType<RadioButton>()
                .forEach { radioButton ->
                    if (!parentData.comment.isNullOrEmpty() && radioButton.text.toString().lowercase(Locale.getDefault())
                            .equals(parentData.comment, ignoreCase = true)
                    ) {
                        radioButton.isChecked = true
                    }
                }
            // Listener for RadioGroup changes
            itemView.findViewById<RadioGroup>(ResourceIds.rgMultipleChoices).setOnCheckedChangeListener { group, checkedId ->
                parentChoicesClickListener.onSurveyAnswered(position,
                    listOf(
                        parentData.choices[itemView.findViewById<RadioGroup>(
                            ResourceIds.rgMultipleChoices).checkedRadioButtonId % 100].label),
                    parentData)
            }
        }
    }

    /**
     * Shows a multi-answer question as a column of generated checkboxes inside a LinearLayout.
     */
    private class MultipleSelectViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        fun bind(
            context: Context,
            parentData: ChecklistQuestion,
            parentChoicesClickListener: SurveyListener,
            position: Int
        ) {
            itemView.findViewById<TextView>(ResourceIds.multipleSelectQuestionText).text = parentData.text

            itemView.findViewById<LinearLayout>(ResourceIds.llMultipleSelectChoice).removeAllViews() // Clear existing views
            // Uses the same id scheme as the radio rows, so row 0 gets 100, 101 and so on.
            var expandedCheckBoxId = (position + 1) * 100

            for (choice in parentData.choices) {
                val checkBox = CheckBox(context).apply {
                    text = choice.label
                    tag = choice // Associate the ChecklistChoice object with the CheckBox
                    id = expandedCheckBoxId++ // Assign dynamic ID
                    setPadding(0, 8, 8, 0) // Adjust padding for spacing
                }
                itemView.findViewById<LinearLayout>(ResourceIds.llMultipleSelectChoice).addView(checkBox)
            }

            // These boxes were just created and have no listener yet, so checking them here during
            // restore reports nothing.
            itemView.findViewById<LinearLayout>(ResourceIds.llMultipleSelectChoice).childrenOfType<CheckBox>().forEach { checkBox ->
                if (!parentData.comment.isNullOrEmpty()) {
                    // The comment is read as a comma-separated list with each entry trimmed, so
                    // "Oven, Fridge" checks the boxes labelled Oven and Fridge. The text
                    // comparison is exact and case-sensitive.
                    val selectedOptions = parentData.comment!!.trim().split(",").map { it.trim() }
                    for (answer in selectedOptions) {
                        if (checkBox.text == answer) {
                            checkBox.isChecked = true
                        }
                    }
                }
            }
            // Listeners are attached only after restoration. Any toggle re-reads every box in the
            // column and collects the checked labels in display order.
            itemView.findViewById<LinearLayout>(ResourceIds.llMultipleSelectChoice).childrenOfType<CheckBox>()
                .forEach { checkBox ->
                    checkBox.setOnCheckedChangeListener { _, _ ->
                        val selectedChoices = itemView.findViewById<LinearLayout>(ResourceIds.llMultipleSelectChoice).childrenOfType<CheckBox>()
                            .filter { it.isChecked }
                            .map { it.text as String }
                            .toList()

                        // The full current selection is sent, not just the toggled box. Unchecking
                        // the last box sends an empty list.
                        parentChoicesClickListener.onSurveyAnswered(position, selectedChoices, parentData)
                    }

                }
        }
    }
}
