/*
 * Loads one page of message threads for a community post, ten per page, and turns the JSON reply
 * into MessageThread objects. The constructor fixes the path and query parameters. The companion
 * load wraps the caller's success and failure lambdas in an OnErrorCallback, then sets the refresh
 * flag and executes the request.
 */
package com.garberen.android.api.messages

import com.garberen.android.api.ApiRequest
import com.garberen.android.model.MessageThread
import org.json.JSONObject

class CommunityPostMessageThreadsRequest(
    handler: ApiRequest.OnErrorCallback,
    page: Int,
    communityPostConversationThreadId: String
) : ApiRequest(
    "community_posts/${communityPostConversationThreadId}/message_threads", ApiRequest.HttpMethod.GET, handler
) {

    /**
     * Query values sent with every page are shallow as the string true, the requested page, and a
     * fixed page size of 10.
     */
    init {
        this.params.put("shallow", "true")
        this.params.put("page", page)
        this.params.put("per_page", 10)
    }

    companion object {

        fun load(
            page: Int,
            refresh: Boolean,
            communityPostConversationThreadId: String,
            success: (threads: List<MessageThread>, hasMorePages: Boolean, unreadCount: Int) -> Unit,
            failure: (
                code: Int?,
                message: String?,
                request: ApiRequest,
                response: JSONObject?
            ) -> Unit
        ) {
            CommunityPostMessageThreadsRequest(
                object : ApiRequest.OnErrorCallback {

                    override fun onError(
                        code: Int?,
                        message: String?,
                        request: ApiRequest,
                        response: JSONObject?
                    ) {
                        failure(code, message, request, response)
                    }

                    override fun onSuccess(jsonResult: JSONObject) {
                        // getJSONArray throws JSONException if message_threads is absent, so such
                        // a reply never reaches success.
                        val threadsData = jsonResult.getJSONArray("message_threads")
                        val threads = (0 until threadsData.length()).map {
                            MessageThread(threadsData.getJSONObject(it))
                        }.toList()
                        // A missing is_last_page counts as not last, so the caller is told more
                        // pages exist; for example, is_last_page true yields hasMorePages false.
                        val isLastPage = if (jsonResult.has("is_last_page")) {
                            jsonResult.get("is_last_page") as Boolean
                        } else {
                            false
                        }
                        // A missing unread_count falls back to 0.
                        val unreadCount = if (jsonResult.has("unread_count")) {
                            jsonResult.get("unread_count") as Int
                        } else {
                            0
                        }
                        success(threads, !isLastPage, unreadCount)
                    }

                }, page, communityPostConversationThreadId
            ).apply {
                this.setRefresh(refresh)
                this.execute()
            }
        }

    }

}
