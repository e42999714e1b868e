/*
 * Packs a new thread's subject, first message and optional messagable id and type into
 * NewMessageParams for the given service's createToManagement call.
 */
package com.garberen.android.api.messages

import com.garberen.android.api.ApiResponse
import retrofit2.Call

/** Starting conversations with management. */
object MessageApi {
    fun createMessageThread(
        service: MessageThreadsApi,
        subject: String,
        body: String,
        messagableId: String?,
        messagableType: String?
    ): Call<ApiResponse> = service.createToManagement(NewMessageParams(subject, body, messagableId, messagableType))
}
