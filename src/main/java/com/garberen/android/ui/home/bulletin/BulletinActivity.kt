/*
 * Shows the bulletin board's posts in a swipe-to-refresh list and sends each row's buttons to the
 * reply, conversation-list and thread screens. Every onResume calls loadPosts. loadPosts marks the
 * list as refreshing and runs CommunityPostsRequest. On success it hands the parsed posts to
 * CommunityPostAdapter and toggles the empty text. On failure it shows an indefinite snackbar
 * whose Retry action calls loadPosts again. The snackbar field keeps that bar so the next
 * successful load can dismiss it, and each of the three click handlers receives the tapped row's
 * CommunityPost.
 */
package com.garberen.android.ui.home.bulletin

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.core.view.isVisible
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.google.android.material.snackbar.Snackbar
import com.garberen.android.api.ApiRequest
import com.garberen.android.api.community.CommunityPostsRequest
import com.garberen.android.model.MessageThread
import com.garberen.android.model.messagable.CommunityPost
import com.garberen.android.ui.home.NavigationDrawerActivity
import com.garberen.android.util.stringOrDefault
import com.garberen.thefranklinjohnstongroup.R
import org.json.JSONObject

/**
 * The building's bulletin board: the residents' posts, newest first. A resident replies to a post
 * (a private conversation with its author), reads the conversations on their own posts, deletes
 * their own posts, and writes new ones.
 */
class BulletinActivity : NavigationDrawerActivity() {

    override val screenName: String = "Bulletin"

    override val snackbarParent: ViewGroup
        get() = findViewById(R.id.bulletinContainer)

    /**
     * Holds the failure bar, which never times out, so a later successful load can dismiss it; it
     * stays null until the first failure.
     */
    private var snackbar: Snackbar? = null

    /**
     * Built on first use in onCreate; each handler receives the post of the tapped row.
     */
    private val adapter: CommunityPostAdapter by lazy {
        CommunityPostAdapter(this, ::onReplyClick, ::onConversationClick, ::onConversationThreadClick)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_bulletin)

        findViewById<RecyclerView>(R.id.bulletinRecycler).adapter = adapter
        findViewById<SwipeRefreshLayout>(R.id.bulletinSwipeRefreshLayout).setOnRefreshListener { loadPosts() }
        findViewById<FloatingActionButton>(R.id.bulletinCreatePostButton).setOnClickListener {
            startActivity(CreateCommunityPostActivity.createIntent(this))
        }
    }

    override fun onResume() {
        super.onResume()
        // Posts and their conversations change on the other screens, so every return reloads.
        loadPosts()
    }

    private fun loadPosts() {
        // Turns the spinner on for loads started by onResume or by the Retry action; a swipe has
        // already turned it on.
        findViewById<SwipeRefreshLayout>(R.id.bulletinSwipeRefreshLayout).isRefreshing = true
        CommunityPostsRequest(object : ApiRequest.RequestCallback {
            override fun onSuccess(jsonResult: JSONObject) {
                snackbar?.dismiss()
                findViewById<SwipeRefreshLayout>(R.id.bulletinSwipeRefreshLayout).isRefreshing = false
                val posts = CommunityPost.parseList(jsonResult)
                adapter.setItems(posts)
                // Follows the parsed list, so a board with no posts shows this text instead of a
                // blank list.
                findViewById<TextView>(R.id.bulletinEmptyText).isVisible = posts.isEmpty()
            }

            override fun onFailure(code: Int?, message: String?, failedRequest: ApiRequest, response: JSONObject?) {
                findViewById<SwipeRefreshLayout>(R.id.bulletinSwipeRefreshLayout).isRefreshing = false
                // LENGTH_INDEFINITE keeps the error up until Retry or a later successful load; the
                // server's message goes through stringOrDefault with the generic refresh error as
                // the fallback.
                snackbar = Snackbar.make(
                    findViewById(R.id.bulletinRecycler),
                    message.stringOrDefault(getString(R.string.error_refreshing_bulletin)),
                    Snackbar.LENGTH_INDEFINITE
                ).apply {
                    setActionTextColor(ContextCompat.getColor(this@BulletinActivity, R.color.white))
                    setAction(R.string.retry) { loadPosts() }
                    show()
                }
            }
        }).apply {
            setRefresh(true)
            execute()
        }
    }

    /** The resident's conversation with the author: the one they have, or a new one. */
    private fun onReplyClick(post: CommunityPost) {
        // singleOrNull reuses the thread only when the post has exactly one; with none, or with
        // several, a new MessageThread is built from the post.
        val thread = post.messageThreads?.singleOrNull() ?: MessageThread(post)
        startActivity(BulletinMessageThreadActivity.newIntent(this, thread, false))
    }

    private fun onConversationClick(post: CommunityPost) {
        startActivity(BulletinConversationActivity.createIntent(this, post.id))
    }

    /** An own post with one conversation: straight to it. */
    private fun onConversationThreadClick(post: CommunityPost) {
        // Reads the first thread without a check, so this handler must only be called for a post
        // that has at least one conversation.
        startActivity(BulletinMessageThreadActivity.newIntent(this, post.messageThreads[0], false))
    }

    companion object {
        /**
         * CLEAR_TOP with SINGLE_TOP brings an existing board back to the top, drops the screens
         * above it and hands it the intent instead of recreating it; its onResume then reloads the
         * posts.
         */
        fun newIntent(context: Context): Intent =
            Intent(context, BulletinActivity::class.java)
                .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP)
    }
}
