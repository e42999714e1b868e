package com.garberen.android.api.messages

import com.garberen.android.api.ApiRequest
import com.garberen.android.model.MessageThread

/** A reply in an existing thread; answers {message}, the message as stored. */
class MessageReplyRequest(
    messageThread: MessageThread,
    body: String,
    handler: ApiRequest.RequestCallback
) : ApiRequest("message_threads/${messageThread.id}/reply", HttpMethod.POST, handler) {
    init {
        params.put("body", body)
    }
}
