/*
 * A checklist question as Gson reads it, made Parcelable with six values written and read in one
 * fixed order. The two methods must change together, because a Parcel keeps values by position
 * only. Unlike Question, it carries the saved answer.
 */
package com.garberen.android.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

/**
 * A question of the pre-move-in checklist as the survey sends it. The checklist screen groups
 * these by sortOrder and by the questions their choices link to.
 */
data class QuestionParent(
    @SerializedName("id")
    val id: String,
    @SerializedName("text")
    val text: String,
    @SerializedName("question_type")
    val type: SurveyQuestionType?,
    @SerializedName("answer")
    val answer: String?,
    @SerializedName("sort_order")
    val sortOrder: Int,
    @SerializedName("options")
    val choices: List<Option>
) : Parcelable {

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(id)
        dest.writeString(text)
        // A null type is written as a null string and read back as null; any other name goes
        // through SurveyQuestionType.valueOf, which throws for a name the enum lacks.
        dest.writeString(type?.name)
        // answer may be null, so it is read back without !!.
        dest.writeString(answer)
        dest.writeInt(sortOrder)
        dest.writeTypedList(choices)
    }

    override fun describeContents() = 0

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<QuestionParent> = object : Parcelable.Creator<QuestionParent> {
            override fun createFromParcel(source: Parcel) = QuestionParent(
                source.readString()!!,
                source.readString()!!,
                source.readString()?.let { SurveyQuestionType.valueOf(it) },
                source.readString(),
                source.readInt(),
                source.createTypedArrayList(Option.CREATOR)!!
            )

            override fun newArray(size: Int) = arrayOfNulls<QuestionParent>(size)
        }
    }
}
