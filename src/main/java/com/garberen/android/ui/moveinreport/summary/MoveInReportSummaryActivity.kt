/*
 * Lists the rooms of the move-in report held in the Application session and finalizes that report
 * on the server. onResume reloads the report each time the screen comes back, so status changes
 * made on a room screen show up, and it closes the screen when no report is stored. Finalizing
 * posts an empty JSON body for the report id behind a progress dialog that cannot be cancelled. On
 * success it clears the stored report and closes; otherwise it shows a server-error toast.
 */
package com.garberen.android.ui.moveinreport.summary

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.afollestad.materialdialogs.MaterialDialog
import com.garberen.android.Application
import com.garberen.android.api.ApiResponse
import com.garberen.android.api.moveinreport.MoveInReportApi
import com.garberen.android.model.MoveInReport
import com.garberen.android.ui.moveinreport.MoveInReportRoomActivity
import com.garberen.android.util.ApiCallback
import com.garberen.android.util.BaseActivity
import com.garberen.android.util.inflate
import com.garberen.android.util.toast
import com.garberen.thefranklinjohnstongroup.R
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody.Companion.toRequestBody
import retrofit2.Response

/**
 * The end of the move-in report: every room with its state, each opening again for changes, and
 * the button that finalizes the report. The report is the one stored in the session by the home
 * card and the room screens.
 */
class MoveInReportSummaryActivity : BaseActivity() {

    override val screenName = "Move In Report Summary"

    private val api = MoveInReportApi.create()

    /**
     * Built lazily on first use and not cancelable, so the resident has to wait for the finalize
     * call to answer.
     */
    private val progressDialog by lazy {
        MaterialDialog(this).also {
            it.message(R.string.dialog_content_saving)
            it.cancelable(false)
        }
    }

    private val roomsRecycler: RecyclerView by lazy { findViewById<RecyclerView>(R.id.moveInReportSummaryRooms) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_move_in_report_summary)

        findViewById<Toolbar>(R.id.basicToolbar).apply {
            setTitle(R.string.move_in_report_summary_title)
            setNavigationOnClickListener { finish() }
        }
        roomsRecycler.layoutManager = LinearLayoutManager(this)
        findViewById<Button>(R.id.moveInReportSummaryFinalizeButton).setOnClickListener { finalizeReport() }
    }

    override fun onResume() {
        super.onResume()
        // A room edited from here comes back with the session holding the server's new report.
        val report = Application.getInstance().loadMoveInReport()
        // With no stored report, for example after finalizing, there is nothing to show, so the
        // screen closes.
        if (report == null) {
            finish()
            return
        }
        // A new adapter on each resume rebinds every row from the freshly loaded rooms.
        roomsRecycler.adapter = RoomsAdapter(report.rooms)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Dismissing here keeps the dialog from outliving the activity if it is destroyed while
        // the call is still running.
        progressDialog.dismiss()
    }

    private fun finalizeReport() {
        // The report is read again when the button is tapped instead of being kept from onResume;
        // with none stored, the tap does nothing.
        val report = Application.getInstance().loadMoveInReport() ?: return
        progressDialog.show()
        // The first handler gets the response, which may be null. A null or unsuccessful response
        // ends in the same error toast as the second handler, and both handlers dismiss the dialog
        // first.
        api.finalizeReport(report.id, "{}".toRequestBody("application/json".toMediaTypeOrNull())).enqueue(
            ApiCallback({ response: Response<ApiResponse>? ->
                progressDialog.dismiss()
                if (response != null && response.isSuccessful) {
                    Application.getInstance().saveMoveInReport(null)
                    toast(R.string.move_in_report_summary_finalized, Toast.LENGTH_LONG)
                    finish()
                } else {
                    toast(R.string.move_in_report_error_communicating_with_server, Toast.LENGTH_LONG)
                }
            }, {
                progressDialog.dismiss()
                toast(R.string.move_in_report_error_communicating_with_server, Toast.LENGTH_LONG)
            })
        )
    }

    private inner class RoomsAdapter(private val rooms: List<MoveInReport.Room>) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        override fun getItemCount() = rooms.size

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
            object : RecyclerView.ViewHolder(parent.inflate(R.layout.row_move_in_report_summary_room)) {}

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            val room = rooms[position]
            val view: View = holder.itemView
            view.findViewById<TextView>(R.id.moveInReportSummaryRoomTitle).text = room.title
            view.findViewById<TextView>(R.id.moveInReportSummaryRoomStatus).setText(statusText(room.status))
            view.setOnClickListener {
                // Each row reopens its room screen by room id, and onResume rebuilds the list when
                // that screen returns.
                startActivity(MoveInReportRoomActivity.createRoomIntent(this@MoveInReportSummaryActivity, room.id, false))
            }
        }
    }

    /**
     * Maps the server's status string to a label; null or any unknown status reads as pending.
     */
    private fun statusText(status: String?) = when (status) {
        "completed" -> R.string.move_in_report_room_status_completed
        "skipped" -> R.string.move_in_report_room_status_skipped
        "saved" -> R.string.move_in_report_room_status_saved
        else -> R.string.move_in_report_room_status_pending
    }

    companion object {
        fun newIntent(context: Context) = Intent(context, MoveInReportSummaryActivity::class.java)

        fun createIntent(context: Context) = newIntent(context)
    }
}
