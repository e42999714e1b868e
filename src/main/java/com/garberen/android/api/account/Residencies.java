package com.garberen.android.api.account;

import com.google.gson.annotations.SerializedName;

import kotlin.jvm.internal.Intrinsics;

/**
 * Filled by Gson through reflection on the private fields; no setters exist, and any key missing
 * from the JSON leaves its field null.
 */
public final class Residencies {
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

    /**
     * Two instances are equal when all seven fields match, with null equal to null.
     */
    @Override
    public boolean equals(Object other) {
        if (this != other) {
            if (other instanceof Residencies) {
                Residencies residencies = (Residencies) other;
                if (Intrinsics.areEqual((Object) this.id, (Object) residencies.id) && Intrinsics.areEqual((Object) this.buildingName, (Object) residencies.buildingName) && Intrinsics.areEqual((Object) this.buildingId, (Object) residencies.buildingId) && Intrinsics.areEqual((Object) this.residencyStatus, (Object) residencies.residencyStatus) && Intrinsics.areEqual((Object) this.unitNumber, (Object) residencies.unitNumber) && Intrinsics.areEqual((Object) this.accountId, (Object) residencies.accountId) && Intrinsics.areEqual((Object) this.accountName, (Object) residencies.accountName)) {
                    return true;
                }
            }
            return false;
        }
        return true;
    }

    /**
     * Folds the seven fields in declaration order, multiplying by 31 after each one but the last;
     * a null field counts as 0. All null gives 0; only accountName "a" gives 97. Overflow wraps,
     * which is harmless since it only has to agree with equals.
     */
    @Override
    public int hashCode() {
        int i = 0;
        String str = this.id;
        int result = (str != null ? str.hashCode() : 0) * 31;
        String str2 = this.buildingName;
        int result2 = (result + (str2 != null ? str2.hashCode() : 0)) * 31;
        String str3 = this.buildingId;
        int result3 = (result2 + (str3 != null ? str3.hashCode() : 0)) * 31;
        String str4 = this.residencyStatus;
        int result4 = (result3 + (str4 != null ? str4.hashCode() : 0)) * 31;
        String str5 = this.unitNumber;
        int result5 = (result4 + (str5 != null ? str5.hashCode() : 0)) * 31;
        String str6 = this.accountId;
        int result6 = (result5 + (str6 != null ? str6.hashCode() : 0)) * 31;
        String str7 = this.accountName;
        if (str7 != null) {
            i = str7.hashCode();
        }
        return result6 + i;
    }

    @Override
    public String toString() {
        // Lists every field, including null ones.
        return "Residencies(id=" + this.id + ", buildingName=" + this.buildingName + ", buildingId=" + this.buildingId + ", residencyStatus=" + this.residencyStatus + ", unitNumber=" + this.unitNumber + ", accountId=" + this.accountId + ", accountName=" + this.accountName + ")";
    }
}
