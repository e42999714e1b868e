package com.garberen.android.api.maintenance

import com.garberen.android.api.ApiRequest

/**
 * The first message of a conversation with management about a maintenance request; answers
 * {message_thread}, the thread it started.
 */
class MaintenanceRequestReply(
    maintenanceRequestId: String,
    body: String,
    handler: ApiRequest.RequestCallback
) : ApiRequest("maintenance_requests/$maintenanceRequestId/reply", HttpMethod.POST, handler) {
    init {
        params.put("body", body)
    }
}
