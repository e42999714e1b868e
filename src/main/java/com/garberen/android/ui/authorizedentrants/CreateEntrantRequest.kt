package com.garberen.android.ui.authorizedentrants

import com.garberen.android.api.ApiRequest
import com.garberen.android.model.AuthorizedEntrant
import org.json.JSONObject

/**
 * Adds one of the resident's entrants: POST entrants answers {entrant}. A guest has only a name;
 * an authorized entrant also has a company, the days it may come and an end date (yyyy-MM-dd).
 */
class CreateEntrantRequest private constructor(
    handler: ApiRequest.RequestCallback
) : ApiRequest("entrants", HttpMethod.POST, handler) {

    constructor(visitorName: String, handler: ApiRequest.RequestCallback) : this(handler) {
        params.put("name", visitorName)
        params.put("is_authorized_entrant", false)
    }

    constructor(entrant: AuthorizedEntrant, expiresOn: String?, handler: ApiRequest.RequestCallback) : this(handler) {
        params.put("name", entrant.name)
        params.put("company", entrant.company)
        params.put("entry_dates", entrant.entryDates)
        params.put("expires_at", expiresOn ?: JSONObject.NULL)
        params.put("is_authorized_entrant", true)
    }
}
