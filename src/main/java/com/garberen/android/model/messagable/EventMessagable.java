/*
 * Carries an event as received inside a message, with nine fields set through their SerializedName
 * keys, and exposes most of them through getters. The messagable id and type serve the Messagable
 * interface. equals, hashCode and toString span all nine fields, including createdAt and
 * featuredDisplay, which have no getter.
 */
package com.garberen.android.model.messagable;

import androidx.annotation.Nullable;

import com.google.gson.annotations.SerializedName;

import java.util.Date;

import kotlin.jvm.internal.Intrinsics;

public final class EventMessagable implements Messagable {

    @SerializedName("id")
    @Nullable
    private String messagableId;

    @SerializedName("messagable_type")
    @Nullable
    private String messagableType;

    /**
     * Unlike the string timestamps of MaintenanceRequestMessagable, this is a Date, so filling it
     * needs a deserializer that can turn the created_at text into a Date.
     */
    @SerializedName("created_at")
    @Nullable
    private Date createdAt;

    @SerializedName("event_calendar_id")
    @Nullable
    private String eventCalendarId;

    @SerializedName("name")
    @Nullable
    private String name;

    @SerializedName("featured_display")
    @Nullable
    private String featuredDisplay;

    @SerializedName("time_display")
    @Nullable
    private String timeDisplay;

    @SerializedName("description")
    @Nullable
    private String description;

    @SerializedName("image_url")
    @Nullable
    private String imageUrl;

    @Nullable
    public final String getDescription() {
        return this.description;
    }

    @Nullable
    public final String getEventCalendarId() {
        return this.eventCalendarId;
    }

    @Nullable
    public final String getImageUrl() {
        return this.imageUrl;
    }

    @Nullable
    public final String getName() {
        return this.name;
    }

    @Nullable
    public final String getTimeDisplay() {
        return this.timeDisplay;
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
        // Folds the fields in declaration order: multiply by 31, add the next hash, with null as
        // 0. The last field is added without a further multiply. createdAt contributes Date's
        // hash, which depends only on its millisecond value.
        String id = this.getMessagableId();
        int result = (id != null ? id.hashCode() : 0) * 31;
        id = this.getMessagableType();
        result = (result + (id != null ? id.hashCode() : 0)) * 31;
        Date date = this.createdAt;
        result = (result + (date != null ? date.hashCode() : 0)) * 31;
        String field = this.eventCalendarId;
        result = (result + (field != null ? field.hashCode() : 0)) * 31;
        field = this.name;
        result = (result + (field != null ? field.hashCode() : 0)) * 31;
        field = this.featuredDisplay;
        result = (result + (field != null ? field.hashCode() : 0)) * 31;
        field = this.timeDisplay;
        result = (result + (field != null ? field.hashCode() : 0)) * 31;
        field = this.description;
        result = (result + (field != null ? field.hashCode() : 0)) * 31;
        field = this.imageUrl;
        return result + (field != null ? field.hashCode() : 0);
    }

    @Override
    @Nullable
    public String toString() {
        return "EventMessagable(messagableId=" + this.getMessagableId() + ", messagableType=" + this.getMessagableType() + ", createdAt=" + this.createdAt + ", eventCalendarId=" + this.eventCalendarId + ", name=" + this.name + ", featuredDisplay=" + this.featuredDisplay + ", timeDisplay=" + this.timeDisplay + ", description=" + this.description + ", imageUrl=" + this.imageUrl + ")";
    }

    @Override
    public boolean equals(@Nullable Object other) {
        // Uses the same fields as hashCode. The same reference is equal at once; otherwise every
        // field must match, two nulls count as equal, and dates compare by instant.
        if (this != other) {
            if (other instanceof EventMessagable) {
                EventMessagable that = (EventMessagable) other;
                if (Intrinsics.areEqual(this.getMessagableId(), that.getMessagableId()) && Intrinsics.areEqual(this.getMessagableType(), that.getMessagableType()) && Intrinsics.areEqual(this.createdAt, that.createdAt) && Intrinsics.areEqual(this.eventCalendarId, that.eventCalendarId) && Intrinsics.areEqual(this.name, that.name) && Intrinsics.areEqual(this.featuredDisplay, that.featuredDisplay) && Intrinsics.areEqual(this.timeDisplay, that.timeDisplay) && Intrinsics.areEqual(this.description, that.description) && Intrinsics.areEqual(this.imageUrl, that.imageUrl)) {
                    return true;
                }
            }

            return false;
        } else {
            return true;
        }
    }
}
