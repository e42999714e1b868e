/*
 * Carries a maintenance request as a message payload, with its dates kept as formatted strings
 * rather than calendars. It can be read from JSON through the SerializedName keys, or built from a
 * MaintenanceRequest by Companion.fromMaintenanceRequest, which formats the dates with
 * Util.formatDate and fixes the type string. All fields are final and set once in the constructor.
 * equals, hashCode and toString cover all eleven fields.
 */
package com.garberen.android.model.messagable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.gson.annotations.SerializedName;
import com.garberen.android.model.MaintenanceRequest;
import com.garberen.android.util.Util;

import java.util.Calendar;

import kotlin.jvm.internal.Intrinsics;

public final class MaintenanceRequestMessagable implements Messagable {
    @SerializedName("id")
    @NonNull
    private final String messagableId;

    @SerializedName("messagable_type")
    @NonNull
    private final String messagableType;

    /**
     * These are strings, not calendars. fromMaintenanceRequest produces them with Util.formatDate,
     * and openedAt and closedAt stay null when the request has no such date.
     */
    @SerializedName("created_at")
    @NonNull
    private final String createdAt;

    @SerializedName("opened_at")
    @Nullable
    private final String openedAt;

    @SerializedName("closed_at")
    @Nullable
    private final String closedAt;

    @SerializedName("status")
    @NonNull
    private final String status;

    @SerializedName("summary")
    @NonNull
    private final String summary;

    @SerializedName("schedule_info")
    @Nullable
    private final String scheduleInfo;

    @SerializedName("resident_required")
    private final boolean residentRequired;

    @SerializedName("category")
    @Nullable
    private final String category;

    @SerializedName("photo_url")
    @Nullable
    private final String photoUrl;

    @Nullable
    public final String getCategory() {
        return this.category;
    }

    @Nullable
    public final String getPhotoUrl() {
        return this.photoUrl;
    }

    public final boolean isResidentRequired() {
        return this.residentRequired;
    }

    @Nullable
    public final String getScheduleInfo() {
        return this.scheduleInfo;
    }

    @NonNull
    public final String getStatus() {
        return this.status;
    }

    @NonNull
    public final String getSummary() {
        return this.summary;
    }

    @Override
    @NonNull
    public String getMessagableId() {
        return this.messagableId;
    }

    @Override
    @NonNull
    public String getMessagableType() {
        return this.messagableType;
    }

    /**
     * Arguments are stored as given. NonNull is not checked here, so a null passed in stays null,
     * and hashCode and equals tolerate it.
     */
    public MaintenanceRequestMessagable(@NonNull String messagableId, @NonNull String messagableType, @NonNull String createdAt, @Nullable String openedAt, @Nullable String closedAt, @NonNull String status, @NonNull String summary, @Nullable String scheduleInfo, boolean residentRequired, @Nullable String category, @Nullable String photoUrl) {
        super();
        this.messagableId = messagableId;
        this.messagableType = messagableType;
        this.createdAt = createdAt;
        this.openedAt = openedAt;
        this.closedAt = closedAt;
        this.status = status;
        this.summary = summary;
        this.scheduleInfo = scheduleInfo;
        this.residentRequired = residentRequired;
        this.category = category;
        this.photoUrl = photoUrl;
    }

    @Override
    public int hashCode() {
        // Null counts as 0 and residentRequired as 1 or 0. Unlike DealMessagable, the boolean sits
        // in the middle of the fold, so it is multiplied by 31 like the strings. Only photoUrl,
        // the last field, is added without a further multiply.
        String field = this.getMessagableId();
        int result = (field != null ? field.hashCode() : 0) * 31;
        field = this.getMessagableType();
        result = (result + (field != null ? field.hashCode() : 0)) * 31;
        field = this.createdAt;
        result = (result + (field != null ? field.hashCode() : 0)) * 31;
        field = this.openedAt;
        result = (result + (field != null ? field.hashCode() : 0)) * 31;
        field = this.closedAt;
        result = (result + (field != null ? field.hashCode() : 0)) * 31;
        field = this.status;
        result = (result + (field != null ? field.hashCode() : 0)) * 31;
        field = this.summary;
        result = (result + (field != null ? field.hashCode() : 0)) * 31;
        field = this.scheduleInfo;
        result = (result + (field != null ? field.hashCode() : 0)) * 31;
        result = (result + (this.residentRequired ? 1 : 0)) * 31;
        field = this.category;
        result = (result + (field != null ? field.hashCode() : 0)) * 31;
        field = this.photoUrl;
        return result + (field != null ? field.hashCode() : 0);
    }

    @Override
    @Nullable
    public String toString() {
        return "MaintenanceRequestMessagable(messagableId=" + this.getMessagableId() + ", messagableType=" + this.getMessagableType() + ", createdAt=" + createdAt + ", openedAt=" + openedAt + ", closedAt=" + closedAt + ", status=" + status + ", summary=" + summary + ", scheduleInfo=" + scheduleInfo + ", residentRequired=" + residentRequired + ", category=" + category + ", photoUrl=" + photoUrl + ")";
    }

    @Override
    public boolean equals(@Nullable Object other) {
        // Uses the same fields as hashCode. The same reference is equal at once; otherwise every
        // field must match, with two nulls counting as equal.
        if (this != other) {
            if (other instanceof MaintenanceRequestMessagable) {
                MaintenanceRequestMessagable that = (MaintenanceRequestMessagable) other;
                if (Intrinsics.areEqual(this.getMessagableId(), that.getMessagableId()) && Intrinsics.areEqual(this.getMessagableType(), that.getMessagableType()) && Intrinsics.areEqual(this.createdAt, that.createdAt) && Intrinsics.areEqual(this.openedAt, that.openedAt) && Intrinsics.areEqual(this.closedAt, that.closedAt) && Intrinsics.areEqual(this.status, that.status) && Intrinsics.areEqual(this.summary, that.summary) && Intrinsics.areEqual(this.scheduleInfo, that.scheduleInfo) && this.residentRequired == that.residentRequired && Intrinsics.areEqual(this.category, that.category) && Intrinsics.areEqual(this.photoUrl, that.photoUrl)) {
                    return true;
                }
            }

            return false;
        } else {
            return true;
        }
    }

    /**
     * This is the single instance through which callers reach fromMaintenanceRequest; the private
     * constructor allows no other.
     */
    public static final MaintenanceRequestMessagable.Companion Companion = new MaintenanceRequestMessagable.Companion();

    public static final class Companion {
        @NonNull
        public final Messagable fromMaintenanceRequest(@NonNull MaintenanceRequest maintenanceRequest) {
            String messagableId = maintenanceRequest.getId();
            if (messagableId == null) {
                String message = "Attempting to create a MaintenanceRequestMessagable from an invalid MaintenanceRequest".toString();
                throw new IllegalArgumentException(message);
            } else {
                // createdAt is always formatted, while openedAt and closedAt are formatted only
                // when present. For example, a request that is opened but not closed gives a
                // non-null openedAt and a null closedAt.
                String createdAt = Util.formatDate(maintenanceRequest.getCreatedAt());
                Calendar calendar = maintenanceRequest.getOpenedAt();
                String openedAt = calendar != null ? Util.formatDate(calendar) : null;
                calendar = maintenanceRequest.getClosedAt();
                String closedAt = calendar != null ? Util.formatDate(calendar) : null;
                String status = maintenanceRequest.getStatus();
                String summary = maintenanceRequest.getSummary();
                String scheduleInfo = maintenanceRequest.getScheduleInfo();
                boolean residentRequired = maintenanceRequest.isResidentRequired();
                String category = maintenanceRequest.getCategory();
                String photoUrl = maintenanceRequest.getPhotoUrl();
                // The type string is the fixed literal MaintenanceRequest, and the arguments
                // follow the constructor's order. status and summary are adjacent strings, so
                // swapping them would compile unnoticed.
                return new MaintenanceRequestMessagable(messagableId, "MaintenanceRequest", createdAt, openedAt, closedAt, status, summary, scheduleInfo, residentRequired, category, photoUrl);
            }
        }

        private Companion() {
        }
    }
}
