/*
 * A deal arrives from JSON through the SerializedName keys, several of which differ from the
 * property names (company → title, redemption_type → type). It travels between screens as a
 * Parcelable. writeToParcel and CREATOR must list the nine properties in the same order, or values
 * land in the wrong fields.
 */
package com.garberen.android.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

/**
 * A market deal of a local business. `type` says how it is redeemed: "web" opens `url`,
 * "instructions" shows the server's redemption page.
 */
data class Deal(
    @SerializedName("id") val id: String,
    @SerializedName("company") val title: String?,
    @SerializedName("category") val category: String,
    @SerializedName("subtitle") val subtitle: String?,
    @SerializedName("details") val details: String?,
    @SerializedName("redemption_type") val type: String,
    @SerializedName("redemption_url") val url: String?,
    @SerializedName("cover_image_url") val imageUrl: String?,
    @SerializedName("featured") val featured: Boolean
) : Parcelable {

    fun title(): String? = title

    fun isFeatured(): Boolean = featured

    fun categoryType(): String = category

    /**
     * Order: id, title, category, subtitle, details, type, url, imageUrl, featured. A new property
     * must be added at the same place here and in createFromParcel.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(id)
        parcel.writeString(title)
        parcel.writeString(category)
        parcel.writeString(subtitle)
        parcel.writeString(details)
        parcel.writeString(type)
        parcel.writeString(url)
        parcel.writeString(imageUrl)
        // Parcel has no boolean here, so featured goes as an int: true writes 1 and false writes
        // 0.
        parcel.writeInt(if (featured) 1 else 0)
    }

    override fun describeContents() = 0

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<Deal> {
            // id, category and type are read with !! because their properties are non-null. Any
            // value other than 1 in the last slot reads back as not featured.
            override fun createFromParcel(parcel: Parcel) = Deal(
                parcel.readString()!!, parcel.readString(), parcel.readString()!!, parcel.readString(),
                parcel.readString(), parcel.readString()!!, parcel.readString(), parcel.readString(),
                parcel.readInt() == 1
            )

            override fun newArray(size: Int) = arrayOfNulls<Deal>(size)
        }
    }
}
