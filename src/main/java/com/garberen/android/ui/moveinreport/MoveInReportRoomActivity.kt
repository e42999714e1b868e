/*
 * Shows one room of a move-in report as a list of items, where the user records issue text and
 * photos for each item, and sends the room to the server as saved, completed, duplicated or
 * skipped. The room is found by the id in the launching intent, inside the report held by the
 * Application, and after every successful server call the returned report replaces that stored
 * copy before the next step runs. A photo goes through a camera permission request, then a camera
 * intent that writes to a private file, then a background upload task; pendingItemId and
 * pendingPhotoId carry the item and photo across those steps. In first-run mode the screen moves
 * through the rooms in list order and ends on the summary screen.
 */
package com.garberen.android.ui.moveinreport

import android.Manifest.permission
import android.annotation.SuppressLint
import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.AsyncTask
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.provider.MediaStore
import android.widget.Toast

import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider
import androidx.recyclerview.widget.LinearLayoutManager

import com.garberen.android.Application
import com.garberen.android.api.moveinreport.MoveInReportApi
import com.garberen.android.ui.moveinreport.summary.MoveInReportSummaryActivity
import com.garberen.android.util.BaseActivity
import com.garberen.android.util.ApiCallback
import com.garberen.android.util.toast
import com.garberen.thefranklinjohnstongroup.R

import com.afollestad.materialdialogs.MaterialDialog
import com.h6ah4i.android.widget.advrecyclerview.decoration.SimpleListDividerDecorator

import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import java.util.UUID

import kotlinx.android.synthetic.main.activity_move_in_report_room.*

import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class MoveInReportRoomActivity : BaseActivity() {

  /**
   * True only when the launching intent set the first-run extra; a missing extras bundle or a
   * missing extra yields false.
   */
  private val isFirstRunThrough by lazy {
    intent.extras?.getBoolean(EXTRA_FIRST_RUN_THROUGH) ?: false
  }

  private val api = MoveInReportApi.create()
  /**
   * Resolved once, on first use. It throws if the intent has no room id or if the stored report
   * holds no room with that id, so the screen cannot open for an unknown room.
   */
  private val currentRoom by lazy {
    val roomId = intent.extras?.getString(EXTRA_ROOM_ID)
      ?: throw IllegalStateException("Cannot start MoveInReportRoomActivity without roomId")

    roomList.rooms.firstOrNull { it.id == roomId }
      ?: throw IllegalStateException("Cannot start MoveInReportRoomActivity, could not find room with id: $roomId")
  }

  /**
   * Built once from the room's groups: each group becomes a RoomState holding its id, issue text,
   * photos as attachments, title and issue flag. The view model is given startPhotoCapture for
   * taking photos, and a lambda that asks for confirmation before deletePhoto removes a photo on
   * the server.
   */
  private val viewModel by lazy {
    val roomStates = currentRoom.groups
      .map { group ->
        MoveInReportViewModel.RoomState(
          group.id,
          group.issueText,
          group.items.map { Attachments.AttachmentItem(it.photoId, it.photoUrl) },
          group.title,
          group.hasIssue
        )
      }

    MoveInReportViewModel(roomStates, ::startPhotoCapture) { roomItemId: String, attachmentId: String ->
      AlertDialog.Builder(this)
        .setTitle(R.string.move_in_report_dialog_delete_title)
        .setNegativeButton(android.R.string.cancel, null)
        .setPositiveButton(R.string.move_in_report_dialog_delete) { _, _ ->
          deletePhoto(roomItemId, attachmentId)
        }
        .show()
    }
  }

  /**
   * Item whose photo is being taken; it is set before the permission request so that a grant can
   * restart capture for the same item.
   */
  private var pendingItemId: String? = null
  /**
   * Random id of the photo in progress; it names both the file the camera writes and the
   * attachment on the server.
   */
  private var pendingPhotoId: String? = null
  /**
   * Photo files handed to the upload task; they are deleted when the screen is destroyed.
   */
  private val tempFiles = arrayListOf<File>()

  override val screenName = "Move In Report"

  /**
   * One non-cancelable dialog shared by every room submission; the response or error handler
   * closes it.
   */
  private val progressDialog by lazy {
    MaterialDialog(this).also {
      it.message(R.string.dialog_content_saving)
      it.cancelable(false)
    }
  }

  /**
   * Read from the Application on every access, so it reflects the latest report stored by
   * createResponseHandler; throws if no report is stored.
   */
  private val roomList get() = Application.getInstance().loadMoveInReport() ?: throw IllegalStateException("No MoveInReport found")
  /**
   * Position of this room in the current list, or -1 if the room is no longer there. Example: with
   * rooms [A, B, C] and current room B it is 1, so openNextRoom picks C and back in first-run mode
   * picks A.
   */
  private val roomIndex get() = roomList.rooms.indexOfFirst { it.id == currentRoom.id }

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    setContentView(R.layout.activity_move_in_report_room)
    // Restores the photo ids saved in onSaveInstanceState; both are null on a fresh start.
    pendingItemId = savedInstanceState?.getString("pendingItemId")
    pendingPhotoId = savedInstanceState?.getString("pendingPhotoId")

    // The adapter receives the room's texts and the four room actions as callbacks. Every action
    // except skipRoom checks for incomplete issues before any network call.
    val adapter =
      RoomItemsAdapter(
        viewModel,
        isFirstRunThrough,
        currentRoom.note,
        currentRoom.description,
        currentRoom.footer,
        currentRoom.instructions,
        ::completeRoom,
        ::duplicateRoom,
        ::skipRoom,
        ::skipOrCompleteRoom
      )
    roomItemsRecycler.adapter = adapter
    roomItemsRecycler.layoutManager = LinearLayoutManager(this)
    roomItemsRecycler.addItemDecoration(
      SimpleListDividerDecorator(ContextCompat.getDrawable(this, R.drawable.list_divider), true)
    )
    toolbar.title = currentRoom.title
    toolbar.setNavigationOnClickListener {
      onBackPressed()
    }

    // Save and quit is offered only in first-run mode; it saves the room and closes the screen
    // without opening another room.
    if (isFirstRunThrough) {
      toolbar.inflateMenu(R.menu.activity_move_in_report_room)
      toolbar.setOnMenuItemClickListener {
        if (it?.itemId == R.id.action_save_and_quit) {
          submitRoomThen { finish() }
          true
        } else {
          // Any other menu item falls through to the default handling.
          super.onOptionsItemSelected(it)
        }
      }
    }
  }

  override fun onDestroy() {
    super.onDestroy()
    // Dismissed here so the dialog is not left attached to a destroyed window when a response is
    // still pending.
    progressDialog.dismiss()

    // Queued behind the photo uploads, which run one at a time on this executor, so no file is
    // deleted while its upload still reads it.
    AsyncTask.SERIAL_EXECUTOR.execute {
      tempFiles.forEach {
        it.delete()
      }
    }
  }

  override fun onSaveInstanceState(outState: Bundle) {
    super.onSaveInstanceState(outState)
    // Kept so a photo taken while this screen is recreated is still attached on return.
    outState.putString("pendingItemId", pendingItemId)
    outState.putString("pendingPhotoId", pendingPhotoId)
  }

  override fun onBackPressed() {
    // An item marked as having an issue needs a description before leaving the room
    if (viewModel.roomStates.any { it.issueText.isNullOrEmpty() && it.hasIssue }) {
      MaterialDialog(this).apply {
        title(R.string.move_in_report_dialog_incomplete_issue)
        message(R.string.move_in_report_dialog_incomplete_issue_message)
        positiveButton(R.string.ok)
      }.show()
    } else {
      // In first-run mode, back saves the room, then opens the previous room if there is one
      // before closing; at the first room it only closes. Outside first-run mode,
      // skipOrCompleteRoom decides whether to complete the room or just leave.
      if (isFirstRunThrough) {
        submitRoomThen {
          roomList.rooms.getOrNull(roomIndex - 1)?.let {
            startActivity(createRoomIntent(this, it.id, isFirstRunThrough))
          }
          finish()
        }
      } else {
        skipOrCompleteRoom()
      }
    }
  }

  override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
    when (requestCode) {
      REQUEST_CODE_CAMERA -> {
        // Acted on only when the camera reports success and both ids are set; a cancelled capture
        // uploads nothing. The file appears in the list at once, while the upload runs in the
        // background with the same two ids.
        if (resultCode == Activity.RESULT_OK && pendingItemId != null && pendingPhotoId != null) {
          val file = getPhotoFile(this, pendingItemId!!, pendingPhotoId!!)
          tempFiles.add(file)
          viewModel.addAttachment(pendingItemId!!, pendingPhotoId!!, file)
          PhotoUploadTask(this, api).execute(pendingItemId, pendingPhotoId)
        }
      }

      else -> super.onActivityResult(requestCode, resultCode, data)
    }
  }

  /**
   * Only the first result is checked because only the camera permission is requested. A grant
   * restarts capture for the pending item; an empty result array, as when the request is
   * interrupted, shows a separate toast.
   */
  override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
    when (requestCode) {
      REQUEST_CODE_CAMERA_PERMISSION -> {
        if (grantResults.isNotEmpty()) {
          when (grantResults[0]) {
            PackageManager.PERMISSION_DENIED -> {
              toast(R.string.move_in_report_room_permission_denied_camera)
            }
            PackageManager.PERMISSION_GRANTED -> {
              if (pendingItemId != null) startPhotoCapture(pendingItemId!!)
            }
          }
        } else {
          toast(R.string.move_in_report_room_permission_not_granted_camera)
        }
      }
      else -> super.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }
  }

  /**
   * Without the camera permission, this only records the item and requests the permission;
   * onRequestPermissionsResult calls back here once it is granted. With the permission, a new
   * photo id is made and the camera app gets a content URI, with read and write grants, for the
   * file named by the item and photo id. If no app handles the capture intent, nothing happens and
   * the pending ids stay set.
   */
  private fun startPhotoCapture(moveInReportItemId: String) {
    pendingItemId = moveInReportItemId

    if (ContextCompat.checkSelfPermission(this, permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
      ActivityCompat.requestPermissions(this, arrayOf(permission.CAMERA), REQUEST_CODE_CAMERA_PERMISSION)
    } else {
      pendingPhotoId = UUID.randomUUID().toString()
      val photoUri = FileProvider.getUriForFile(
        this,
        "com.garberen.thefranklinjohnstongroup.fileprovider",
        getPhotoFile(this, moveInReportItemId, pendingPhotoId!!)
      )

      val takePictureIntent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
      if (takePictureIntent.resolveActivity(packageManager) != null) {
        takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri)
        takePictureIntent.flags = Intent.FLAG_GRANT_READ_URI_PERMISSION or Intent.FLAG_GRANT_WRITE_URI_PERMISSION
        @Suppress("DEPRECATION")
        startActivityForResult(takePictureIntent, REQUEST_CODE_CAMERA)
      }
    }
  }

  /**
   * Sends the room as completed and, on success, moves on to the next room or to the summary. It
   * is blocked while any item is flagged as having an issue but has no issue text.
   */
  private fun completeRoom() {
    if (viewModel.roomStates.any { it.issueText.isNullOrEmpty() && it.hasIssue }) {
      MaterialDialog(this).apply {
        title(R.string.move_in_report_dialog_incomplete_issue)
        message(R.string.move_in_report_dialog_incomplete_issue_message)
        positiveButton(R.string.ok)
      }.show()
    } else {
      progressDialog.show()
      api.completeRoom(currentRoom.id, buildMoveInReport()).enqueue(
        ApiCallback(createResponseHandler { openNextRoom() }, createErrorHandler())
      )
    }
  }

  /**
   * Same flow as completeRoom but calls the duplicate endpoint; on success it also moves to the
   * next room in list order.
   */
  private fun duplicateRoom() {
    if (viewModel.roomStates.any { it.issueText.isNullOrEmpty() && it.hasIssue }) {
      MaterialDialog(this).apply {
        title(R.string.move_in_report_dialog_incomplete_issue)
        message(R.string.move_in_report_dialog_incomplete_issue_message)
        positiveButton(R.string.ok)
      }.show()
    } else {
      progressDialog.show()
      api.duplicateRoom(currentRoom.id, buildMoveInReport()).enqueue(
        ApiCallback(createResponseHandler { openNextRoom() }, createErrorHandler())
      )
    }
  }

  /**
   * Sends no item content and makes no issue check. After success, first-run mode moves to the
   * next room; otherwise the screen just closes.
   */
  private fun skipRoom() {
    progressDialog.show()
    api.skipRoom(currentRoom.id).enqueue(
      ApiCallback(createResponseHandler { if (isFirstRunThrough) openNextRoom() else finish() }, createErrorHandler())
    )
  }

  /**
   * Saves the room through the save endpoint and runs action only after a successful response, so
   * navigation waits for the server.
   */
  private fun submitRoomThen(action: () -> Unit) {
    if (viewModel.roomStates.any { it.issueText.isNullOrEmpty() && it.hasIssue }) {
      MaterialDialog(this).apply {
        title(R.string.move_in_report_dialog_incomplete_issue)
        message(R.string.move_in_report_dialog_incomplete_issue_message)
        positiveButton(R.string.ok)
      }.show()
    } else {
      progressDialog.show()
      api.saveRoom(currentRoom.id, buildMoveInReport()).enqueue(
        ApiCallback(createResponseHandler { action() }, createErrorHandler())
      )
    }
  }

  /**
   * A room counts as having content when any item has issue text or at least one photo. Example: a
   * skippable room where every item is empty closes with no request, while a single photo on any
   * item makes it send completeRoom.
   */
  private fun skipOrCompleteRoom() {
    if (viewModel.roomStates.any { it.issueText.isNullOrEmpty() && it.hasIssue }) {
      MaterialDialog(this).apply {
        title(R.string.move_in_report_dialog_incomplete_issue)
        message(R.string.move_in_report_dialog_incomplete_issue_message)
        positiveButton(R.string.ok)
      }.show()
    } else {
      val hasContent = viewModel.roomStates.any { !it.issueText.isNullOrEmpty() || it.attachments.isNotEmpty() }
      // A skippable room without any entered content is left without submitting
      if (!currentRoom.isSkippable || hasContent) {
        progressDialog.show()
        api.completeRoom(currentRoom.id, buildMoveInReport()).enqueue(
          ApiCallback(createResponseHandler { finish() }, createErrorHandler())
        )
      } else {
        finish()
      }
    }
  }

  /**
   * The photo leaves the list only after the server confirms, and createResponseHandler also
   * stores the returned report. A network failure shows the delete failure toast through
   * DeletePhotoCallback, while an unsuccessful response shows the general server error toast.
   */
  private fun deletePhoto(roomItemId: String, attachmentId: String) {
    api.removeAttachment(roomItemId, attachmentId).enqueue(
      DeletePhotoCallback(createResponseHandler {
        viewModel.removeAttachment(roomItemId, attachmentId)
        toast(R.string.move_in_report_photo_delete_success)
      }, this@MoveInReportRoomActivity)
    )
  }

  /**
   * Used for network failures of room submissions: it hides the progress dialog and shows a long
   * error toast. The throwable is not inspected.
   */
  private fun createErrorHandler(): (Throwable?) -> Unit = {
    progressDialog.hide()
    toast(R.string.move_in_report_error_communicating_with_server, Toast.LENGTH_LONG)
  }

  /**
   * On a successful response, the report in the body replaces the stored report before onSuccess
   * runs, so roomList and roomIndex read the updated rooms. A null or unsuccessful response only
   * shows an error and skips onSuccess.
   */
  private fun createResponseHandler(onSuccess: () -> Unit) =
    { result: Response<MoveInReportApi.MoveInReportResponse>? ->
      progressDialog.dismiss()
      if (result != null && result.isSuccessful) {
        Application.getInstance().saveMoveInReport(result.body()?.moveInReport)
        onSuccess()
      } else {
        toast(R.string.move_in_report_error_communicating_with_server, Toast.LENGTH_LONG)
      }
    }

  /**
   * Opens the room after this one in list order, or the summary after the last room, then closes
   * this screen.
   */
  private fun openNextRoom() {
    roomList.rooms.getOrNull(roomIndex + 1)?.let {
      startActivity(createRoomIntent(this@MoveInReportRoomActivity, it.id, isFirstRunThrough))
    } ?: run {
      startActivity(MoveInReportSummaryActivity.createIntent(this))
    }
    finish()
  }

  /**
   * Sends only each item's id, issue text and issue flag; photos are uploaded separately by
   * PhotoUploadTask.
   */
  private fun buildMoveInReport(): MoveInReportApi.CompletedMoveInReportRoom {
    return MoveInReportApi.CompletedMoveInReportRoom(
      viewModel.roomStates.map {
        MoveInReportApi.CompletedMoveInReportRoomItem(
          it.itemId,
          it.issueText,
          it.hasIssue
        )
      }
    )
  }

  /**
   * Passes both successful and unsuccessful responses to the given handler and turns a transport
   * failure into the delete failure toast.
   */
  private class DeletePhotoCallback(
    private val handler: (Response<MoveInReportApi.MoveInReportResponse>?) -> Unit,
    private val activity: MoveInReportRoomActivity
  ) : Callback<MoveInReportApi.MoveInReportResponse> {
    override fun onFailure(call: Call<MoveInReportApi.MoveInReportResponse>, t: Throwable) {
      activity.toast(R.string.move_in_report_photo_delete_failure)
    }

    override fun onResponse(
      call: Call<MoveInReportApi.MoveInReportResponse>,
      response: Response<MoveInReportApi.MoveInReportResponse>
    ) {
      handler.invoke(response)
    }
  }

  /**
   * Started through execute, which runs it on AsyncTask's default serial executor, with the item
   * id and photo id as its two string parameters. It holds only the application context, so a
   * finished screen is not kept alive during the upload.
   */
  class PhotoUploadTask constructor(
    context: Context,
    private val moveInReportApi: MoveInReportApi
  ) : AsyncTask<String, Void, Unit>() {
    @SuppressLint("StaticFieldLeak")
    val appContext: Context = context.applicationContext

    override fun doInBackground(vararg params: String?) {
      val roomItemId = params[0]
      val attachmentId = params[1]

      // Rebuilds, from the two ids, the same file path the camera wrote to.
      val photoFile = getPhotoFile(appContext, roomItemId!!, attachmentId!!)

      val options = BitmapFactory.Options()
      // Decodes at half the width and half the height, about a quarter of the pixels; for example,
      // a 4000×3000 photo decodes to 2000×1500.
      options.inSampleSize = 2

      val bitmap = try {
        FileInputStream(photoFile).use { BitmapFactory.decodeStream(it, null, options) }
      } catch (e: IOException) {
        null
      }

      // The photo is downscaled and recompressed in place before upload; one that can't be read
      // is left as it is and reported as a failed upload.
      if (bitmap != null) FileOutputStream(photoFile).use {
        bitmap?.compress(Bitmap.CompressFormat.JPEG, 75, it)
        bitmap?.recycle()
      }

      // The upload body is the file's bytes as they are on disk after recompression.
      val fileUploadPart = RequestBody.create("application/octet-stream".toMediaTypeOrNull(), photoFile)
      // An unreadable photo and a network error both leave response null, which shows the failure
      // toast.
      val response = if (bitmap == null) null else try {
        moveInReportApi.addAttachment(roomItemId, attachmentId, fileUploadPart).execute()
      } catch (e: IOException) {
        null
      }

      // Toasts need the main thread, so the result is posted to the main looper from the
      // background thread.
      Handler(Looper.getMainLooper()).post {
        if (response != null && response.isSuccessful) {
          Toast.makeText(appContext, R.string.move_in_report_room_photo_upload_success, Toast.LENGTH_LONG).show()
        } else {
          Toast.makeText(appContext, R.string.move_in_report_room_photo_upload_failure, Toast.LENGTH_LONG).show()
        }
      }
    }
  }

  companion object {
    /**
     * Request codes that tell the permission result apart from the camera result in their
     * callbacks.
     */
    const val REQUEST_CODE_CAMERA_PERMISSION = 1000
    const val REQUEST_CODE_CAMERA = 100

    private const val EXTRA_FIRST_RUN_THROUGH = "com.garberen.android.extras.first_run_through"
    private const val EXTRA_ROOM_ID = "com.garberen.android.extras.room_id"

    /**
     * Starts a first-run pass at the first room of the stored report; throws if no report or no
     * rooms are stored.
     */
    fun newIntent(context: Context): Intent {
      val roomId = Application.getInstance().loadMoveInReport()?.rooms?.firstOrNull()?.id
      roomId?.let {
        return createRoomIntent(context, it, true)
      }

      throw IllegalStateException("Cannot start MoveInReportRoomActivity")
    }

    fun createRoomIntent(context: Context, roomId: String, firstRunThrough: Boolean): Intent {
      return Intent(context, MoveInReportRoomActivity::class.java)
        .putExtra(EXTRA_ROOM_ID, roomId)
        .putExtra(EXTRA_FIRST_RUN_THROUGH, firstRunThrough)
    }

    /**
     * Photos live in a move_in_report folder inside the app's private files directory and are
     * named by item id and photo id, so the same pair always maps to the same file. The folder is
     * created if missing; the file itself is not.
     */
    private fun getPhotoFile(context: Context, roomItemId: String, attachmentId: String): File {
      val fileName = "PHOTO_${roomItemId}_$attachmentId.jpg"
      val directory = File(context.filesDir, "move_in_report")
      val file = File(directory, fileName)
      file.parentFile.mkdirs()
      return file
    }
  }
}
