/*
 * Holds one guest choice's id and label and lets it cross screens as a Parcelable. writeToParcel
 * writes id then label, and CREATOR reads them back in that order.
 */
package com.garberen.android.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

/**
 * One choice of how many guests come along to an event ("Just me", "Me + 1 guest" …).
 */
data class GuestOption(
    @SerializedName("id") val id: String,
    @SerializedName("label") val label: String
) : Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(id)
        parcel.writeString(label)
    }

    override fun describeContents() = 0

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<GuestOption> {
            // Both reads use !! since both properties are non-null, and writeToParcel always
            // writes two strings.
            override fun createFromParcel(parcel: Parcel) = GuestOption(parcel.readString()!!, parcel.readString()!!)

            override fun newArray(size: Int) = arrayOfNulls<GuestOption>(size)
        }
    }
}
