/*
 * Builds the review POST for one maintenance request. The path is made from the request's id, and
 * the constructor puts the rating and feedback into the inherited params.
 */
package com.garberen.android.network.maintenance;

import com.garberen.android.api.ApiRequest;
import com.garberen.android.model.MaintenanceRequest;

import org.json.JSONException;

/**
 * Sends the resident's review of a completed maintenance request:
 * POST maintenance_requests/{id}/review with {rating, additional_feedback}.
 */
public final class MaintenanceReviewRequest extends ApiRequest {
    public MaintenanceReviewRequest(MaintenanceRequest maintenanceRequest, int rating, String additionalFeedback, RequestCallback handler) {
        super("maintenance_requests/" + maintenanceRequest.getId() + "/review", HttpMethod.POST, handler);
        // The checked JSONException from put is rethrown as an unchecked IllegalArgumentException,
        // so callers need no try block.
        try {
            params.put("rating", rating);
            params.put("additional_feedback", additionalFeedback);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }
}
