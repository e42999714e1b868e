package com.garberen.android.model.messagable;

import androidx.annotation.NonNull;

import com.garberen.android.model.MaintenanceRequest;

import java.io.Serializable;

/**
 * What a message thread is about (a community post, a document, an event, a maintenance request,
 * a deal, a building tile or a survey). The thread carries it in intents, so it is Serializable.
 */
public interface Messagable extends Serializable {

    String getMessagableId();

    /** The server's messagable_type, e.g. "CommunityPost"; it picks the header card of a thread. */
    String getMessagableType();

    /** The messagable of a new thread about a maintenance request that has none yet. */
    @NonNull
    static Messagable fromMaintenanceRequest(@NonNull MaintenanceRequest maintenanceRequest) {
        return MaintenanceRequestMessagable.Companion.fromMaintenanceRequest(maintenanceRequest);
    }
}
