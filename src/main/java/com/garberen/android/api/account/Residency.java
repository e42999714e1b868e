/*
 * Read-only residency record that Gson fills by reflection from fields such as "building_id" and
 * "residency_status". The class declares no setters and no constructor. Equality, hash and text
 * form each cover all seven fields, so two instances are equal exactly when every field matches,
 * with null matching null.
 */
package com.garberen.android.api.account;

import com.google.gson.annotations.SerializedName;

import kotlin.jvm.internal.Intrinsics;

public final class Residency {
    @SerializedName("id")
    private String id;
    @SerializedName("building_name")
    private String buildingName;
    @SerializedName("building_id")
    private String buildingId;
    @SerializedName("residency_status")
    private String residencyStatus;
    @SerializedName("unit_number")
    private String unitNumber;
    @SerializedName("account_id")
    private String accountId;
    @SerializedName("account_name")
    private String accountName;

    public final String getAccountId() {
        return this.accountId;
    }

    public final String getAccountName() {
        return this.accountName;
    }

    public final String getBuildingId() {
        return this.buildingId;
    }

    public final String getBuildingName() {
        return this.buildingName;
    }

    public final String getId() {
        return this.id;
    }

    public final String getResidencyStatus() {
        return this.residencyStatus;
    }

    public final String getUnitNumber() {
        return this.unitNumber;
    }

    @Override
    public boolean equals(Object other) {
        // An identical reference returns true straight away. A null or non-Residency argument
        // falls through to false. Intrinsics.areEqual treats two nulls as equal and otherwise
        // calls equals on the first value.
        if (this != other) {
            if (other instanceof Residency) {
                Residency residency = (Residency) other;
                if (Intrinsics.areEqual(this.id, residency.id) && Intrinsics.areEqual(this.buildingName, residency.buildingName) && Intrinsics.areEqual(this.buildingId, residency.buildingId) && Intrinsics.areEqual(this.residencyStatus, residency.residencyStatus) && Intrinsics.areEqual(this.unitNumber, residency.unitNumber) && Intrinsics.areEqual(this.accountId, residency.accountId) && Intrinsics.areEqual(this.accountName, residency.accountName)) {
                    return true;
                }
            }
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        // Each field's hash (0 for null) is added and the running total is multiplied by 31,
        // except after the last field. For example, if only id is non-null, the result is
        // id.hashCode() * 31^6, and int overflow wraps silently.
        int result = (this.id != null ? this.id.hashCode() : 0) * 31;
        result = (result + (this.buildingName != null ? this.buildingName.hashCode() : 0)) * 31;
        result = (result + (this.buildingId != null ? this.buildingId.hashCode() : 0)) * 31;
        result = (result + (this.residencyStatus != null ? this.residencyStatus.hashCode() : 0)) * 31;
        result = (result + (this.unitNumber != null ? this.unitNumber.hashCode() : 0)) * 31;
        result = (result + (this.accountId != null ? this.accountId.hashCode() : 0)) * 31;
        return result + (this.accountName != null ? this.accountName.hashCode() : 0);
    }

    @Override
    public String toString() {
        // Null fields print as the text "null", for example "Residency(id=null, ...)".
        return "Residency(id=" + this.id + ", buildingName=" + this.buildingName + ", buildingId=" + this.buildingId + ", residencyStatus=" + this.residencyStatus + ", unitNumber=" + this.unitNumber + ", accountId=" + this.accountId + ", accountName=" + this.accountName + ")";
    }
}
