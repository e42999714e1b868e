/*
 * Holds one saved answer returned by the server and makes it Parcelable; writeToParcel writes id,
 * question id and value in the order createFromParcel reads them.
 */
package com.garberen.android.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

/**
 * A saved checklist answer as the answers POST returns it.
 */
data class SubmitAnswerResponse(
    @SerializedName("id")
    val id: String,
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
        val CREATOR: Parcelable.Creator<SubmitAnswerResponse> = object : Parcelable.Creator<SubmitAnswerResponse> {
            // id and questionId are non-null, so a parcel holding null for either throws at !!;
            // value may be null.
            override fun createFromParcel(source: Parcel) =
                SubmitAnswerResponse(source.readString()!!, source.readString()!!, source.readString())

            override fun newArray(size: Int) = arrayOfNulls<SubmitAnswerResponse>(size)
        }
    }
}
