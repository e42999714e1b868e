/*
 * Gives the checklist survey and its questions a Parcelable form, so it can pass between Android
 * components after Gson has read it. A Parcel is read back by position, so writeToParcel and
 * createFromParcel must keep one order: id, title, description, first question id, total, then the
 * questions.
 */
package com.garberen.android.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

/**
 * The pre-move-in checklist's reading of a survey (the same JSON as [Survey]).
 */
data class PreMoveInSurvey(
    @SerializedName("id")
    val id: String,
    @SerializedName("name")
    val title: String,
    @SerializedName("introduction")
    val description: String?,
    @SerializedName("first_question_id")
    val firstQuestionId: String,
    @SerializedName("max_progress")
    val total: Int,
    @SerializedName("questions")
    val questions: List<QuestionParent>
) : Parcelable {

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(id)
        dest.writeString(title)
        dest.writeString(description)
        dest.writeString(firstQuestionId)
        dest.writeInt(total)
        // writeTypedList lets each QuestionParent write itself, and createTypedArrayList with
        // QuestionParent.CREATOR reads them back in the same order.
        dest.writeTypedList(questions)
    }

    override fun describeContents() = 0

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<PreMoveInSurvey> = object : Parcelable.Creator<PreMoveInSurvey> {
            // Only description may come back null; the !! on the other strings throws if the
            // parcel holds null there.
            override fun createFromParcel(source: Parcel) = PreMoveInSurvey(
                source.readString()!!,
                source.readString()!!,
                source.readString(),
                source.readString()!!,
                source.readInt(),
                source.createTypedArrayList(QuestionParent.CREATOR)!!
            )

            override fun newArray(size: Int) = arrayOfNulls<PreMoveInSurvey>(size)
        }
    }
}
