/*
 * Drives the community bulletin screens under Robolectric against the StubApi rule's server: the
 * board of posts, a post's conversations, a message thread and the create-post form. Each test
 * signs in as u1 and clears the ApiRequest cache first. It then builds an activity, waits with
 * until for its lists to fill, and moves into the next screen with follow, which builds the
 * activity from the intent just started. Results are checked both in the views and in the server's
 * state and recorded calls, so the posts p1 to p3 and threads t30 and t31 on that server decide
 * the expected counts and texts.
 */
package com.garberen.android.messages

import android.app.Activity
import android.view.View
import android.widget.Button
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.WhichButton
import com.afollestad.materialdialogs.actions.getActionButton
import com.garberen.android.StubApi
import com.garberen.android.api.ApiRequest
import com.garberen.android.ui.home.bulletin.BulletinActivity
import com.garberen.android.ui.home.bulletin.BulletinConversationActivity
import com.garberen.android.ui.home.bulletin.BulletinMessageThreadActivity
import com.garberen.android.ui.home.bulletin.CreateCommunityPostActivity
import com.garberen.thefranklinjohnstongroup.R
import com.google.gson.JsonNull
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class BulletinTest {
    @get:Rule
    val api = StubApi()

    @Before
    fun signIn() {
        api.signIn("u1")
        // ApiRequest's cache is class-level and outlives a single test, so clearing it keeps
        // results independent of the order the tests run in.
        ApiRequest.clearCache()
    }

    /**
     * The !! on adapter in callers assumes the activity has already set an adapter on this list.
     */
    private fun Activity.list(id: Int) = findViewById<RecyclerView>(id)

    /**
     * Builds the board through its whole lifecycle and waits until the adapter holds exactly posts
     * rows; the default of three matches p1 to p3, so a test that adds or removes a post waits for
     * its own count.
     */
    private fun openBoard(posts: Int = 3): BulletinActivity {
        val board = Robolectric.buildActivity(BulletinActivity::class.java).setup().get()
        until { board.list(R.id.bulletinRecycler).adapter!!.itemCount == posts }
        return board
    }

    /**
     * nextStartedActivity takes the intent off the shadow's queue, so a second call on the same
     * activity gets the next started intent, not this one; reified T lets the class be named
     * without a Class argument.
     */
    private inline fun <reified T : Activity> Activity.follow(): T =
        Robolectric.buildActivity(T::class.java, shadowOf(this).nextStartedActivity).setup().get()

    @Test
    fun theBoardListsTheBuildingsPosts() {
        // Nulls p3's photo_url before the board loads, so the third row exercises the no-photo
        // case checked last.
        api.server.state.find("community_posts", "p3").add("photo_url", JsonNull.INSTANCE)
        val posts = openBoard().list(R.id.bulletinRecycler)
        // The text helper scrolls to each row in turn, so rows below the screen are laid out
        // before being read.
        assertEquals(listOf("Book swap in the lobby", "Bike for sale", "Lost cat"), (0..2).map { posts.text(it, R.id.communityPostSubject) })
        assertEquals("Cleo P.", posts.text(0, R.id.communityPostFrom))
        // The options button shows only on the signed-in resident's own post: row 0 is a
        // neighbour's post, row 1 is u1's.
        assertEquals(View.GONE, posts.row(0).findViewById<View>(R.id.communityPostOptionsButton).visibility)
        assertEquals(View.VISIBLE, posts.row(1).findViewById<View>(R.id.communityPostOptionsButton).visibility)
        // On one's own post the reply button reads Show comments and opens the post's conversation
        // list.
        assertEquals("Show comments", posts.text(1, R.id.communityPostReplyButton))
        // a post whose photo is null shows none
        assertEquals(View.GONE, posts.row(2).findViewById<View>(R.id.communityPostImage).visibility)
    }

    @Test
    fun aConversationRowOffersMarkUnreadOnlyOnceReadAndKeepsNoEarlierIcon() {
        val board = openBoard()
        board.list(R.id.bulletinRecycler).row(1).findViewById<Button>(R.id.communityPostReplyButton).performClick()
        val threads = board.follow<BulletinConversationActivity>().list(R.id.messageThreadRecycler)
        // Both thread rows must be bound before their views are read.
        until { threads.adapter!!.itemCount == 2 }
        // t30 is unread by the resident and t31 read
        assertEquals(listOf(View.GONE, View.VISIBLE),
            (0..1).map { threads.row(it).findViewById<View>(R.id.bulletinConversationMarkUnreadButtonContainer).visibility })

        // The unchecked cast lets the test create and bind a holder itself, outside the list's own
        // recycling.
        @Suppress("UNCHECKED_CAST") val adapter = threads.adapter as RecyclerView.Adapter<RecyclerView.ViewHolder>
        val row = adapter.createViewHolder(threads, adapter.getItemViewType(0))
        // as an earlier thread of another type leaves it
        row.itemView.findViewById<View>(R.id.bulletinConversationRowIconImage).visibility = View.VISIBLE
        // Binding must set the icon's visibility itself; otherwise a reused holder keeps whatever
        // an earlier thread left.
        adapter.bindViewHolder(row, 0)
        assertEquals(View.GONE, row.itemView.findViewById<View>(R.id.bulletinConversationRowIconImage).visibility)
    }

    @Test
    fun aNewPostAppearsOnTheBoard() {
        val create = Robolectric.buildActivity(CreateCommunityPostActivity::class.java,
            CreateCommunityPostActivity.createIntent(RuntimeEnvironment.getApplication())).setup().get()
        create.findViewById<EditText>(R.id.createPostSubjectInput).setText("Yoga on the roof")
        create.findViewById<EditText>(R.id.createPostDescriptionInput).setText("Sundays at 8, bring a mat.")
        // Submitting goes through the options menu item, not a button in the layout.
        shadowOf(create).clickMenuItem(R.id.action_submit)
        // The form finishes once the post is accepted, and the board it starts is then followed.
        until { create.isFinishing }

        val board = create.follow<BulletinActivity>()
        // The new post makes four rows and is listed first.
        until { board.list(R.id.bulletinRecycler).adapter!!.itemCount == 4 }
        assertEquals("Yoga on the roof", board.list(R.id.bulletinRecycler).text(0, R.id.communityPostSubject))
    }

    @Test
    fun theOwnerDeletesAPost() {
        val board = openBoard()
        // Row 1 is u1's own post; its options button opens a MaterialDialog whose positive action
        // deletes it.
        board.list(R.id.bulletinRecycler).row(1).findViewById<View>(R.id.communityPostOptionsButton).performClick()
        (ShadowDialog.getLatestDialog() as MaterialDialog).getActionButton(WhichButton.POSITIVE).performClick()
        // The board drops to two rows, and the server lookup then confirms p2 is gone.
        until { board.list(R.id.bulletinRecycler).adapter!!.itemCount == 2 }
        assertNull(api.server.state.find("community_posts", "p2"))
    }

    @Test
    fun aPostsConversationsListAndAThreadOpensAndTakesAReply() {
        val board = openBoard()
        board.list(R.id.bulletinRecycler).row(1).findViewById<Button>(R.id.communityPostReplyButton).performClick()
        val conversations = board.follow<BulletinConversationActivity>()
        val threads = conversations.list(R.id.messageThreadRecycler)
        until { threads.adapter!!.itemCount == 2 }
        // A conversation row carries the subject of the post it belongs to.
        assertEquals("Bike for sale", threads.text(0, R.id.bulletinConversationRowSubjectText))

        // Only the row's top area opens the thread.
        threads.row(0).findViewById<View>(R.id.bulletinConversationRowTopArea).performClick()
        val thread = conversations.follow<BulletinMessageThreadActivity>()
        val messages = thread.list(R.id.messagesRecycler)
        until { messages.adapter!!.itemCount == 2 }
        assertEquals("Is the bike still available?", messages.text(1, R.id.messageBodyText))
        // Opening the thread marks t30 read by u1 on the server after the messages load, so it is
        // awaited rather than asserted at once.
        until { api.server.state.find("message_threads", "t30")!!.getAsJsonArray("read_by").any { it.asString == "u1" } }

        thread.findViewById<EditText>(R.id.replyEditText).setText("Yes, come by tonight")
        thread.findViewById<Button>(R.id.sendButton).performClick()
        until { messages.adapter!!.itemCount == 3 }
        assertEquals("Yes, come by tonight", messages.text(2, R.id.messageBodyText))
    }

    @Test
    fun aReplyToANeighboursPostStartsAConversationButAnEmptyOneIsNotSent() {
        val board = openBoard()
        // Row 0 is a neighbour's post, so its button reads Reply and opens a thread directly
        // instead of a conversation list.
        assertEquals("Reply", board.list(R.id.bulletinRecycler).text(0, R.id.communityPostReplyButton))
        board.list(R.id.bulletinRecycler).row(0).findViewById<Button>(R.id.communityPostReplyButton).performClick()
        val thread = board.follow<BulletinMessageThreadActivity>()
        val send = thread.findViewById<Button>(R.id.sendButton)
        // Sending with the reply box empty must make no request.
        send.performClick()
        // Even with a condition already true, until idles the main looper once for 20 ms, giving
        // any queued send a chance to reach the server before the call log is read.
        until { true }
        // Calls are recorded as method and path, so a reply would appear as a path ending in
        // /reply.
        assertFalse(api.server.calls().any { it.endsWith("/reply") })

        thread.findViewById<EditText>(R.id.replyEditText).setText("I have two novels to swap")
        send.performClick()
        // The first reply to a neighbour's post creates a message thread tied to p1 on the server,
        // and the thread screen then shows the reply as its second message.
        until { api.server.state.collection("message_threads").any { it.asJsonObject.get("community_post_id")?.asString == "p1" } }
        until { thread.list(R.id.messagesRecycler).adapter!!.itemCount == 2 }
        assertEquals("I have two novels to swap", thread.list(R.id.messagesRecycler).text(1, R.id.messageBodyText))
    }
}
