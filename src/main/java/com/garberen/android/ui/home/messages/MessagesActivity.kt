/*
 * Shows the user's message threads as a paged list with pull-to-refresh, infinite scroll and a
 * multi-select action mode for archiving or marking threads read. Every full reload calls
 * resetThreadList and then loadThreadPage with page 1. The reset clears the shared thread list and
 * advances listGeneration, so a page that arrives after it is dropped. Scrolling to the last fully
 * visible row requests the next page, which is appended to messageThreads and handed to the
 * adapter. The MultiSelector reports changes through SelectionListener, which opens or closes the
 * action mode whose items send batch requests.
 */
package com.garberen.android.ui.home.messages

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.view.ActionMode
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.core.view.isVisible
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.floatingactionbutton.ExtendedFloatingActionButton
import com.google.android.material.snackbar.Snackbar
import com.garberen.android.Application
import com.garberen.android.api.ApiResponse
import com.garberen.android.api.messages.MessageThreadsApi
import com.garberen.android.api.messages.MessageThreadsRequest
import com.garberen.android.api.messages.ReadReceiptRequest
import com.garberen.android.api.messages.ThreadArchiver
import com.garberen.android.api.messages.archiveAll
import com.garberen.android.api.messages.markAllRead
import com.garberen.android.model.MessageThread
import com.garberen.android.ui.home.NavigationDrawerActivity
import com.garberen.android.ui.messages.MessageThreadActivity
import com.garberen.android.ui.messages.NewMessageActivity
import com.garberen.android.util.selection.MultiSelector
import com.garberen.android.util.selection.SelectionListener
import com.garberen.android.util.selection.SelectionState
import com.garberen.android.util.stringOrDefault
import com.garberen.android.util.toastNetworkError
import com.garberen.thefranklinjohnstongroup.R
import retrofit2.Call
import retrofit2.Callback
import retrofit2.HttpException
import retrofit2.Response

class MessagesActivity : NavigationDrawerActivity(), SelectionListener {

    override val screenName: String? = "Messages"

    /**
     * Looked up on each access, so it returns the coordinator container from the current layout.
     */
    override val snackbarParent: ViewGroup
        get() = findViewById<CoordinatorLayout>(R.id.messagesContainer)

    /**
     * Holds the most recent error snackbar so that a later successful load or archive can dismiss
     * it; each new error replaces it.
     */
    private var snackbar: Snackbar? = null

    /**
     * Taken from the count in each successful page response and passed to updateUnreadCount;
     * resetThreadList sets it back to zero.
     */
    private var unreadCount: Int = 0
    /**
     * Set when a page request starts and cleared in its success or error callback; while it is set
     * the scroll listener starts no new request.
     */
    private var loading: Boolean = false
    /**
     * Starts true, and is set true again by each reset, so the first scroll after a reload can
     * still request a page.
     */
    private var hasMore: Boolean = true
    /**
     * Next page the scroll listener asks for. The initial load passes 1 explicitly, and a success
     * that reports more sets this to 2, so the next scroll fetches page 2.
     */
    private var page = 1
    /** Advanced by each reset, so a page requested before it is not added to the new list. */
    private var listGeneration = 0

    /**
     * Created on first use, which is the first batch archive or mark-read request.
     */
    private val apiClient: MessageThreadsApi by lazy { MessageThreadsApi.create() }
    /**
     * Threads from all pages loaded since the last reset, in arrival order; this same list is what
     * the adapter receives.
     */
    private val messageThreads = mutableListOf<MessageThread>()

    /**
     * Selection is keyed by thread id string, and this activity is passed to it so it can call
     * back.
     */
    private val selector: MultiSelector<String> by lazy { MultiSelector<String>(this) }
    /**
     * The open contextual action mode, or null; onSelectionModeChanged checks it so that only one
     * mode is started.
     */
    private var actionMode: ActionMode? = null

    /**
     * Built lazily with the selector and four callbacks: list updates, row clicks, single-thread
     * mark-read and single-thread archive.
     */
    private val adapter: MessageThreadsAdapter by lazy {
        MessageThreadsAdapter(
            selector,
            this::onMessageThreadsUpdated,
            this::onMessageThreadClicked,
            this::onMessageThreadMarkedRead,
            this::onMessageThreadArchived
        )
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_messages)

        // Pull-to-refresh performs the same full reload from page 1 as onResume.
        findViewById<SwipeRefreshLayout>(R.id.messageThreadSwipeRefreshLayout).setOnRefreshListener {
            resetThreadList()
            loadThreadPage(forceRefresh = true, page = 1)
        }

        findViewById<RecyclerView>(R.id.messageThreadRecycler).adapter = adapter
        findViewById<RecyclerView>(R.id.messageThreadRecycler).attachScrollListener()

        val appBarLayout = findViewById<AppBarLayout>(R.id.messagesAppBarLayout)
        // Apply the elevation once the app bar has been measured
        appBarLayout.viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
            // Layout passes can run before the app bar has a size. The listener stays attached
            // until both dimensions are positive, then removes itself so the elevation is set only
            // once.
            override fun onGlobalLayout() {
                if (appBarLayout.measuredWidth > 0 && appBarLayout.measuredHeight > 0) {
                    appBarLayout.viewTreeObserver.removeOnGlobalLayoutListener(this)
                    appBarLayout.elevation = eightDpPx
                }
            }
        })
        setSupportActionBar(findViewById(R.id.navDrawerToolbar))
        findViewById<ExtendedFloatingActionButton>(R.id.composeMessageButton).setOnClickListener { startActivity(NewMessageActivity.newIntent(this)) }

        // Uses the same key that onSaveInstanceState writes, so selections survive recreation of
        // the activity.
        savedInstanceState?.run {
            (getSerializable("multiselector_state") as? SelectionState)?.also {
                selector.restoreState(it)
            }
        }

        findViewById<RecyclerView>(R.id.messageThreadRecycler).addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)

                // Once no pages remain, every scroll shows the end-of-list text and hides the
                // footer progress bar.
                if (hasMore) {
                    if (!loading) {
                        val layoutManager = findViewById<RecyclerView>(R.id.messageThreadRecycler).layoutManager as LinearLayoutManager

                        // Fires when the last fully visible position is the final loaded thread.
                        // For example, with 20 threads loaded the next page is requested when
                        // position 19 is fully on screen.
                        if (layoutManager != null && layoutManager.findLastCompletelyVisibleItemPosition() == messageThreads.size - 1) {
                            findViewById<ProgressBar>(R.id.messageThreadMoreProgress).visibility = View.VISIBLE
                            loadThreadPage(forceRefresh = true, page = page)
                            findViewById<TextView>(R.id.messageThreadEndThreadsText).visibility = View.GONE
                        }
                    }
                } else {
                    findViewById<TextView>(R.id.messageThreadEndThreadsText).visibility = View.VISIBLE
                    findViewById<ProgressBar>(R.id.messageThreadMoreProgress).visibility = View.GONE
                }
            }
        })
    }

    /**
     * Runs after onCreate as well as on every return to this screen, so the first load and later
     * refreshes both happen here.
     */
    override fun onResume() {
        super.onResume()
        resetThreadList()
        loadThreadPage(forceRefresh = true, page = 1)
    }

    /**
     * The selection is written before super so it is stored in the same bundle.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        outState.putSerializable("multiselector_state", selector.saveState())
        super.onSaveInstanceState(outState)
    }

    fun reloadMessageThreads() {
        resetThreadList()
        loadThreadPage(forceRefresh = true, page = 1)
    }

    /**
     * The add item is visible only when the current user has the "two_way_messaging" feature; when
     * it shows, the toolbar logo's right margin is set to 0.
     */
    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_messages, menu)

        val showSendMessageIcon = Application.getInstance().currentUser.isFeatureEnabled("two_way_messaging")
        findViewById<Toolbar>(R.id.navDrawerToolbar).menu.findItem(R.id.messagesMenuAdd).isVisible = showSendMessageIcon

        if (showSendMessageIcon) {
            val logoImageView = findViewById<ImageView>(R.id.navDrawerToolbarLogo)
            val marginLayoutParams = logoImageView.layoutParams as ViewGroup.MarginLayoutParams
            marginLayoutParams.rightMargin = 0
            logoImageView.layoutParams = marginLayoutParams
        }

        return super.onCreateOptionsMenu(menu)
    }

    /**
     * The add item opens the compose screen, as the floating button does.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean = when (item.itemId) {
        R.id.messagesMenuAdd -> {
            startActivity(NewMessageActivity.newIntent(this))
            true
        }
        else -> super.onOptionsItemSelected(item)
    }

    private val actionModeCallback = object : ActionMode.Callback {
        // Selection mode is turned on, the title is set to the selected count and the compose
        // button is hidden while the mode is open.
        override fun onCreateActionMode(mode: ActionMode, menu: Menu): Boolean {
            mode.menuInflater.inflate(R.menu.menu_messages_multi_select, menu)
            setSelectionMode(true)
            mode.title = selector.selectedIds().size.toString()
            findViewById<ExtendedFloatingActionButton>(R.id.composeMessageButton).hide()
            return true
        }

        // Runs however the mode ends. It turns selection off in the selector and in the UI and
        // shows the compose button again.
        override fun onDestroyActionMode(mode: ActionMode) {
            selector.setSelectable(false)
            setSelectionMode(false)
            findViewById<ExtendedFloatingActionButton>(R.id.composeMessageButton).show()
        }

        // Returns false because the menu does not change after it is created.
        override fun onPrepareActionMode(mode: ActionMode, menu: Menu): Boolean = false
        // Each handled item runs its action and then returns true; the batch actions read the
        // selected ids at the moment of the click.
        override fun onActionItemClicked(mode: ActionMode, item: MenuItem): Boolean = when (item.itemId) {
            R.id.messagesMultiSelectArchiveAll -> {
                archiveSelectedThreads(selector.selectedIds()).let { true }
            }
            R.id.messagesMultiSelectMarkAsRead -> {
                markSelectedThreadsRead(selector.selectedIds()).let { true }
            }
            R.id.messagesMultiSelectSelectAll -> {
                selector.selectAll(adapter.ids()).let { true }
            }
            else -> false
        }
    }

    /**
     * The selector calls this. A new mode is started only when none is open, and hiding the
     * selection always goes through finishActionMode.
     */
    override fun onSelectionModeChanged(show: Boolean) {
        if (show) {
            if (actionMode == null) {
                actionMode = startSupportActionMode(actionModeCallback)
            }
        } else {
            finishActionMode()
        }
    }

    /**
     * The title tracks the number of selected threads. For example, deselecting the last of three
     * selected threads leaves 0, which closes the mode.
     */
    override fun onSelectionCountChanged() {
        val selected = selector.selectedIds().size
        if (selected > 0) {
            actionMode?.title = selected.toString()
        } else {
            finishActionMode()
        }
    }

    /**
     * The field is cleared after finish so that the next selection starts a fresh mode.
     */
    private fun finishActionMode() {
        actionMode?.finish()
        actionMode = null
    }

    /**
     * The generation is captured before the request. If page 3 is requested at generation 4 and a
     * pull-to-refresh then moves it to 5, the page 3 success returns before touching the list.
     */
    private fun loadThreadPage(forceRefresh: Boolean, page: Int) {
        loading = true
        val generation = listGeneration

        MessageThreadsRequest.fetch(
            page = page,
            forceRefresh = forceRefresh,
            onSuccess = { messageThreadPage, more, count ->
                if (generation != listGeneration) return@fetch
                snackbar?.dismiss()

                findViewById<SwipeRefreshLayout>(R.id.messageThreadSwipeRefreshLayout).isRefreshing = false

                unreadCount = count
                updateUnreadCount(unreadCount)
                messageThreads.apply {
                    // The whole accumulated list goes to the adapter, and notifyDataSetChanged
                    // redraws every row, not only the new page.
                    addAll(messageThreadPage)
                    adapter.update(this)
                    adapter.notifyDataSetChanged()
                }

                this.hasMore = more
                if (this.hasMore) {
                    // The page number advances only when the server reports more, so a response
                    // that ends the list leaves it unchanged.
                    this.page = this.page + 1
                    findViewById<TextView>(R.id.messageThreadEndThreadsText).visibility = View.GONE
                } else {
                    findViewById<TextView>(R.id.messageThreadEndThreadsText).visibility = View.VISIBLE
                }
                findViewById<ProgressBar>(R.id.messageThreadMoreProgress).visibility = View.GONE
                loading = false
            },
            onError = { _, message, _, _ ->
                findViewById<SwipeRefreshLayout>(R.id.messageThreadSwipeRefreshLayout).isRefreshing = false
                findViewById<ProgressBar>(R.id.messageThreadMoreProgress).visibility = View.GONE

                val defaultErrorMessage = getString(R.string.error_refreshing_messages)

                snackbar = createErrorSnackbar(message.stringOrDefault(defaultErrorMessage)).apply {
                    // Retry starts a full reload from page 1 rather than repeating the page that
                    // failed.
                    setAction(R.string.retry) {
                        resetThreadList()
                        loadThreadPage(forceRefresh = true, page = 1)
                    }
                    show()
                }

                loading = false
            }
        )
    }

    /**
     * LENGTH_INDEFINITE keeps the snackbar shown until it is dismissed or its action is tapped;
     * the action text is white.
     */
    private fun createErrorSnackbar(text: String): Snackbar = Snackbar
        .make(findViewById(R.id.messageThreadRecycler), text, Snackbar.LENGTH_INDEFINITE)
        .apply { setActionTextColor(ContextCompat.getColor(this@MessagesActivity, R.color.white)) }

    /**
     * A success dismisses any error snackbar and reloads from page 1. The retry action calls this
     * method again with the same thread, so each further failure shows a new snackbar.
     */
    private fun onMessageThreadArchived(messageThread: MessageThread) {
        ThreadArchiver.archive(messageThread,
            onSuccess = {
                snackbar?.dismiss()
                resetThreadList()
                loadThreadPage(true, 1)
            },
            onError = { _, message, _, _ ->
                snackbar = createErrorSnackbar(message.stringOrDefault(getString(R.string.error_archiving_message_thread))).apply {
                    setAction(R.string.retry) { onMessageThreadArchived(messageThread) }
                    show()
                }
            }
        )
    }

    private fun onMessageThreadClicked(messageThread: MessageThread) {
        startActivity(MessageThreadActivity.newIntent(this, messageThread))
    }

    private fun onMessageThreadMarkedRead(messageThread: MessageThread) {
        // The !! throws if the thread has no id. Only a success callback is passed, and it reloads
        // the list from page 1.
        ReadReceiptRequest.markRead(messageThread.id!!, onSuccess = {
            resetThreadList()
            loadThreadPage(true, 1)
        })
    }

    /**
     * The refresh spinner shows while the request runs. On failure the spinner stops, a
     * network-error toast appears and the action mode stays open with its selection.
     */
    private fun archiveSelectedThreads(messageThreadIds: List<String>) {
        findViewById<SwipeRefreshLayout>(R.id.messageThreadSwipeRefreshLayout).isRefreshing = true

        apiClient.archiveAll(messageThreadIds).enqueue(object: Callback<ApiResponse> {
            override fun onFailure(call: Call<ApiResponse>, t: Throwable) {
                findViewById<SwipeRefreshLayout>(R.id.messageThreadSwipeRefreshLayout).isRefreshing = false
                this@MessagesActivity.toastNetworkError()
            }

            // Retrofit calls onResponse for any HTTP status. An error status is handled as a
            // failure; otherwise the list reloads and the action mode ends.
            override fun onResponse(call: Call<ApiResponse>, response: Response<ApiResponse>) {
                if (!response.isSuccessful) return onFailure(call, HttpException(response))
                resetThreadList()
                loadThreadPage(true, 1)
                finishActionMode()
            }
        })
    }

    /**
     * Handled like archiveSelectedThreads: a non-success status is routed to onFailure, and a
     * success reloads the list and closes the action mode.
     */
    private fun markSelectedThreadsRead(messageThreadIds: List<String>) {
        findViewById<SwipeRefreshLayout>(R.id.messageThreadSwipeRefreshLayout).isRefreshing = true

        apiClient.markAllRead(messageThreadIds).enqueue(object: Callback<ApiResponse> {
            override fun onFailure(call: Call<ApiResponse>, t: Throwable) {
                findViewById<SwipeRefreshLayout>(R.id.messageThreadSwipeRefreshLayout).isRefreshing = false
                this@MessagesActivity.toastNetworkError()
            }

            override fun onResponse(call: Call<ApiResponse>, response: Response<ApiResponse>) {
                if (!response.isSuccessful) return onFailure(call, HttpException(response))
                resetThreadList()
                loadThreadPage(true, 1)
                finishActionMode()
            }
        })
    }

    /**
     * Called by the adapter with the list it now shows, so the empty-state text matches what is
     * displayed.
     */
    private fun onMessageThreadsUpdated(messageThreads: List<MessageThread>) {
        findViewById<TextView>(R.id.messageThreadNoThreadsText).isVisible = messageThreads.isEmpty()
    }

    /**
     * Also turns on the refresh spinner, which the success or error callback of the following
     * loadThreadPage turns off.
     */
    private fun resetThreadList() {
        unreadCount = 0
        hasMore = true
        page = 1
        messageThreads.clear()
        listGeneration++
        findViewById<SwipeRefreshLayout>(R.id.messageThreadSwipeRefreshLayout).isRefreshing = true
    }

    companion object {
        /**
         * The message resource is resolved to text when the intent is built, and the extra is left
         * out when no resource is passed.
         */
        fun newIntent(context: Context, snackbarMessage: Int? = null): Intent {
            return Intent(context, MessagesActivity::class.java).apply {
                snackbarMessage?.also { putExtra("md.extras.snackbar_message", context.getString(it)) }
            }
        }
    }
}
