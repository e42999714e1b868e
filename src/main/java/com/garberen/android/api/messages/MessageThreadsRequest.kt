/*
 * Fetches one page of message threads from message_threads.json, ten per page, and parses the
 * reply the same way as the community post request. fetch wraps the caller's lambdas in an
 * OnErrorCallback, sets the refresh flag, then executes the request.
 */
package com.garberen.android.api.messages

import com.garberen.android.api.ApiRequest
import com.garberen.android.model.MessageThread
import org.json.JSONObject

class MessageThreadsRequest(
    handler: ApiRequest.OnErrorCallback, page: Int
): ApiRequest(
    "message_threads.json", ApiRequest.HttpMethod.GET, handler) {

    init {
        // Sends shallow, the page number and a page size of 10 as request params.
        this.params.put("shallow", "true")
        this.params.put("page", page)
        this.params.put("per_page", 10)
    }

    companion object {

        fun fetch(
            page: Int,
            forceRefresh: Boolean,
            onSuccess: (threads: List<MessageThread>, hasMorePages: Boolean, unreadCount: Int) -> Unit,
            onError: (code: Int?, message: String?, request: ApiRequest, response: JSONObject?) -> Unit) {
            MessageThreadsRequest(
                object : OnErrorCallback {

                    override fun onError(code: Int?, message: String?, request: ApiRequest, response: JSONObject?) {
                        onError(code, message, request, response)
                    }

                    override fun onSuccess(jsonResult: JSONObject) {
                        val threadsData = jsonResult.getJSONArray("message_threads")
                        val threads = (0 until threadsData.length()).map { MessageThread(threadsData.getJSONObject(it)) }.toList()
                        // An absent is_last_page or unread_count defaults to false and 0, so a
                        // reply carrying only message_threads reports more pages and no unread
                        // threads.
                        val isLastPage = if (jsonResult.has("is_last_page")) { jsonResult["is_last_page"] as Boolean } else { false }
                        val unreadCount = if (jsonResult.has("unread_count")) { jsonResult["unread_count"] as Int } else { 0 }
                        onSuccess(threads, !isLastPage, unreadCount)
                    }

                }, page).apply {
                this.setRefresh(forceRefresh)
                this.execute()
            }
        }

    }

}
