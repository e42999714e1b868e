package com.garberen.android.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

/**
 * A saved checklist answer: [value] is the answer's own id, [id] the question it answers and
 * [comment] what was answered. Posted in the same shape (a null value creates a new answer).
 */
data class SurveyAnswer(
    @SerializedName("id")
    val value: String?,
    @SerializedName("question_id")
    val id: String,
    @SerializedName("value")
    val comment: String?
) : Parcelable {

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(value)
        dest.writeString(id)
        dest.writeString(comment)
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
