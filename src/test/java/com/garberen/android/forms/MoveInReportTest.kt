/*
 * Walks the move-in report from the home card through its rooms, checking both the room screens
 * and the report the server keeps. The test runtime does not launch started activities, so
 * follow() builds whatever the previous screen asked for, and a chain of rooms is a chain of
 * follow() calls. Room rows come from a RecyclerView whose second child is the first item and
 * whose last child holds the complete and skip buttons; the tall screen qualifier gives the list
 * room to lay out every row. Photo tests register a camera app, write the file it would write and
 * hand the result back to the room.
 */
package com.garberen.android.forms

import android.Manifest
import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ResolveInfo
import android.graphics.Bitmap
import android.net.Uri
import android.os.AsyncTask
import android.provider.MediaStore
import android.view.View
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import androidx.appcompat.widget.Toolbar
import androidx.core.content.FileProvider
import androidx.core.view.children
import androidx.recyclerview.widget.RecyclerView
import com.garberen.android.Application
import com.garberen.android.ResourceIds
import com.garberen.android.StubApi
import com.garberen.android.ui.home.myunit.HomeScreenActivity
import com.garberen.android.ui.moveinreport.MoveInReportRoomActivity
import com.garberen.android.ui.moveinreport.summary.MoveInReportSummaryActivity
import com.garberen.thefranklinjohnstongroup.R
import com.google.gson.JsonObject
import java.io.File
import java.util.concurrent.CountDownLatch
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import org.robolectric.util.ReflectionHelpers

/** The move-in report (mir1 of stubs/data/forms.json: Kitchen, a skippable Balcony, Bedroom) against the stand-in. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w400dp-h2000dp")
class MoveInReportTest {
    @get:Rule
    val api = StubApi()

    /**
     * Read from server state at each call, so it reflects the latest request.
     */
    private fun report(): JsonObject = api.server.state.find("move_in_reports", "mir1")

    /**
     * first() throws if no room has the id, which fails the test.
     */
    private fun room(id: String): JsonObject =
        report().getAsJsonArray("rooms").map { it.asJsonObject }.first { it["id"].asString == id }

    private fun item(roomId: String, itemId: String): JsonObject =
        room(roomId).getAsJsonArray("move_in_report_items").map { it.asJsonObject }.first { it["id"].asString == itemId }

    /** Starts what an activity started next, as the system would. */
    private fun follow(from: Activity): Activity {
        // The start may follow queued work, so this waits until one is recorded, then takes it off
        // the queue.
        settleUntil { shadowOf(from).peekNextStartedActivity() != null }
        val intent = shadowOf(from).nextStartedActivity
        // The target is rebuilt with the very intent that was started, so the extras the first
        // screen set reach the second.
        return Robolectric.buildActivity(Class.forName(intent.component!!.className).asSubclass(Activity::class.java), intent)
            .setup().get()
    }

    /** Opens the report from the home card, which stores it in the session first. */
    private fun openFromCard(): Activity {
        api.signIn("u1")
        val home = Robolectric.buildActivity(HomeScreenActivity::class.java).setup().get()
        // The button is found by id only once the home screen has it; clicking earlier would
        // throw.
        settleUntil { home.findViewById<View>(ResourceIds.moveInReportStartButton) != null }
        home.findViewById<Button>(ResourceIds.moveInReportStartButton).performClick()
        return follow(home)
    }

    private fun rows(room: Activity): List<View> {
        // Index 1 is the first item and the last child holds the room buttons, so at least three
        // children must exist before either is used.
        settleUntil { room.findViewById<RecyclerView>(R.id.roomItemsRecycler).childCount > 2 }
        return room.findViewById<RecyclerView>(R.id.roomItemsRecycler).children.toList()
    }

    /**
     * The complete and skip buttons sit in the list's last row.
     */
    private fun tap(room: Activity, button: Int) = rows(room).last().findViewById<Button>(button).performClick()

    @Test
    fun aRoomCompletedWithAnIssueAndItsDescriptionIsSentAndTheNextRoomOpens() {
        val kitchen = openFromCard()
        assertEquals("Kitchen", kitchen.findViewById<Toolbar>(R.id.toolbar).title)
        // Row 1 is item i1 of room r1, as the assertions below read back.
        rows(kitchen)[1].findViewById<CheckBox>(R.id.moveInReportItemHasIssue).performClick()
        rows(kitchen)[1].findViewById<EditText>(R.id.moveInReportItemIssueText).setText("Chipped corner")
        tap(kitchen, R.id.moveInReportRoomCompleteButton)

        // Completing the kitchen starts the next room, the skippable Balcony.
        assertEquals("Balcony", follow(kitchen).findViewById<Toolbar>(R.id.toolbar).title)
        assertEquals("completed", room("r1")["status"].asString)
        assertTrue(item("r1", "i1")["has_issue"].asBoolean)
        assertEquals("Chipped corner", item("r1", "i1")["issue_text"].asString)
    }

    @Test
    fun anIssueWithoutADescriptionKeepsTheRoomOpen() {
        val kitchen = openFromCard()
        rows(kitchen)[2].findViewById<CheckBox>(R.id.moveInReportItemHasIssue).performClick()
        tap(kitchen, R.id.moveInReportRoomCompleteButton)
        settleUntil { ShadowDialog.getLatestDialog()?.isShowing == true }
        // The room must not be sent at all; the dialog is the only response to the missing
        // description.
        assertTrue(api.server.calls().none { it.startsWith("POST /move_in_report_rooms") })
        assertEquals("pending", room("r1")["status"].asString)
    }

    /** Opens the camera for the kitchen's first item; with [shoot] the camera writes its photo. */
    private fun capture(kitchen: Activity, shoot: Boolean = true): Intent {
        // FileProvider keeps the first files folder it meets, and each test has its own
        ReflectionHelpers.getStaticField<HashMap<*, *>>(FileProvider::class.java, "sCache").clear()
        // Granting the camera permission up front lets the app's permission check pass without a
        // prompt.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA)
        // Registers an activity for ACTION_IMAGE_CAPTURE so the capture intent resolves; the
        // package and class names only need to exist.
        shadowOf(kitchen.packageManager).addResolveInfoForIntent(Intent(MediaStore.ACTION_IMAGE_CAPTURE),
            ResolveInfo().apply { activityInfo = ActivityInfo().apply { packageName = "camera"; name = "Camera" } })
        // With no photos yet, the only child is the tile that opens the camera.
        rows(kitchen)[1].findViewById<RecyclerView>(R.id.moveInReportItemPhotos).getChildAt(0).performClick()

        // The camera is started for a result; its EXTRA_OUTPUT uri names the file the room
        // expects.
        val capture = shadowOf(kitchen).nextStartedActivityForResult.intent
        // Only the last path segment is kept, since the file is then written under the app's files
        // folder in move_in_report.
        val photo = capture.getParcelableExtra<Uri>(MediaStore.EXTRA_OUTPUT)!!.lastPathSegment!!
        // An 8 by 8 JPEG at quality 90 is a real image file; without shoot no file is created at
        // all.
        if (shoot) File(File(kitchen.filesDir, "move_in_report"), photo).outputStream().use {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, it)
        }
        return capture
    }

    /**
     * Counts the attachments the server stores on item i1 of r1.
     */
    private fun uploaded() = item("r1", "i1").getAsJsonArray("attachments").size()

    @Test
    fun aPhotoIsUploadedAndDeleted() {
        val kitchen = openFromCard()
        // RESULT_OK with null data is what a camera that wrote to EXTRA_OUTPUT returns.
        shadowOf(kitchen).receiveResult(capture(kitchen), Activity.RESULT_OK, null)
        settleUntil { uploaded() == 1 }

        // Two children are the uploaded photo and the add tile; child 0 is then the photo, whose
        // tap asks to delete it.
        settleUntil { rows(kitchen)[1].findViewById<RecyclerView>(R.id.moveInReportItemPhotos).childCount == 2 }
        rows(kitchen)[1].findViewById<RecyclerView>(R.id.moveInReportItemPhotos).getChildAt(0).performClick()
        // Confirms the delete in the alert dialog.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        settleUntil { item("r1", "i1").getAsJsonArray("attachments").size() == 0 }
        // After deletion only the add tile remains.
        settleUntil { rows(kitchen)[1].findViewById<RecyclerView>(R.id.moveInReportItemPhotos).childCount == 1 }
    }

    @Test
    fun skipSaveAndQuitThenResumeToTheSummaryAndFinalize() {
        val kitchen = openFromCard()
        // The kitchen completes with no issues marked.
        tap(kitchen, R.id.moveInReportRoomCompleteButton)
        val balcony = follow(kitchen)
        tap(balcony, R.id.moveInReportRoomSkipButton)
        val bedroom = follow(balcony)
        // Skipping stores the Balcony, r2, as skipped.
        assertEquals("skipped", room("r2")["status"].asString)
        // Save and quit from the toolbar menu stores the bedroom as saved and closes it without
        // starting another screen.
        bedroom.findViewById<Toolbar>(R.id.toolbar).menu.performIdentifierAction(R.id.action_save_and_quit, 0)
        settleUntil { bedroom.isFinishing }
        assertEquals("saved", room("r3")["status"].asString)
        assertTrue(shadowOf(bedroom).peekNextStartedActivity() == null)

        // Resuming starts again at the first room, which the stored report now knows as completed.
        assertTrue(Application.getInstance().loadMoveInReport()!!.isStarted)
        // The intent carries no report id; the room resumes from the report the application
        // stored.
        val resumed = Robolectric.buildActivity(MoveInReportRoomActivity::class.java,
            MoveInReportRoomActivity.newIntent(RuntimeEnvironment.getApplication())).setup().get()
        tap(resumed, R.id.moveInReportRoomCompleteButton)
        val balconyAgain = follow(resumed)
        tap(balconyAgain, R.id.moveInReportRoomSkipButton)
        val bedroomAgain = follow(balconyAgain)
        tap(bedroomAgain, R.id.moveInReportRoomCompleteButton)

        // After the last room the next screen must be the summary; the cast fails if anything else
        // started.
        val summary = follow(bedroomAgain) as MoveInReportSummaryActivity
        // Three summary rows, one for each room.
        settleUntil { summary.findViewById<RecyclerView>(R.id.moveInReportSummaryRooms).childCount == 3 }
        summary.findViewById<Button>(R.id.moveInReportSummaryFinalizeButton).performClick()
        settleUntil { report()["finalized"].asBoolean }
        settleUntil { summary.isFinishing }
    }

    @Test
    fun aPhotoStillWaitingToUploadWhenTheRoomClosesIsUploaded() {
        val kitchen = openFromCard()
        // A second room screen from the kitchen's intent, kept as a controller so the test can
        // drive its lifecycle.
        val room = Robolectric.buildActivity(MoveInReportRoomActivity::class.java, kitchen.intent).setup()
        val shot = capture(room.get())
        // the upload waits behind other background work, as on a busy device
        val busy = CountDownLatch(1)
        // Blocks the serial executor until countDown, so any task queued on it after this waits.
        AsyncTask.SERIAL_EXECUTOR.execute { busy.await() }
        shadowOf(room.get()).receiveResult(shot, Activity.RESULT_OK, null)
        // The room is destroyed while the executor is still blocked.
        room.pause().stop().destroy()
        // Releasing the executor lets queued work run after the screen is gone; the photo must
        // still reach the server.
        busy.countDown()
        settleUntil { uploaded() == 1 }
    }

    @Test
    fun aPhotoTakenWhileTheRoomIsRecreatedIsUploaded() {
        val kitchen = openFromCard()
        val room = Robolectric.buildActivity(MoveInReportRoomActivity::class.java, kitchen.intent).setup()
        val shot = capture(room.get())
        // recreate() swaps in a new instance; room.get() now returns it, and it must still know
        // which item and file the shot belongs to.
        room.recreate()
        shadowOf(room.get()).receiveResult(shot, Activity.RESULT_OK, null)
        settleUntil { uploaded() == 1 }
    }

    @Test
    fun aCameraThatWroteNoPhotoReportsAFailedUpload() {
        val kitchen = openFromCard()
        // The result is still RESULT_OK, but no file was written.
        shadowOf(kitchen).receiveResult(capture(kitchen, shoot = false), Activity.RESULT_OK, null)
        // The failure shows as this toast and nothing is stored.
        settleUntil { ShadowToast.getTextOfLatestToast() == kitchen.getString(R.string.move_in_report_room_photo_upload_failure) }
        assertEquals(0, uploaded())
    }
}
