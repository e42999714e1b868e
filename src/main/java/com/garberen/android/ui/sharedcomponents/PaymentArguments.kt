package com.garberen.android.ui.sharedcomponents

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.StringRes

/**
 * What the payment sheet shows: the chosen option's name and price, up to three lines about the
 * purchase, the card that pays, and the complete button's action text (a string resource).
 */
data class PaymentArguments(
    val purchaseOptionName: String,
    val infoLine1: String?,
    val infoLine2: String?,
    val infoLine3: String?,
    val price: String,
    val paymentMethod: String?,
    @StringRes val completeAction: Int
) : Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(purchaseOptionName)
        parcel.writeString(infoLine1)
        parcel.writeString(infoLine2)
        parcel.writeString(infoLine3)
        parcel.writeString(price)
        parcel.writeString(paymentMethod)
        parcel.writeInt(completeAction)
    }

    override fun describeContents() = 0

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<PaymentArguments> {
            override fun createFromParcel(parcel: Parcel) = PaymentArguments(
                parcel.readString()!!, parcel.readString(), parcel.readString(), parcel.readString(),
                parcel.readString()!!, parcel.readString(), parcel.readInt()
            )

            override fun newArray(size: Int) = arrayOfNulls<PaymentArguments>(size)
        }
    }
}
