package com.garberen.android.network.maintenance;

import com.garberen.android.api.ApiRequest;
import com.garberen.android.model.MaintenanceRequest;

/**
 * Declines to review a completed maintenance request, so that it is no longer offered for review:
 * DELETE maintenance_requests/{id}/review.
 */
public final class ReviewDeleteRequest extends ApiRequest {
    public ReviewDeleteRequest(MaintenanceRequest maintenanceRequest, RequestCallback handler) {
        super("maintenance_requests/" + maintenanceRequest.getId() + "/review", HttpMethod.DELETE, handler);
    }
}
