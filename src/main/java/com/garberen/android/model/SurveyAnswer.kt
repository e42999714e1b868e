package com.garberen.android.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

/**
 * A saved checklist answer: [id] is the answer's own id, [questionId] the question it answers and
 * [value] what was answered. Posted in the same shape (a null id creates a new answer).
 */
data class SurveyAnswer(
    @SerializedName("id")
    val id: String?,
    @SerializedName("question_id")
    val questionId: String,
    @SerializedName("value")
    val value: String?
) : Parcelable {

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(id)
        dest.writeString(questionId)
        dest.writeString(value)
    }

    override fun describeContents() = 0

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<SurveyAnswer> = object : Parcelable.Creator<SurveyAnswer> {
            override fun createFromParcel(source: Parcel) =
                SurveyAnswer(source.readString(), source.readString()!!, source.readString())

            override fun newArray(size: Int) = arrayOfNulls<SurveyAnswer>(size)
        }
    }
}
