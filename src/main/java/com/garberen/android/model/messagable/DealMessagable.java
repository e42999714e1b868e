/*
 * Holds a deal as delivered inside a message, with fields set through their SerializedName keys,
 * and turns it into a Deal with toDeal. Unlike the other messagables here, the messagable id comes
 * from messagable_id, while the id key holds the deal's own id. equals, hashCode and toString all
 * span the same eleven fields.
 */
package com.garberen.android.model.messagable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.gson.annotations.SerializedName;
import com.garberen.android.model.Deal;

import kotlin.jvm.internal.Intrinsics;

public final class DealMessagable implements Messagable {

    @SerializedName("messagable_id")
    @Nullable
    private String messagableId;

    @SerializedName("messagable_type")
    @Nullable
    private String messagableType;

    /**
     * This is the deal's own id, passed first to Deal; it is separate from messagableId.
     */
    @SerializedName("id")
    @NonNull
    private String dealId;

    @SerializedName("company")
    @Nullable
    private String company;

    @SerializedName("category")
    @NonNull
    private String category;

    @SerializedName("subtitle")
    @Nullable
    private String subtitle;

    @SerializedName("details")
    @Nullable
    private String details;

    @SerializedName("redemption_type")
    @NonNull
    private String redemptionType;

    @SerializedName("redemption_url")
    @NonNull
    private String redemptionUrl;

    @SerializedName("cover_image_url")
    @Nullable
    private String coverImageUrl;

    @SerializedName("featured")
    private boolean featured;

    @Nullable
    public final String getCategory() {
        return this.category;
    }

    @Nullable
    public final String getCompany() {
        return this.company;
    }

    @Nullable
    public final String getCoverImageUrl() {
        return this.coverImageUrl;
    }

    @Nullable
    public final String getSubtitle() {
        return this.subtitle;
    }

    @Nullable
    public final Deal toDeal() {
        // Argument order must match Deal's constructor. The messagable id and type are not passed
        // on.
        return new Deal(dealId, company, category, subtitle, details, redemptionType, redemptionUrl, coverImageUrl, featured);
    }

    @Override
    @Nullable
    public String getMessagableId() {
        return this.messagableId;
    }

    @Override
    @Nullable
    public String getMessagableType() {
        return this.messagableType;
    }

    @Override
    public int hashCode() {
        // Each step adds a field's hash, with 0 for null, and multiplies by 31. featured is added
        // last, as 1 or 0, with no final multiply. For example, with all strings null and featured
        // true, every step gives 0 and the result is 1.
        String field = this.getMessagableId();
        int result = (field != null ? field.hashCode() : 0) * 31;
        field = this.getMessagableType();
        result = (result + (field != null ? field.hashCode() : 0)) * 31;
        field = this.dealId;
        result = (result + (field != null ? field.hashCode() : 0)) * 31;
        field = this.company;
        result = (result + (field != null ? field.hashCode() : 0)) * 31;
        field = this.category;
        result = (result + (field != null ? field.hashCode() : 0)) * 31;
        field = this.subtitle;
        result = (result + (field != null ? field.hashCode() : 0)) * 31;
        field = this.details;
        result = (result + (field != null ? field.hashCode() : 0)) * 31;
        field = this.redemptionType;
        result = (result + (field != null ? field.hashCode() : 0)) * 31;
        field = this.redemptionUrl;
        result = (result + (field != null ? field.hashCode() : 0)) * 31;
        field = this.coverImageUrl;
        result = (result + (field != null ? field.hashCode() : 0)) * 31;
        result += this.featured ? 1 : 0;
        return result;
    }

    @Override
    @Nullable
    public String toString() {
        // The deal id is printed under the label id, matching its JSON key.
        return "DealMessagable(messagableId=" + this.getMessagableId() + ", messagableType=" + this.getMessagableType() + ", id=" + dealId + ", company=" + company + ", category=" + category + ", subtitle=" + subtitle + ", details=" + details + ", redemptionType=" + redemptionType + ", redemptionUrl=" + redemptionUrl + ", coverImageUrl=" + coverImageUrl + ", featured=" + featured + ")";
    }

    @Override
    public boolean equals(@Nullable Object other) {
        // Uses the same fields as hashCode. The same reference is equal at once; otherwise the
        // other object must be a DealMessagable with every field matching, and two nulls count as
        // equal.
        if (this != other) {
            if (other instanceof DealMessagable) {
                DealMessagable that = (DealMessagable) other;
                if (Intrinsics.areEqual(this.getMessagableId(), that.getMessagableId()) && Intrinsics.areEqual(this.getMessagableType(), that.getMessagableType()) && Intrinsics.areEqual(this.dealId, that.dealId) && Intrinsics.areEqual(this.company, that.company) && Intrinsics.areEqual(this.category, that.category) && Intrinsics.areEqual(this.subtitle, that.subtitle) && Intrinsics.areEqual(this.details, that.details) && Intrinsics.areEqual(this.redemptionType, that.redemptionType) && Intrinsics.areEqual(this.redemptionUrl, that.redemptionUrl) && Intrinsics.areEqual(this.coverImageUrl, that.coverImageUrl) && this.featured == that.featured) {
                    return true;
                }
            }

            return false;
        } else {
            return true;
        }
    }
}
