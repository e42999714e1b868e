/*
 * Shows a parent checklist question's child questions in a RecyclerView, choosing one of four row
 * kinds from each child's type text. getItemViewType maps that type to 1–4, onCreateViewHolder
 * inflates the matching layout, and onBindViewHolder passes the child position to the holder's
 * bind. Each bind fills in the question text, restores the stored answer from the child's comment,
 * and only then attaches its listeners, so restoring an answer is not reported back. Every answer
 * reaches the AnswerListener as a list of strings, together with the child position and the parent
 * question's id.
 */
package com.garberen.android.ui.premoveinchecklist

import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.CheckBox
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.garberen.android.model.ChecklistQuestion
import com.garberen.android.util.childrenOfType
import com.garberen.android.util.inflate
import com.garberen.thefranklinjohnstongroup.R

/**
 * It requires [parentQuestion] (ChecklistQuestion instance) because, the nested child question
 * list is defined in the ChecklistQuestion and thus it's required when binding the UI with its nested questions.
 */
class ChildQuestionAdapter(
        private val context: Context,
        private val parentQuestion: ChecklistQuestion,
        /**
         * Callback when some answer is selected/changed.
         */
        private val childQuestionListener: AnswerListener
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * One row per child of the parent question; an empty children list shows no rows.
     */
    override fun getItemCount() = parentQuestion.children.size

    /**
     * The type text is lowercased before matching, so "YES_NO" and "yes_no" both give 2. An
     * unrecognised type such as "date" throws IllegalArgumentException instead of falling back to
     * a default row.
     */
    override fun getItemViewType(position: Int): Int {
        return when (parentQuestion.children[position].type.toString().lowercase()) {
            "free_text" -> 1
            "yes_no" -> 2
            "multiple_choice" -> 3
            "multiple_select" -> 4
            else -> throw IllegalArgumentException("Invalid data type")
        }
    }

    /**
     * Dispatches on the holder class. The multiple-choice and multiple-select rows also take the
     * context because they create their option views during each bind.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is FreeTextViewHolder) {
            holder.bind(parentQuestion, childQuestionListener, position)
        } else if (holder is YesNoViewHolder) {
            holder.bind(parentQuestion, childQuestionListener, position)
        } else if (holder is MultipleChoiceViewHolder) {
            holder.bind(context, parentQuestion, childQuestionListener, position)
        } else if (holder is MultipleSelectViewHolder) {
            holder.bind(context, parentQuestion, childQuestionListener, position)
        }
    }

    /**
     * View type 1, and any value other than 2–4, gets the free-text layout. getItemViewType throws
     * before it could return anything outside 1–4.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            2 -> YesNoViewHolder(parent.inflate(R.layout.row_child_content_premove_in_checklist_yes_no))
            3 -> MultipleChoiceViewHolder(parent.inflate(R.layout.row_child_content_pre_move_in_checklist_multiple_choice))
            4 -> MultipleSelectViewHolder(parent.inflate(R.layout.row_child_content_pre_move_in_checklist_multiple_select_choice))
            else -> FreeTextViewHolder(parent.inflate(R.layout.row_child_content_premove_in_checklist_free_text))
        }
    }

    /**
     * Free-text row. It reports the answer on every keystroke with true as the last argument, and
     * on the keyboard's done action with false.
     */
    private class FreeTextViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        /**
         * Kept between binds so the next bind can remove it. Without this, a recycled row would
         * keep an old watcher that reports typing under the previous row's position.
         */
        private var textWatcher: TextWatcher? = null

        fun bind(
            parentData: ChecklistQuestion,
            childQuestionListener: AnswerListener,
            position: Int
        ) {
            parentData.children.let {

                // Update question text
                itemView.findViewById<TextView>(R.id.preMoveInQuestionFreeTextText).text = it[position].text

                // Update existing choice. The previous bind's watcher is removed and the stored
                // answer, or an empty field, is written before this bind adds its own, so restoring
                // it reports no change.
                itemView.findViewById<EditText>(R.id.preMoveInQuestionFreeTextInput).removeTextChangedListener(textWatcher)
                itemView.findViewById<EditText>(R.id.preMoveInQuestionFreeTextInput).setText(it[position].comment)

                // Notify when the input is confirmed
                itemView.findViewById<EditText>(R.id.preMoveInQuestionFreeTextInput).setOnEditorActionListener { _, actionId, _ ->
                    if (actionId == EditorInfo.IME_ACTION_DONE) {
                        // The done action sends the same full text as the keystroke path, but
                        // flagged false.
                        childQuestionListener.onAnswerChanged(
                            position,
                            listOf(itemView.findViewById<EditText>(R.id.preMoveInQuestionFreeTextInput).text.toString()),
                            parentData.id,
                            false
                        )
                    }
                    // Returning false leaves the action unconsumed, so the system's default
                    // handling of done still runs.
                    false
                }

                // Notify text changes
                textWatcher = object : TextWatcher {
                    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
                    }

                    // Reads the whole field rather than the changed range, so each call sends the
                    // complete current answer. For example, typing "ab" reports "a" and then "ab".
                    override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                        childQuestionListener.onAnswerChanged(
                                position,
                                listOf(itemView.findViewById<EditText>(R.id.preMoveInQuestionFreeTextInput).text.toString()),
                                parentData.id,
                                true
                        )
                    }

                    override fun afterTextChanged(s: Editable?) {
                    }
                }
                // Added only after setText, so the restored text produces no callback.
                itemView.findViewById<EditText>(R.id.preMoveInQuestionFreeTextInput).addTextChangedListener(textWatcher)
            }
        }
    }

    /**
     * Yes/no row, using a RadioGroup whose listener is detached while the stored answer is written
     * back.
     */
    private class YesNoViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun bind(
            parentData: ChecklistQuestion,
            childQuestionListener: AnswerListener,
            position: Int
        ) {

            parentData.children.let {

                // Update question text
                itemView.findViewById<TextView>(R.id.preMoveInQuestionYesNoText).text = it[position].text

                // Update existing choice, without the previous bind's listener
                itemView.findViewById<RadioGroup>(R.id.preMoveInQuestionYesNoRadioGroup).setOnCheckedChangeListener(null)
                // A null comment means unanswered. Any non-null comment other than "yes" in any
                // case, including an empty string, checks No.
                if (it[position].comment != null) {
                    if (it[position].comment.equals("yes", ignoreCase = true)) {
                        itemView.findViewById<RadioButton>(R.id.rbYes).isChecked = true
                    } else {
                        itemView.findViewById<RadioButton>(R.id.rbNo).isChecked = true
                    }
                } else {
                    // Needed because a recycled group can still show the previous row's selection.
                    itemView.findViewById<RadioGroup>(R.id.preMoveInQuestionYesNoRadioGroup).clearCheck()
                }

                // Notify when new choice is selected
                itemView.findViewById<RadioGroup>(R.id.preMoveInQuestionYesNoRadioGroup)
                    .setOnCheckedChangeListener { _, i ->
                        val checkedRadioButton: View =
                            itemView.findViewById<RadioGroup>(R.id.preMoveInQuestionYesNoRadioGroup)
                                .findViewById<View>(i)
                        // The answer comes from the checked button's child index in the group, not
                        // from its id. Index 0 reports "Yes" and index 1 reports "No", so the
                        // reported answer depends on the button order in the layout.
                        val idx =
                            itemView.findViewById<RadioGroup>(R.id.preMoveInQuestionYesNoRadioGroup)
                                .indexOfChild(checkedRadioButton)
                        // Any other index, for example from an extra child view, reports nothing.
                        when (idx) {
                            0 -> childQuestionListener.onAnswerChanged(
                                position,
                                listOf("Yes"),
                                parentData.id,
                                false
                            )
                            1 -> childQuestionListener.onAnswerChanged(
                                position,
                                listOf("No"),
                                parentData.id,
                                false
                            )
                        }
                    }
            }
        }
    }

    /**
     * Multiple-choice row. It builds one RadioButton per option on every bind, and at most one of
     * them can be checked.
     */
    private class MultipleChoiceViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun bind(
            context: Context,
            parentData: ChecklistQuestion,
            childQuestionListener: AnswerListener,
            position: Int
        ) {
            parentData.children.let {

                // Update question text
                itemView.findViewById<TextView>(R.id.preMoveInCheckListQuestionMultipleSelectText).text = it[position].text

                // Reset UI, without the previous bind's listener
                itemView.findViewById<RadioGroup>(R.id.rgMultipleChoices).setOnCheckedChangeListener(null)
                // Clearing is required because a recycled holder still holds the previous child's
                // options, which would otherwise pile up beneath the new ones.
                itemView.findViewById<RadioGroup>(R.id.rgMultipleChoices).removeAllViews()
                // Ids are position-based; the remainder of 100 is the option index
                var id = 100 * (position + 1)
                //Add choices
                it[position].choices.forEach { choice ->
                    val radioBtn = RadioButton(context)
                    // At position 2 the ids are 300, 301 and 302 for three options. Checking the
                    // second button gives 301, and 301 % 100 = 1 selects choices[1]. This scheme
                    // holds only while a question has fewer than 100 options.
                    radioBtn.id = id
                    radioBtn.text = choice.label
                    // setPadding takes raw pixels, not dp.
                    radioBtn.setPadding(0, 8, 8, 0)
                    itemView.findViewById<RadioGroup>(R.id.rgMultipleChoices)
                        .addView(radioBtn)
                    id++
                }

                // Update existing choice
                itemView.findViewById<RadioGroup>(R.id.rgMultipleChoices)
                    .childrenOfType<RadioButton>()
                    .forEach { radioButton ->
                        if (!it[position].comment.isNullOrEmpty()) {
                            // The match against the stored comment ignores case, so a comment of
                            // "Maybe" checks the option labelled "maybe". If several labels match,
                            // the group keeps only the last one checked.
                            if (radioButton.text.toString().lowercase()
                                    .equals(
                                        it[position].comment!!, true
                                    )
                            ) {
                                radioButton.isChecked = true
                            }
                        }
                    }

                // Notify when new choice is selected
                itemView.findViewById<RadioGroup>(R.id.rgMultipleChoices)
                    .setOnCheckedChangeListener { _, _ ->
                        val options = it[position].choices
                        // Reads the group's checked id instead of the callback argument and takes
                        // the remainder as the option index, so id 301 gives option 1.
                        val index = itemView.findViewById<RadioGroup>(R.id.rgMultipleChoices).checkedRadioButtonId % 100
                        // Sends the option's label rather than its index, which is the form the
                        // restore step compares against.
                        childQuestionListener.onAnswerChanged(
                            position,
                            listOf(options[index].label),
                            parentData.id,
                            false
                        )
                    }
            }
        }
    }

    /**
     * Multiple-select row. Its checkboxes sit in a plain LinearLayout with no group, so any number
     * of them can be checked at once.
     */
    private class MultipleSelectViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun bind(
            context: Context,
            parentData: ChecklistQuestion,
            childQuestionListener: AnswerListener,
            position: Int
        ) {
            parentData.children.let {
                // Update question text
                itemView.findViewById<TextView>(R.id.preMoveInCheckListQuestionMultipleSelectChoiceText).text =
                    it[position].text

                // Reset UI
                itemView.findViewById<LinearLayout>(R.id.llMultipleSelectChoice).removeAllViews()

                // Uses the same position-based id scheme as the multiple-choice row, but
                // selections here are reported by label text, not by id.
                var id = 100 * (position + 1)
                //Add choices
                it[position].choices.forEach { choice ->
                    val checkBox = CheckBox(context)
                    checkBox.text = choice.label
                    checkBox.tag = choice
                    checkBox.id = id
                    checkBox.setPadding(0, 8, 8, 0)
                    itemView.findViewById<LinearLayout>(R.id.llMultipleSelectChoice)
                        .addView(checkBox)
                    id++
                }

                // Update existing choice
                itemView.findViewById<LinearLayout>(R.id.llMultipleSelectChoice)
                    .childrenOfType<CheckBox>()
                    .forEach { checkBox ->
                        if (!it[position].comment.isNullOrEmpty()) {
                            // The stored comment is a comma-separated list, and each part is
                            // trimmed. For example, " Pets , Parking" checks the boxes labelled
                            // "Pets" and "Parking". Unlike the multiple-choice row, the comparison
                            // is exact and case-sensitive.
                            it[position].comment!!.trim().split(",").map { it.trim() }.forEach {
                                if (checkBox.text == it) checkBox.isChecked = true
                            }
                        }
                    }

                // Notify with all checked choices whenever one changes
                itemView.findViewById<LinearLayout>(R.id.llMultipleSelectChoice)
                    .childrenOfType<CheckBox>()
                    .forEach { checkBox ->
                        checkBox.setOnCheckedChangeListener { _, _ ->
                            val selectedOptions =
                                itemView.findViewById<LinearLayout>(R.id.llMultipleSelectChoice)
                                    .childrenOfType<CheckBox>()
                                    .filter { chkBox -> chkBox.isChecked }
                                    .map(CheckBoxTextMapper)
                                    .toList()
                            // Every toggle sends the full list of checked labels in layout order,
                            // not just the box that changed, and unchecking the last box sends an
                            // empty list. The checkboxes are recreated on each bind and get this
                            // listener only after restoring, so the restore step fires nothing.
                            childQuestionListener.onAnswerChanged(position, selectedOptions, parentData.id, false)
                        }
                    }
            }
        }
    }
}
