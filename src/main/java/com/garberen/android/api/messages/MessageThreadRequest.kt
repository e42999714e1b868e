package com.garberen.android.api.messages

import com.garberen.android.api.ApiRequest

/** One thread with its messages and messagable; answers {message_thread}. Never cached. */
class MessageThreadRequest(
    threadId: String,
    handler: ApiRequest.RequestCallback
) : ApiRequest("message_threads/$threadId.json", HttpMethod.GET, 0L, handler)
