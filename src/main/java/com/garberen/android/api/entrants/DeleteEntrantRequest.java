package com.garberen.android.api.entrants;

import com.garberen.android.api.ApiRequest;

/**
 * Removes one of the resident's entrants (an invited guest or an authorized entrant):
 * DELETE entrants/{id}. The handler hears the outcome; the caller removes the row on success.
 */
public final class DeleteEntrantRequest extends ApiRequest {
    public DeleteEntrantRequest(String entrantId, RequestCallback handler) {
        super("entrants/" + entrantId, HttpMethod.DELETE, handler);
    }
}
