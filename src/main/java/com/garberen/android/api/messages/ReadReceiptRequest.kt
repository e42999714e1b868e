package com.garberen.android.api.messages

import com.garberen.android.api.ApiRequest
import org.json.JSONObject

/** Marks one thread read. */
class ReadReceiptRequest(
    threadId: String,
    handler: ApiRequest.RequestCallback
) : ApiRequest("message_threads/$threadId/mark_read", HttpMethod.POST, handler) {

    companion object {
        /** On failure nothing happens: the thread stays unread on the server. */
        fun markRead(threadId: String, onSuccess: () -> Unit) {
            ReadReceiptRequest(threadId, object : ApiRequest.OnErrorCallback {
                override fun onSuccess(jsonResult: JSONObject) {
                    onSuccess()
                }
            }).execute()
        }
    }
}
