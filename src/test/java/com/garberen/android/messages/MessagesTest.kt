/*
 * Exercises the resident inbox and message threads under Robolectric against the StubApi rule's
 * server: paging and reloading the inbox, opening and replying to a thread, starting threads about
 * a maintenance request or a lease renewal, composing to management, and the multi-select and
 * per-row read and archive actions. Every test signs in as u1 and clears the ApiRequest cache,
 * then drives real activities and waits through until until views and server state agree. byU1
 * reads a thread's read_by or archived_by list on the server. settled reports that the
 * swipe-refresh spinner has stopped, which several steps await before touching rows, because a
 * reload rebinds them.
 */
package com.garberen.android.messages

import android.app.Activity
import android.view.View
import android.widget.Button
import android.widget.EditText
import androidx.appcompat.view.ActionMode
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.garberen.android.Application
import com.garberen.android.StubApi
import com.garberen.android.api.ApiRequest
import com.garberen.android.model.MaintenanceRequest
import com.garberen.android.model.MessageThread
import com.garberen.android.model.messagable.Messagable
import com.garberen.android.ui.home.messages.MessagesActivity
import com.garberen.android.ui.messages.MessageThreadActivity
import com.garberen.android.ui.messages.NewMessageActivity
import com.garberen.thefranklinjohnstongroup.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.json.JSONObject
import org.robolectric.util.ReflectionHelpers

@RunWith(RobolectricTestRunner::class)
class MessagesTest {
    @get:Rule
    val api = StubApi()

    @Before
    fun signIn() {
        api.signIn("u1")
        // The cache is class-level state shared across tests, so it is emptied once sign-in is
        // done.
        ApiRequest.clearCache()
    }

    /**
     * True when u1 is in the named id list of the thread; the !! fails the test outright if the
     * thread is not on the server.
     */
    private fun byU1(list: String, threadId: String) =
        api.server.state.find("message_threads", threadId)!!.getAsJsonArray(list).any { it.asString == "u1" }

    /**
     * Defaults to the inbox list, so list() alone means the thread rows.
     */
    private fun Activity.list(id: Int = R.id.messageThreadRecycler) = findViewById<RecyclerView>(id)

    /** No inbox reload is in flight. */
    private fun MessagesActivity.settled() = !findViewById<SwipeRefreshLayout>(R.id.messageThreadSwipeRefreshLayout).isRefreshing

    /**
     * The inbox's first page holds ten threads, and every test that opens it waits for all ten
     * before touching a row.
     */
    private fun openInbox(): MessagesActivity {
        val inbox = Robolectric.buildActivity(MessagesActivity::class.java).setup().get()
        until { inbox.list().adapter!!.itemCount == 10 }
        return inbox
    }

    @Test
    fun theInboxListsTheResidentsThreadsAndPagesOn() {
        val inbox = openInbox()
        assertEquals("Welcome to Franklin Commons", inbox.list().text(0, R.id.messageThreadRowSubjectText))

        // Scrolling to the last row of the first page loads the next page, bringing the total to
        // fourteen, after which the end-of-threads text appears.
        inbox.list().scrollToPosition(9)
        until { inbox.list().adapter!!.itemCount == 14 }
        until { inbox.findViewById<View>(R.id.messageThreadEndThreadsText).visibility == View.VISIBLE }
    }

    @Test
    fun aReloadWhileAnotherIsPendingListsEachThreadOnce() {
        val inbox = openInbox()
        // The listener is read from SwipeRefreshLayout's private mListener field so a refresh can
        // be fired twice in a row, the second while the first is still pending.
        val refresh = ReflectionHelpers.getField<SwipeRefreshLayout.OnRefreshListener>(
            inbox.findViewById<SwipeRefreshLayout>(R.id.messageThreadSwipeRefreshLayout), "mListener")
        refresh.onRefresh()
        refresh.onRefresh()
        // Waits until the opening load and both reloads have been requested, no request remains
        // open and the spinner has stopped; only then could overlapping responses have doubled the
        // rows.
        until { api.server.calls().count { it == "GET /message_threads.json" } >= 3 && StubApi.noCallsInFlight() && inbox.settled() }
        // One more 20 ms idle lets a late adapter update land before counting.
        until { true }
        // Overlapping reloads must not stack one page on another: still ten rows, not twenty.
        assertEquals(10, inbox.list().adapter!!.itemCount)
    }

    @Test
    fun aThreadOpensIsMarkedReadAndAReplyShowsInIt() {
        val inbox = openInbox()
        inbox.list().row(0).findViewById<View>(R.id.messageThreadRowTopArea).performClick()
        // Tapping row 0's top area starts the thread screen, built here from that started intent.
        val thread = Robolectric.buildActivity(MessageThreadActivity::class.java, shadowOf(inbox).nextStartedActivity).setup().get()
        val messages = thread.list(R.id.messagesRecycler)
        until { messages.adapter!!.itemCount == 2 }
        // Marking t1 read and lowering the signed-in user's unread count to three both happen
        // after the messages load, so they are awaited together.
        until { byU1("read_by", "t1") && Application.getInstance().currentUser.unreadMessageCount == 3 }

        val inserted = mutableListOf<Int>()
        // Records insert positions to show the reply is added as one insert at the end; a full
        // reload would record no insert at all.
        messages.adapter!!.registerAdapterDataObserver(object : RecyclerView.AdapterDataObserver() {
            override fun onItemRangeInserted(positionStart: Int, itemCount: Int) { inserted += positionStart }
        })
        thread.findViewById<EditText>(R.id.replyEditText).setText("See you at the pool")
        thread.findViewById<Button>(R.id.sendButton).performClick()
        until { messages.adapter!!.itemCount == 3 }
        // Exactly one insert, at position 2, after the two existing messages.
        assertEquals(listOf(2), inserted)
        assertEquals("See you at the pool", messages.text(2, R.id.messageBodyText))
        // The reply box is emptied once the send succeeds.
        assertEquals("", thread.findViewById<EditText>(R.id.replyEditText).text.toString())
    }

    @Test
    fun aFirstMessageAboutAMaintenanceRequestStartsAThreadWithManagement() {
        // The server's Gson object for m1 is passed through its JSON text to build the app's
        // org.json based model.
        val request = MaintenanceRequest(JSONObject(api.server.state.find("maintenance_requests", "m1").toString()))
        // isNew marks a thread that is not yet on the server, so the first send must create it.
        val newThread = MessageThread(Messagable.fromMaintenanceRequest(request)).apply { isNew = true }
        val thread = Robolectric.buildActivity(MessageThreadActivity::class.java,
            MessageThreadActivity.newIntent(RuntimeEnvironment.getApplication(), newThread)).setup().get()
        val messages = thread.list(R.id.messagesRecycler)
        // A new thread about a request shows the request as a card in row 0, ahead of any message.
        assertEquals("Kitchen sink leaks", messages.text(0, R.id.messagableCardTitle))

        thread.findViewById<EditText>(R.id.replyEditText).setText("Is someone coming today?")
        thread.findViewById<Button>(R.id.sendButton).performClick()
        until { messages.adapter!!.itemCount == 2 }
        assertEquals("Is someone coming today?", messages.text(1, R.id.messageBodyText))
        // Sending links the request to the created thread through message_thread_id, and that
        // thread takes the request's title as its subject.
        val threadId = api.server.state.find("maintenance_requests", "m1")!!.get("message_thread_id").asString
        assertEquals("Kitchen sink leaks", api.server.state.find("message_threads", threadId)!!.get("subject").asString)
    }

    @Test
    fun anEmptyReplyIsNotSent() {
        val thread = Robolectric.buildActivity(MessageThreadActivity::class.java,
            MessageThreadActivity.createMessageIdIntent(RuntimeEnvironment.getApplication(), "t2")).setup().get()
        // t2 has one message, which must load before a send is tried.
        until { thread.list(R.id.messagesRecycler).adapter!!.itemCount == 1 }
        thread.findViewById<Button>(R.id.sendButton).performClick()
        // A 20 ms idle gives a wrongly queued send time to reach the server before the log is
        // checked.
        until { true }
        assertFalse(api.server.calls().any { it.endsWith("/reply") })
    }

    @Test
    fun aNewMessageToManagementAppearsInTheInbox() {
        val compose = Robolectric.buildActivity(NewMessageActivity::class.java,
            NewMessageActivity.newIntent(RuntimeEnvironment.getApplication())).setup().get()
        compose.findViewById<EditText>(R.id.newMessageSubjectInput).setText("Broken dishwasher")
        compose.findViewById<EditText>(R.id.newMessageBodyInput).setText("It leaks onto the floor.")
        // Submitting goes through the options menu item.
        shadowOf(compose).clickMenuItem(R.id.action_submit)
        until { compose.isFinishing }

        // After sending, the compose screen starts the inbox; that intent is checked, then used to
        // build the inbox.
        val next = shadowOf(compose).nextStartedActivity
        assertEquals(MessagesActivity::class.java.name, next.component!!.className)
        val inbox = Robolectric.buildActivity(MessagesActivity::class.java, next).setup().get()
        // The new thread is listed first.
        until { inbox.list().adapter!!.itemCount > 0 }
        assertEquals("Broken dishwasher", inbox.list().text(0, R.id.messageThreadRowSubjectText))
    }

    @Test
    fun aLeaseRenewalQuestionGoesWithoutASubjectAndReturnsHome() {
        // A null subject with the id lro7 gives a compose screen whose subject field is hidden.
        val compose = Robolectric.buildActivity(NewMessageActivity::class.java,
            NewMessageActivity.newIntentWithSubject(RuntimeEnvironment.getApplication(), null, "lro7")).setup().get()
        assertEquals(View.GONE, compose.findViewById<View>(R.id.newMessageSubjectInput).visibility)
        compose.findViewById<EditText>(R.id.newMessageBodyInput).setText("Can I renew for 6 months?")
        shadowOf(compose).clickMenuItem(R.id.action_submit)
        until { compose.isFinishing }

        // This flow returns to the home screen instead of the inbox.
        assertEquals("com.garberen.android.ui.home.myunit.HomeScreenActivity", shadowOf(compose).nextStartedActivity.component!!.className)
        // The newest thread on the server is the one just created; its messagable carries the id
        // passed to the intent.
        val created = api.server.state.collection("message_threads").last().asJsonObject
        assertEquals("lro7", created.getAsJsonObject("messagable").get("id").asString)
    }

    @Test
    fun multiSelectMarksReadAndArchivesOnTheStandIn() {
        val inbox = openInbox()
        // A long press starts selection mode with row 0, and a plain click while the mode is
        // active adds row 1.
        inbox.list().row(0).findViewById<View>(R.id.messageThreadRowTopArea).performLongClick()
        inbox.list().row(1).findViewById<View>(R.id.messageThreadRowTopArea).performClick()
        // actionMode is a private field of the activity, read by reflection; its title is the
        // number of threads selected.
        val mode = ReflectionHelpers.getField<ActionMode>(inbox, "actionMode")
        assertEquals("2", mode.title)

        // performIdentifierAction runs the menu action as a tap in the action bar would.
        mode.menu.performIdentifierAction(R.id.messagesMultiSelectMarkAsRead, 0)
        until { byU1("read_by", "t1") && byU1("read_by", "t2") }
        // The action closes the mode and reloads the inbox, and the next long press must wait for
        // that reload so its row is not rebound underneath it.
        until { ReflectionHelpers.getField<ActionMode?>(inbox, "actionMode") == null && inbox.settled() }

        inbox.list().row(0).findViewById<View>(R.id.messageThreadRowTopArea).performLongClick()
        ReflectionHelpers.getField<ActionMode>(inbox, "actionMode").menu
            .performIdentifierAction(R.id.messagesMultiSelectArchiveAll, 0)
        until { byU1("archived_by", "t1") && ReflectionHelpers.getField<ActionMode?>(inbox, "actionMode") == null }
        // Archiving t1 drops it from the list, so another thread heads the list, while the page is
        // refilled to ten.
        until { inbox.settled() && inbox.list().adapter!!.itemCount == 10 && inbox.list().text(0, R.id.messageThreadRowSubjectText) == "Pool opening hours" }
    }

    @Test
    fun aRowsSwipeActionsMarkOneThreadReadAndArchiveOne() {
        val inbox = openInbox()
        // Row 1's mark-read button acts on t2 alone and then reloads the inbox, so a second list
        // request and a stopped spinner are awaited too.
        inbox.list().row(1).findViewById<View>(R.id.messageThreadRowMarkReadButton).performClick()
        until { byU1("read_by", "t2") && api.server.calls().count { it == "GET /message_threads.json" } >= 2 && inbox.settled() }

        // Archiving from row 0 removes t1, after which row 0 shows the next thread.
        inbox.list().row(0).findViewById<View>(R.id.messageThreadRowArchiveButton).performClick()
        until { byU1("archived_by", "t1") }
        until { inbox.settled() && inbox.list().text(0, R.id.messageThreadRowSubjectText) == "Pool opening hours" }
    }
}
