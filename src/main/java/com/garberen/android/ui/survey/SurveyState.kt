/*
 * Defines the survey screen's states and how each is written to and rebuilt from a Parcel. Each
 * reader must take fields in exactly the order its writer put them in. ProgressState and
 * SubmittingState share writePage and readPage, and IntroState writes the same layout without the
 * current question. Answers go as a count followed by id and answer pairs. The private creator
 * helper builds each class's CREATOR from a single read function.
 */
package com.garberen.android.ui.survey

import android.os.Parcel
import android.os.Parcelable
import com.garberen.android.model.Answer
import com.garberen.android.model.Question
import com.garberen.android.model.Survey

/**
 * How the next page slides in: FORWARDS from the right, BACKWARDS from the left.
 */
enum class AnimationDirection {
    NONE,
    FORWARDS,
    BACKWARDS
}

/**
 * What the survey screen shows. Each state is Parcelable so the screen can keep it across
 * recreation.
 */
sealed class SurveyState : Parcelable {
    override fun describeContents() = 0
}

class LoadingState : SurveyState() {
    /**
     * No fields to write, so its CREATOR reads nothing back.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) = Unit

    override fun toString() = "LoadingState()"

    companion object {
        @JvmField
        val CREATOR = creator { LoadingState() }
    }
}

/**
 * The screen closes on this state: with [errorMessage] shown, or, when [success] is set, after
 * thanking for the submitted survey.
 */
data class ErrorState(
    val errorMessage: String? = null,
    val success: Boolean = false,
    val isSurveyForLeaseRenewal: Boolean = false
) : SurveyState() {
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(errorMessage)
        // Booleans are written as 1 or 0 ints and read back as non-zero, in this same order.
        dest.writeInt(if (success) 1 else 0)
        dest.writeInt(if (isSurveyForLeaseRenewal) 1 else 0)
    }

    companion object {
        @JvmField
        val CREATOR = creator { ErrorState(it.readString(), it.readInt() != 0, it.readInt() != 0) }
    }
}

data class IntroState(
    val survey: Survey,
    val previousQuestions: List<Question>,
    val answers: Map<String, Answer>,
    val animation: AnimationDirection
) : SurveyState() {
    override fun writeToParcel(dest: Parcel, flags: Int) {
        // Survey writes its fields inline, without a class name, so the reader must call
        // Survey.CREATOR directly rather than readParcelable.
        survey.writeToParcel(dest, 0)
        dest.writeTypedList(previousQuestions)
        dest.writeAnswers(answers)
        // The enum goes by name, so reordering its constants is harmless, but renaming one makes
        // valueOf throw on restore.
        dest.writeString(animation.name)
    }

    companion object {
        @JvmField
        val CREATOR = creator {
            // Fields are read in the order they were written: survey, previous questions, answers,
            // animation.
            IntroState(
                Survey.CREATOR.createFromParcel(it),
                it.createTypedArrayList(Question.CREATOR)!!,
                it.readAnswers(),
                AnimationDirection.valueOf(it.readString()!!)
            )
        }
    }
}

data class ProgressState(
    val survey: Survey,
    val question: Question,
    val previousQuestions: List<Question>,
    val answers: Map<String, Answer>,
    val animation: AnimationDirection
) : SurveyState() {
    override fun writeToParcel(dest: Parcel, flags: Int) =
        dest.writePage(survey, question, previousQuestions, answers, animation)

    companion object {
        @JvmField
        val CREATOR = creator { it.readPage(::ProgressState) }
    }
}

/**
 * The last question has been answered and the survey is being posted.
 */
data class SubmittingState(
    val survey: Survey,
    val question: Question,
    val previousQuestions: List<Question>,
    val answers: Map<String, Answer>,
    val animation: AnimationDirection
) : SurveyState() {
    override fun writeToParcel(dest: Parcel, flags: Int) =
        dest.writePage(survey, question, previousQuestions, answers, animation)

    companion object {
        @JvmField
        val CREATOR = creator { it.readPage(::SubmittingState) }
    }
}

/**
 * The reified T lets arrayOfNulls build a typed array for newArray; read is crossinline because it
 * runs inside the anonymous object.
 */
private inline fun <reified T> creator(crossinline read: (Parcel) -> T): Parcelable.Creator<T> =
    object : Parcelable.Creator<T> {
        override fun createFromParcel(source: Parcel): T = read(source)

        override fun newArray(size: Int): Array<T?> = arrayOfNulls(size)
    }

/** The layout that ProgressState and SubmittingState share: a page of the survey. */
private fun Parcel.writePage(
    survey: Survey,
    question: Question,
    previousQuestions: List<Question>,
    answers: Map<String, Answer>,
    animation: AnimationDirection
) {
    // The order here is the contract readPage follows: survey, question, previous questions,
    // answers, animation name.
    survey.writeToParcel(this, 0)
    question.writeToParcel(this, 0)
    writeTypedList(previousQuestions)
    writeAnswers(answers)
    writeString(animation.name)
}

private fun <T> Parcel.readPage(
    make: (Survey, Question, List<Question>, Map<String, Answer>, AnimationDirection) -> T
): T = make(
    Survey.CREATOR.createFromParcel(this),
    Question.CREATOR.createFromParcel(this),
    createTypedArrayList(Question.CREATOR)!!,
    readAnswers(),
    AnimationDirection.valueOf(readString()!!)
)

private fun Parcel.writeAnswers(answers: Map<String, Answer>) {
    // The count goes first so readAnswers knows how many pairs follow; two answers write 2, id1,
    // answer1, id2, answer2.
    writeInt(answers.size)
    answers.forEach { (questionId, answer) ->
        writeString(questionId)
        // writeParcelable also records the answer's class name, which is why the reader needs a
        // class loader.
        writeParcelable(answer, 0)
    }
}

private fun Parcel.readAnswers(): Map<String, Answer> =
    (0 until readInt()).associate {
        // Answer's class loader resolves the class named in the parcel; the !! throws if a null id
        // or answer was stored.
        readString()!! to readParcelable<Answer>(Answer::class.java.classLoader)!!
    }
