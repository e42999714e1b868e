/*
 * Posts to message_threads/{id}/archive as soon as archive is called, and passes the request's
 * success and error callbacks on to the caller's two lambdas.
 */
package com.garberen.android.api.messages

import com.garberen.android.api.ApiRequest
import com.garberen.android.model.MessageThread
import org.json.JSONObject

/** Archives one thread: it leaves the inbox. */
object ThreadArchiver {
    fun archive(
        messageThread: MessageThread,
        onSuccess: () -> Unit,
        onError: (code: Int?, message: String?, request: ApiRequest, response: JSONObject?) -> Unit
    ) {
        ApiRequest("message_threads/${messageThread.id}/archive", ApiRequest.HttpMethod.POST, object : ApiRequest.OnErrorCallback {
            override fun onSuccess(jsonResult: JSONObject) {
                onSuccess()
            }

            // All four error details pass through unchanged, including any response body.
            override fun onError(code: Int?, message: String?, request: ApiRequest, response: JSONObject?) {
                onError(code, message, request, response)
            }
        }).execute()
    }
}
