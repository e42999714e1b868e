package com.garberen.android.network.requests

import com.garberen.android.api.ApiRequest

/** Deletes one of the resident's own bulletin posts. */
class DeleteCommunityPostRequest(
    communityPostId: String,
    handler: ApiRequest.RequestCallback
) : ApiRequest("community_posts/$communityPostId", HttpMethod.DELETE, handler)
