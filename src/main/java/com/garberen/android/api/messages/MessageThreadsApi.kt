/*
 * Declares bulk message thread actions for Retrofit: marking all read and archiving all take a
 * MessageIdsParams body, and creating a thread to management takes NewMessageParams; create builds
 * the implementation from ApiClient.
 */
package com.garberen.android.api.messages

import com.garberen.android.api.ApiClient
import com.garberen.android.api.ApiResponse
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.POST

/**
 * Retrofit interface for message threads API calls
 */
interface MessageThreadsApi {

    /**
     * Each call returns an unstarted Call that the caller must execute or enqueue.
     */
    @POST("message_threads/mark_read_all")
    fun markAllRead(@Body messageIdsParams: MessageIdsParams): Call<ApiResponse>

    @POST("message_threads/create_to_management")
    fun createToManagement(@Body newMessageParams: NewMessageParams): Call<ApiResponse>

    @POST("message_threads/archive_all")
    fun archiveAll(@Body messageIdsParams: MessageIdsParams): Call<ApiResponse>

    companion object Factory {

        fun create(): MessageThreadsApi {
            return ApiClient.getRetrofit().create(
                MessageThreadsApi::class.java)
        }

    }

}
