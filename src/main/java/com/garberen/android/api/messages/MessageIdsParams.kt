package com.garberen.android.api.messages

import com.garberen.android.api.ApiResponse
import com.google.gson.annotations.SerializedName
import retrofit2.Call

/** The body of the bulk thread actions: the ids of the threads they act on. */
data class MessageIdsParams(
    @SerializedName("message_thread_ids")
    val messageThreadIds: List<String>
)

/** Archives the threads with these ids. */
fun MessageThreadsApi.archiveAll(messageThreadIds: List<String>): Call<ApiResponse> =
    archiveAll(MessageIdsParams(messageThreadIds))

/** Marks the threads with these ids read. */
fun MessageThreadsApi.markAllRead(messageThreadIds: List<String>): Call<ApiResponse> =
    markAllRead(MessageIdsParams(messageThreadIds))
