/*
 * Shows the message threads attached to one bulletin post, paging them in from
 * CommunityPostMessageThreadsRequest into a shared threads list that MessageThreadAdapter
 * displays. The post id arrives as the "messageId" intent extra built by createIntent and is read
 * in onCreate. Each resume, swipe-to-refresh or snackbar retry calls resetThreads and then
 * loadThreads for page 1. The scroll listener asks for nextPage once the last row is fully
 * visible. The isLoading, hasMore and nextPage fields link these paths: loadThreads sets
 * isLoading, and its callbacks clear it and update the paging state.
 */
package com.garberen.android.ui.home.bulletin

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.View
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.google.android.material.snackbar.Snackbar
import com.garberen.android.ResourceIds
import com.garberen.android.model.MessageThread
import com.garberen.android.api.messages.CommunityPostMessageThreadsRequest
import com.garberen.android.util.BaseActivity
import com.garberen.android.util.Logger
import com.garberen.android.util.selection.SelectionState
import com.garberen.android.util.stringOrDefault
import com.garberen.thefranklinjohnstongroup.R

class BulletinConversationActivity : BaseActivity() {
    private var snackbar: Snackbar? = null
    /**
     * Thread count reported by the latest successful response; each page overwrites it rather than
     * adding to it.
     */
    private var unreadCount = 0
    /**
     * Stays true while a request is in flight, so the scroll listener does not start a second page
     * load on top of it.
     */
    private var isLoading = false
    override val screenName: String? get() {
        return bulletinScreenName
    }

    private val bulletinScreenName: String? = "BULLETIN_CONVERSATIONS"
    /**
     * Post id sent with every page request; assigned from the intent extras in onCreate.
     */
    private var messageId: String = ""

    /**
     * Collects every page loaded since the last resetThreads; the adapter always receives this
     * whole list, not just the newest page.
     */
    private val threads: MutableList<MessageThread> = ArrayList()
    /**
     * hasMore comes from the latest response; nextPage is the page the scroll listener requests
     * next, starting at 1.
     */
    private var hasMore = true
    private var nextPage = 1
    override fun onCreate(savedInstanceState: Bundle?) {

        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_bulletin_conversation)

        findViewById<SwipeRefreshLayout>(ResourceIds.messageThreadSwipeRefreshLayout).setOnRefreshListener {
            resetThreads()
            loadThreads(true)
        }

        val recycler: RecyclerView = findViewById(ResourceIds.messageThreadRecycler)
        recycler.adapter = adapter
        val args = intent.extras
        // Without extras there is no post to load, so the screen closes. createIntent adds no
        // extra when given a null id, which leads here.
        if (args == null || args.isEmpty) {
            Logger.error("Bulletin Conversation must received extras")
            finish()
            return
        }

        messageId = args.getString("messageId")!!

        if (savedInstanceState != null) {
            val multiSelectState: SelectionState? =
                savedInstanceState.getSerializable("multiselector_state") as? SelectionState
        }

        // Loads the next page once the last thread is fully visible
        recycler.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                // Once a response reports no more pages, each further scroll only shows the
                // end-of-list text and hides the paging spinner.
                if (hasMore) {
                    if (!isLoading) {
                        val recycler: RecyclerView = findViewById(ResourceIds.messageThreadRecycler)
                        val layoutManager = recycler.layoutManager as LinearLayoutManager
                        val lastVisibleItemIndex: Int = layoutManager.findLastCompletelyVisibleItemPosition()
                        // Compares against the last index of the loaded list. With 20 threads, row
                        // 19 being fully on screen requests nextPage, for example page 2 after the
                        // first load.
                        if (lastVisibleItemIndex == threads.size - 1) {
                            val progress: ProgressBar = findViewById(ResourceIds.messageThreadMoreProgress)
                            progress.visibility = View.VISIBLE
                            loadThreads(true, nextPage)
                            findViewById<TextView>(ResourceIds.messageThreadEndThreadsText).visibility = View.GONE
                        }
                    }
                } else {
                    findViewById<TextView>(ResourceIds.messageThreadEndThreadsText).visibility = View.VISIBLE
                    findViewById<ProgressBar>(ResourceIds.messageThreadMoreProgress).visibility = View.GONE
                }
            }
        })

        findViewById<Toolbar>(ResourceIds.basicToolbar).setOnClickListener{
            onBackPressed()
        }
        findViewById<Toolbar>(ResourceIds.basicToolbar).title = "Bulletin Conversations"
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        return super.onCreateOptionsMenu(menu)
    }

    /**
     * Runs after onCreate and on every return to the screen, so the list is rebuilt from page 1
     * each time, for example after coming back from a thread opened by onMessageThreadClicked.
     */
    override fun onResume() {
        super.onResume()
        resetThreads()
        loadThreads(true)
    }

    private val adapter: MessageThreadAdapter by lazy {
        MessageThreadAdapter(::onMessageThreadClicked)
    }

    /**
     * Defaults to page 1; paging calls pass nextPage. Both callbacks stop the swipe spinner and
     * clear isLoading, so a failed request does not block later loads.
     */
    private fun loadThreads(forceRefresh: Boolean = false, page: Int = 1) {
        isLoading = true
        CommunityPostMessageThreadsRequest.load(page, forceRefresh, messageId, { messageThreads,
                                                                                hasMoreMessage,
                                                                                count ->
            snackbar?.dismiss()
            findViewById<SwipeRefreshLayout>(ResourceIds.messageThreadSwipeRefreshLayout).isRefreshing = false
            unreadCount = count
            // Appends rather than replaces, relying on resetThreads having emptied the list before
            // any page-1 load.
            threads.addAll(messageThreads)
            adapter.submitThreads(threads)
            adapter.notifyDataSetChanged()
            hasMore = hasMoreMessage
            if (hasMore) {
                // Advances only while more pages remain; for example, a page-2 response with
                // hasMore true sets nextPage to 3.
                ++nextPage
                findViewById<TextView>(ResourceIds.messageThreadEndThreadsText).visibility = View.GONE
            } else {
                findViewById<TextView>(ResourceIds.messageThreadEndThreadsText).visibility = View.VISIBLE
            }
            findViewById<ProgressBar>(ResourceIds.messageThreadMoreProgress).visibility = View.GONE
            isLoading = false
        }, { _, error, _, _ ->
            findViewById<SwipeRefreshLayout>(ResourceIds.messageThreadSwipeRefreshLayout).isRefreshing = false
            val errorMessage: String = getString(R.string.error_refreshing_messages)
            snackbar = makeSnackbar(error.stringOrDefault(errorMessage))
            // Retry starts over from page 1 instead of repeating the failed page.
            snackbar!!.setAction(R.string.retry) { resetThreads(); loadThreads(true) }
            snackbar!!.show()
            isLoading = false
        })
    }

    private fun makeSnackbar(text: String): Snackbar {
        val recycler: RecyclerView = findViewById(ResourceIds.messageThreadRecycler)
        // The indefinite length keeps the error visible until a later successful load dismisses it
        // or the user taps retry.
        val snackbar = Snackbar.make(recycler, text, Snackbar.LENGTH_INDEFINITE)
        snackbar.setActionTextColor(ContextCompat.getColor(this, R.color.white))
        return snackbar
    }


    /**
     * Called before every page-1 load. It turns the swipe spinner on, and only the callbacks in
     * loadThreads turn it off.
     */
    private fun resetThreads() {
        hasMore = true
        nextPage = 1
        threads.clear()
        findViewById<SwipeRefreshLayout>(ResourceIds.messageThreadSwipeRefreshLayout).isRefreshing = true
    }

    private fun onMessageThreadClicked(messageThread: MessageThread) {
        // Opens the chosen thread; this listing is reloaded from page 1 when the screen resumes.
        startActivity(BulletinMessageThreadActivity.newIntent(this, messageThread, true))
    }

    companion object {
        /**
         * A null messageId adds no extra, and onCreate then finishes the activity.
         */
        fun createIntent(context: Context, messageId: String? = null): Intent {

            val intent = Intent(context, BulletinConversationActivity::class.java)
            if(messageId != null) {
                intent.putExtra("messageId", messageId)
            }
            return intent
        }
    }
}
