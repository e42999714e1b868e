package com.garberen.android.api.community

import com.garberen.android.api.ApiRequest
import com.garberen.android.model.messagable.CommunityPost

/**
 * The first message of a conversation about a bulletin post (with its author); answers
 * {message_thread}, the thread it started.
 */
class CommunityPostReplyRequest(
    communityPost: CommunityPost,
    body: String,
    handler: ApiRequest.RequestCallback
) : ApiRequest("community_posts/${communityPost.id}/reply", HttpMethod.POST, handler) {
    init {
        params.put("body", body)
    }
}
