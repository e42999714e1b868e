/*
 * Declares Retrofit calls for a move-in report: loading it, saving, completing, skipping or
 * duplicating a room, adding or removing an item attachment, and finalizing. All calls but
 * finalize return MoveInReportResponse, whose report is nullable. The nested data classes map
 * Kotlin fields to the snake_case JSON keys through SerializedName.
 */
package com.garberen.android.api.moveinreport

import com.google.gson.annotations.SerializedName
import com.garberen.android.api.ApiClient
import com.garberen.android.api.ApiResponse
import com.garberen.android.model.MoveInReport
import okhttp3.RequestBody
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path

interface MoveInReportApi {

    @GET("move_in_reports/{id}")
    fun getMoveInReport(@Path("id") reportId: String): Call<MoveInReportResponse>

    @DELETE("move_in_report_items/{moveInReportItemId}/remove_attachment/{attachment_id}")
    fun removeAttachment(
        @Path("moveInReportItemId") moveInReportItemId: String,
        @Path("attachment_id") attachmentId: String
    ): Call<MoveInReportResponse>

    @POST("move_in_report_rooms/{id}/complete")
    fun completeRoom(
        @Path("id") roomId: String,
        @Body completedRoom: CompletedMoveInReportRoom
    ): Call<MoveInReportResponse>

    @POST("move_in_report_rooms/{id}/save")
    fun saveRoom(
        @Path("id") roomId: String,
        @Body completedRoom: CompletedMoveInReportRoom
    ): Call<MoveInReportResponse>

    /**
     * Skipping sends no body; only the room id identifies what to skip.
     */
    @POST("move_in_report_rooms/{id}/skip")
    fun skipRoom(
        @Path("id") roomId: String): Call<MoveInReportResponse>

    @POST("move_in_report_rooms/{id}/duplicate")
    fun duplicateRoom(
        @Path("id") roomId: String,
        @Body completedRoom: CompletedMoveInReportRoom
    ): Call<MoveInReportResponse>

    /**
     * The body is a raw RequestBody, so the caller sets its media type and content.
     */
    @POST("move_in_report_items/{moveInReportItemId}/add_attachment/{attachment_id}")
    fun addAttachment(
        @Path("moveInReportItemId") moveInReportItemId: String,
        @Path("attachment_id") attachmentId: String,
        @Body body: RequestBody
    ): Call<MoveInReportResponse>

    @POST("move_in_reports/{moveInReportId}/finalize")
    fun finalizeReport(
        @Path("moveInReportId") moveInReportId: String,
        @Body body: RequestBody
    ): Call<ApiResponse>

    companion object Factory {

        fun create(): MoveInReportApi {
            return ApiClient.getRetrofit().create(MoveInReportApi::class.java)
        }

    }

    data class MoveInReportResponse(
        @SerializedName("success")
        val success: Boolean,
        @SerializedName("move_in_report")
        val moveInReport: MoveInReport?
    )

    /**
     * This is the shared body for complete, save and duplicate, and it lists each item's issue
     * state.
     */
    data class CompletedMoveInReportRoom(
        @SerializedName("move_in_report_items")
        val moveInReportItems: List<CompletedMoveInReportRoomItem>
    )

    /**
     * issueText may be null, so hasIssue records separately whether an issue exists.
     */
    data class CompletedMoveInReportRoomItem(
        @SerializedName("id")
        val id: String,
        @SerializedName("issue_text")
        val issueText: String?,
        @SerializedName("has_issue")
        val hasIssue: Boolean
    )

}
