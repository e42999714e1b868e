/*
 * Holds the survey that a message thread is about. Gson fills its four nullable fields from the
 * JSON keys named in their annotations, and nothing in the class assigns them. The getters hand
 * the values back unchanged; two of them meet the Messagable contract.
 */
package com.garberen.android.model.messagable;

import androidx.annotation.Nullable;

import com.google.gson.annotations.SerializedName;

/**
 * A survey that a message thread is about. Filled by Gson from the thread's messagable JSON.
 */
public final class SurveyMessagable implements Messagable {

    /**
     * When the "id" key is absent, Gson leaves this field at null, so getMessagableId can return
     * null.
     */
    @SerializedName("id")
    @Nullable
    private String messagableId;

    @SerializedName("messagable_type")
    @Nullable
    private String messagableType;

    @SerializedName("name")
    @Nullable
    private String name;

    @SerializedName("description")
    @Nullable
    private String description;

    @Nullable
    public final String getName() {
        return this.name;
    }

    @Nullable
    public final String getDescription() {
        return this.description;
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
}
