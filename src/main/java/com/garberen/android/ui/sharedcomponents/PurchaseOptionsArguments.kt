package com.garberen.android.ui.sharedcomponents

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.StringRes
import com.garberen.android.model.GuestOption
import com.garberen.android.model.PurchaseOption

/**
 * What PurchaseOptionsFragment shows: the options to pick from, the screen's name, the price line's
 * format (a string resource taking the purchase type and the price), up to three lines describing
 * the purchase for the payment sheet, and the sheet's button text resource.
 */
data class PurchaseOptionsArguments(
    val purchaseOptions: List<PurchaseOption>,
    val priceHeader: String,
    @StringRes val priceHeaderRid: Int,
    val purchaseDescription: String?,
    val instructorName: String?,
    val guestOptions: List<GuestOption>?,
    val guestAdditionalText: String?,
    @StringRes val buttonRid: Int,
    /** The card on file that pays, when the caller knows one. */
    val paymentMethod: String? = null
) : Parcelable {

    val screenName: String get() = priceHeader
    val purchaseType: Int get() = priceHeaderRid
    val infoLine1: String? get() = purchaseDescription
    val infoLine2: String? get() = instructorName
    val infoLine3: String? get() = guestAdditionalText
    val completeAction: Int get() = buttonRid

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeTypedList(purchaseOptions)
        parcel.writeString(priceHeader)
        parcel.writeInt(priceHeaderRid)
        parcel.writeString(purchaseDescription)
        parcel.writeString(instructorName)
        parcel.writeInt(if (guestOptions == null) 0 else 1)
        guestOptions?.let { parcel.writeTypedList(it) }
        parcel.writeString(guestAdditionalText)
        parcel.writeInt(buttonRid)
        parcel.writeString(paymentMethod)
    }

    override fun describeContents() = 0

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<PurchaseOptionsArguments> {
            override fun createFromParcel(parcel: Parcel) = PurchaseOptionsArguments(
                parcel.createTypedArrayList(PurchaseOption.CREATOR)!!,
                parcel.readString()!!,
                parcel.readInt(),
                parcel.readString(),
                parcel.readString(),
                if (parcel.readInt() == 0) null else parcel.createTypedArrayList(GuestOption.CREATOR),
                parcel.readString(),
                parcel.readInt(),
                parcel.readString()
            )

            override fun newArray(size: Int) = arrayOfNulls<PurchaseOptionsArguments>(size)
        }
    }
}
