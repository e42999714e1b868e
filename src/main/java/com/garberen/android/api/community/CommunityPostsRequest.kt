package com.garberen.android.api.community

import com.garberen.android.api.ApiRequest

/** The building's bulletin board: answers {community_posts, total}. */
class CommunityPostsRequest(
    handler: ApiRequest.RequestCallback
) : ApiRequest("community_posts.json", HttpMethod.GET, handler)
