/*
 * One survey question as Gson reads it, made Parcelable. writeToParcel and createFromParcel must
 * handle the same seven values in the same order, since a Parcel keeps them by position only.
 */
package com.garberen.android.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

/**
 * One page of a survey. Choice questions carry their options; the others go on to
 * nextQuestionId, and a null next id ends the survey.
 */
data class Question(
    @SerializedName("id")
    val id: String,
    @SerializedName("text")
    val text: String,
    @SerializedName("question_type")
    val type: QuestionType?,
    @SerializedName("required")
    val required: Boolean,
    @SerializedName("index")
    val index: Int,
    @SerializedName("next_question_id")
    val nextQuestionId: String?,
    @SerializedName("options")
    val options: List<Option>
) : Parcelable {

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(id)
        dest.writeString(text)
        // The enum travels as its name, and a null type as a null string; the reader rebuilds it
        // with QuestionType.valueOf, which throws IllegalArgumentException for a name the enum
        // does not have.
        dest.writeString(type?.name)
        // Stored as 1 or 0; the reader takes any non-zero int as true.
        dest.writeInt(if (required) 1 else 0)
        dest.writeInt(index)
        dest.writeString(nextQuestionId)
        // Each option is read back through Option.CREATOR.
        dest.writeTypedList(options)
    }

    override fun describeContents() = 0

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<Question> = object : Parcelable.Creator<Question> {
            override fun createFromParcel(source: Parcel) = Question(
                source.readString()!!,
                source.readString()!!,
                source.readString()?.let { QuestionType.valueOf(it) },
                source.readInt() != 0,
                source.readInt(),
                source.readString(),
                source.createTypedArrayList(Option.CREATOR)!!
            )

            override fun newArray(size: Int) = arrayOfNulls<Question>(size)
        }
    }
}
