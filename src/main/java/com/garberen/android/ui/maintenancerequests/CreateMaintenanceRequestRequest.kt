package com.garberen.android.ui.maintenancerequests

import com.garberen.android.api.ApiRequest

/**
 * A new maintenance request: what needs fixing and whether the resident must be home for it;
 * POST maintenance_requests answers {maintenance_request}.
 */
class CreateMaintenanceRequestRequest(
    summary: String,
    residentRequired: Boolean,
    handler: ApiRequest.RequestCallback
) : ApiRequest("maintenance_requests", HttpMethod.POST, handler) {
    init {
        params.put("summary", summary)
        params.put("resident_required", residentRequired)
    }
}
