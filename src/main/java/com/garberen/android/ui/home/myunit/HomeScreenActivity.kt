/*
 * Runs the home screen. On create it hides the app chrome and plays an intro: the logos fade in,
 * the card list slides up, and the property logo moves into the toolbar. After that the app bar
 * and floating button appear and an in-app review may be requested. A HomeViewModel from
 * MyUnitViewModelFactory publishes HomeViewState, and each state drives the refresh spinner,
 * logout, the shapeshifter prompt, error snackbars and, when a user is present, a full rebuild of
 * the cards. Typed maintenance review inputs are captured into reviewInputs before each rebuild or
 * pause and written back afterwards. Card taps open other activities or make network calls behind
 * blocking dialogs.
 */
package com.garberen.android.ui.home.myunit

import android.animation.AnimatorSet
import android.animation.RectEvaluator
import android.animation.ValueAnimator
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.Rect
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.animation.LinearInterpolator
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RatingBar
import android.widget.TextView
import android.widget.Toast
import androidx.annotation.StringRes
import androidx.cardview.widget.CardView
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.animation.doOnEnd
import androidx.core.animation.doOnStart
import androidx.core.view.ViewCompat
import androidx.core.widget.NestedScrollView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.lifecycle.viewModelScope
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import androidx.transition.Fade
import androidx.transition.Slide
import androidx.transition.TransitionManager
import androidx.transition.TransitionSet
import com.afollestad.materialdialogs.MaterialDialog
import com.bumptech.glide.signature.ObjectKey
import com.google.android.material.animation.MatrixEvaluator
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.button.MaterialButton
import com.google.android.material.floatingactionbutton.ExtendedFloatingActionButton
import com.google.android.material.snackbar.Snackbar
import com.google.android.play.core.review.ReviewInfo
import com.google.android.play.core.review.ReviewManagerFactory
import com.garberen.android.AppFlags
import com.garberen.android.Application
import com.garberen.android.ResourceIds
import com.garberen.android.api.ApiResponse
import com.garberen.android.api.account.AccountApi
import com.garberen.android.api.moveinreport.MoveInReportApi
import com.garberen.android.api.packages.SelfPickUpApi
import com.garberen.android.api.usersurveys.UserSurveyApi
import com.garberen.android.model.MaintenanceRequest
import com.garberen.android.model.MessageThread
import com.garberen.android.model.MoveInReport
import com.garberen.android.model.PreMoveInChecklistData
import com.garberen.android.model.User
import com.garberen.android.model.messagable.Messagable
import com.garberen.android.ui.ReactNativeActivity
import com.garberen.android.ui.authorizedentrants.NewAuthorizedEntrantActivity
import com.garberen.android.ui.authorizedentrants.NewVisitorActivity
import com.garberen.android.ui.home.NavigationDrawerActivity
import com.garberen.android.ui.home.iwantto.IWantToActivity
import com.garberen.android.ui.home.myunit.cards.AuthorizedEntrantsCard
import com.garberen.android.ui.home.myunit.cards.GuestCard
import com.garberen.android.ui.home.myunit.cards.LeaseRenewalOfferCard
import com.garberen.android.ui.home.myunit.cards.MaintenanceRequestsCard
import com.garberen.android.ui.home.myunit.cards.MaintenanceReviewCard
import com.garberen.android.ui.home.myunit.cards.MoveInReportCard
import com.garberen.android.ui.home.myunit.cards.PackagesCard
import com.garberen.android.ui.home.myunit.cards.PaymentsCard
import com.garberen.android.ui.home.myunit.cards.PreMoveInChecklistCard
import com.garberen.android.ui.home.myunit.cards.RentCard
import com.garberen.android.ui.home.myunit.cards.ReservationsCard
import com.garberen.android.ui.home.myunit.cards.RsvpCard
import com.garberen.android.ui.home.myunit.cards.SurveyCard
import com.garberen.android.ui.leaserenewaloffers.LeaseRenewalOfferActivity
import com.garberen.android.ui.maintenancerequests.MaintenanceRequestActivity
import com.garberen.android.ui.messages.MessageThreadActivity
import com.garberen.android.ui.moveinreport.MoveInReportRoomActivity
import com.garberen.android.ui.moveinreport.summary.MoveInReportSummaryActivity
import com.garberen.android.ui.payments.ClickPayActivity
import com.garberen.android.ui.reservations.ReservableSpacesActivity
import com.garberen.android.ui.sharedcomponents.SignAndSubmitDialogFragment
import com.garberen.android.ui.survey.SurveyActivity
import com.garberen.android.util.AppUpdates
import com.garberen.android.util.BitmapRequestBodies
import com.garberen.android.util.Branding
import com.garberen.android.util.Logger
import com.garberen.android.util.TileClickListener
import com.garberen.android.util.copyToClipboard
import com.garberen.android.util.findViewsWithTag
import com.garberen.android.util.getThemedColor
import com.garberen.android.util.load
import com.garberen.android.util.loadImage
import com.garberen.android.util.showSnackbar
import com.garberen.android.util.toastNetworkError
import com.garberen.thefranklinjohnstongroup.R
import java.util.Calendar
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.launch
import org.threeten.bp.LocalDate
import org.threeten.bp.format.DateTimeFormatter
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Implements OnSignatureSubmitListener, so a signature captured for a package checkout is
 * delivered back to onSignatureSubmitted in this activity.
 */
class HomeScreenActivity : NavigationDrawerActivity(), SignAndSubmitDialogFragment.OnSignatureSubmitListener {
    private lateinit var viewModel: HomeViewModel
    /**
     * Maintenance review rating and feedback text, keyed by the id stored in each review card's id
     * holder tag. It is null until the first save, and each save replaces the whole map.
     */
    private var reviewInputs: Map<String, MaintenanceReviewInput>? = null
    /**
     * Limits updateTermsAndCondition to the first resume that finds a current user. If that call
     * throws, this stays false and the next resume tries again.
     */
    private var hasLoadedUser = false
    private val packageService = SelfPickUpApi.getInstance()
    private val title = "My Unit"
    override val screenName get() = title
    /**
     * The coordinator layout is also the anchor for the payment portal snackbar in
     * onRentCardAddClick.
     */
    override fun getContainerView(): ViewGroup = findViewById<CoordinatorLayout>(ResourceIds.homeContainer)

    // Misc
    private val buildingTilesAdapter = BuildingTileAdapter()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_home)
        val currentYear = LocalDate.now().format(DateTimeFormatter.ofPattern("yyyy"))
        val copyrightText = findViewById<TextView>(ResourceIds.homeCopyright)
        copyrightText.text = getString(R.string.my_unit_md_logo_copyright, currentYear)

        // initViewModel calls updateCache on the HomeViewModel before observation is wired at the
        // end of onCreate. ViewModelProviders returns the same instance for this activity, so the
        // later lookup reuses it.
        if (AppUpdates.needsUpdate(this)) {
            initViewModel()
        }

        if (!isFinishing) {
            // Start the intro animation right away if the layout is already laid out, otherwise once it is
            showInitialCardState()

            val rootLayout = findViewById<CoordinatorLayout>(ResourceIds.homeContainer)
            // startAnimation reads left, top, right and bottom of the property and toolbar logos
            // to build its start and end rectangles. Those values are only meaningful after a
            // layout pass, so the start waits for one when none has happened yet.
            if (ViewCompat.isLaidOut(rootLayout) && !rootLayout.isLayoutRequested) {
                startAnimation()
            } else {
                rootLayout.addOnLayoutChangeListener(object : View.OnLayoutChangeListener {
                    override fun onLayoutChange(
                        v: View,
                        left: Int,
                        top: Int,
                        right: Int,
                        bottom: Int,
                        oldLeft: Int,
                        oldTop: Int,
                        oldRight: Int,
                        oldBottom: Int
                    ) {
                        // The listener removes itself before starting, so the intro runs once.
                        // Later layout passes, such as those caused by rendering cards, do not
                        // restart it.
                        v.removeOnLayoutChangeListener(this)
                        startAnimation()
                    }
                })
            }
        }

        findViewById<RecyclerView>(ResourceIds.buildingTilesRecycler).apply {
            adapter = buildingTilesAdapter
            setHasFixedSize(true)
            // Up to ten off-screen tile views are kept for reuse. The snap helper settles each
            // fling with the tile nearest the center aligned to it.
            setItemViewCacheSize(10)
            androidx.recyclerview.widget.LinearSnapHelper()
                .attachToRecyclerView(this)
        }

        findViewById<SwipeRefreshLayout>(ResourceIds.homeSwipeRefreshLayout).apply {
            // This listener reads viewModel, which is assigned at the end of onCreate. It only
            // fires on a user pull, which comes after that assignment.
            setOnRefreshListener { viewModel.refresh() }
        }

        val nestedScrollView = findViewById<NestedScrollView>(ResourceIds.homeScrollView)
        nestedScrollView.setOnScrollChangeListener(NestedScrollView.OnScrollChangeListener { _, _, scrollY, _, oldScrollY ->
            val isNearTop = scrollY < 1500 || scrollY < oldScrollY
            setFabExtended(isNearTop)
            // canScrollVertically(-1) is true once the content has left the top. Then the app bar
            // gets toolbarElevation; at the top it is drawn flat.
            if (findViewById<NestedScrollView>(ResourceIds.homeScrollView)!!.canScrollVertically(-1)) {
                findViewById<AppBarLayout>(ResourceIds.navDrawerAppBarLayout)!!.elevation = toolbarElevation
            } else {
                findViewById<AppBarLayout>(ResourceIds.navDrawerAppBarLayout)!!.elevation = 0F
            }
        })

        findViewById<ExtendedFloatingActionButton>(ResourceIds.iWantToFAB).setOnClickListener {
            startActivity(IWantToActivity.createIntent(this))
        }

        findViewById<MaterialButton>(ResourceIds.shapeshifterPromptButton)!!.setOnClickListener {
            getShapeshifterHelper().acceptShapeshifter()
        }

        // observeViewModel is attached through also before the first onResume, so the state posted
        // by the refresh there is already observed.
        viewModel = ViewModelProviders
            .of(this, MyUnitViewModelFactory(AccountApi.getInstance(), getShapeshifterHelper()))
            .get(HomeViewModel::class.java)
            .also(::observeViewModel)
    }

    override fun onDestroy() {
        super.onDestroy()
        // A dialog still showing when its activity is destroyed leaks its window, so it is
        // dismissed here.
        if (savingDialog.isShowing) savingDialog.dismiss()
    }

    override fun onPause() {
        super.onPause()
        // Captures what the user typed on maintenance review cards before leaving. The refresh on
        // the next resume rebuilds the cards, and restoreReviewInputs then writes these values
        // back.
        saveReviewInputs()
    }

    override fun onResume() {
        super.onResume()
        // Refreshes on every resume, so returning from any child activity reloads user data and
        // cards.
        viewModel.refresh()
        // Failures here are only printed. hasLoadedUser is set after the call, so a throw leaves
        // it false.
        try {
            if (Application.getInstance().currentUser != null && !hasLoadedUser) {
                viewModel.updateTermsAndCondition(this, Application.getInstance().currentUser.id)
                hasLoadedUser = true
            }
        } catch (err: Exception) {
            err.printStackTrace()
        }
        // This restores into the cards that exist now. A state arriving later from the refresh
        // goes through its own save, render and restore in observeViewModel.
        restoreReviewInputs()
    }

    /*
     * PACKAGE CHECKOUT
     */

    override fun onSignatureSubmitted(bitmap: Bitmap, id: String) {
        // The non-cancelable dialog blocks the screen during the upload. Both callbacks hide it
        // rather than dismiss it, so the same lazy instance can be shown again.
        savingDialog.show()
        val body = BitmapRequestBodies.toRequestBody(bitmap)
        // The id names the package being checked out, and the request body carries the signature
        // image.
        packageService.checkOut(id, body).enqueue(object : Callback<ApiResponse> {
            override fun onFailure(call: Call<ApiResponse>, t: Throwable) {
                savingDialog.hide()
                t.printStackTrace()
                toastNetworkError("We couldn't check out your package. Please try again later.")
            }

            override fun onResponse(call: Call<ApiResponse>, response: Response<ApiResponse>) {
                savingDialog.hide()
                // Success needs both a successful HTTP status and a body whose success flag is
                // true. Any other outcome falls through to the failure message below.
                if (response.isSuccessful) {
                    val body = response.body()
                    if (body != null && body.success) {
                        // This flag is one of those requestReview counts toward its two-action
                        // threshold.
                        AppFlags.setHasCheckedOutPackage(true)
                        toastNetworkError("Package successfully checked out.")
                        // onBackPressed pops whatever is on top, and refresh then reloads the
                        // cards so the checked-out package is reflected.
                        onBackPressed()
                        viewModel.refresh()
                        return
                    }
                }
                toastNetworkError("We couldn't check out your package. Please try again later.")
            }
        })
    }

    /**
     * Created on first access and shared by every checkout attempt. onDestroy reads isShowing,
     * which also creates it if it was never used.
     */
    private val savingDialog by lazy {
        MaterialDialog(this@HomeScreenActivity).apply {
            message(R.string.dialog_content_saving)
            cancelable(false)
        }
    }

    /*
     * INITIAL LOAD ANIMATION
     */

    private fun showInitialCardState() {
        // Set initial state for animation
        findViewById<ExtendedFloatingActionButton>(ResourceIds.iWantToFAB)!!.visibility = View.GONE
        // INVISIBLE, unlike GONE, keeps these views in the layout. This lets startAnimation read
        // the toolbar logo's final bounds while it is hidden.
        findViewById<AppBarLayout>(ResourceIds.navDrawerAppBarLayout)!!.visibility = View.INVISIBLE
        findViewById<ImageView>(ResourceIds.navDrawerToolbarLogo)!!.visibility = View.INVISIBLE
        findViewById<SwipeRefreshLayout>(ResourceIds.homeSwipeRefreshLayout)!!.visibility = View.INVISIBLE

        // Immersive fullscreen flags hide the status and navigation bars during the intro. doOnEnd
        // in startAnimation replaces them with layout-only flags, which bring the bars back.
        window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_IMMERSIVE or
                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or
                View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE or
                View.SYSTEM_UI_FLAG_FULLSCREEN or
                View.SYSTEM_UI_FLAG_HIDE_NAVIGATION

        // With a logo signature, the logo is loaded from the helper's URL and keyed by an
        // ObjectKey of that signature. A changed signature therefore loads fresh instead of
        // reusing a cached image; without one, the bundled drawable is used.
        val logoSignature = getShapeshifterHelper().logoSignature
        if (logoSignature != null) {
            val signature = ObjectKey(logoSignature)
            findViewById<ImageView>(ResourceIds.homeAnimPropertyLogo).loadImage(
                getShapeshifterHelper().logoUrl,
                ImageView.ScaleType.FIT_CENTER,
                signature,
                null
            )
        } else {
            findViewById<ImageView>(ResourceIds.homeAnimPropertyLogo).setImageResource(R.drawable.color_logo)
        }
    }

    /**
     * Plays two animators in sequence. logosFadeIn waits 400 ms, then fades both logos in over 200
     * ms. logoMove starts after that, waits 1200 ms and runs for 400 ms. The whole intro takes
     * about 2200 ms after start, which includes the delay before the fade.
     */
    private fun startAnimation() {
        val logosFadeIn = ValueAnimator.ofFloat(0F, 1F)
        logosFadeIn.startDelay = 400
        logosFadeIn.duration = 200
        logosFadeIn.interpolator = LinearInterpolator()
        logosFadeIn.addUpdateListener {
            val alpha = it.animatedValue as Float
            findViewById<ImageView>(ResourceIds.homeAnimPropertyLogo).alpha = alpha
            findViewById<ImageView>(ResourceIds.homeAnimPropertyManagementLogo).alpha = alpha
        }

        // No interpolator is set, so the ValueAnimator default easing applies. The elapsed value
        // below is duration times the eased value, so it follows eased progress rather than
        // wall-clock time.
        val logoMove = ValueAnimator.ofFloat(0F, 1F)
        logoMove.startDelay = 1200
        logoMove.duration = 400
        val propertyLogo = findViewById<ImageView>(ResourceIds.homeAnimPropertyLogo)
        val toolbarLogo = findViewById<ImageView>(ResourceIds.navDrawerToolbarLogo)
        // Both rectangles are captured once, from the layout as it stands when the animation is
        // built.
        val logoStartBounds = Rect(propertyLogo.left, propertyLogo.top, propertyLogo.right, propertyLogo.bottom)
        val logoEndBounds = Rect(toolbarLogo.left, toolbarLogo.top, toolbarLogo.right, toolbarLogo.bottom)
        val logoBounds = Rect()
        // The evaluator writes each result into the reused logoBounds rect. That is why the return
        // value of evaluate is ignored and logoBounds is read afterwards.
        val logoBoundsEvaluator = RectEvaluator(logoBounds)
        // The property logo's current image matrix is the start value and the toolbar logo's is
        // the end value. MatrixEvaluator blends between the two.
        val logoStartMatrix = propertyLogo.imageMatrix
        val logoEndMatrix = toolbarLogo.imageMatrix
        val logoMatrixEvaluator = MatrixEvaluator()
        logoMove.addUpdateListener {
            val fraction = it.animatedValue as Float
            // For example, a value of 0.5 gives 200: the management logo has already faded out
            // (past 100), and the logo has not started moving (under 240).
            val elapsed = logoMove.duration * fraction
            // Fade out the management logo during the first 100 ms
            if (elapsed <= 100F) {
                // For example, elapsed 25 gives alpha 0.75, and elapsed 100 gives 0.
                findViewById<ImageView>(ResourceIds.homeAnimPropertyManagementLogo).alpha = (100F - elapsed) / 100F
            }
            val swipeRefreshLayout = findViewById<SwipeRefreshLayout>(ResourceIds.homeSwipeRefreshLayout)
            // The offset falls from the full layout height at 0 to none at 1, sliding the card
            // list up into place.
            swipeRefreshLayout.translationY = (1 - fraction) * swipeRefreshLayout.height
            // Move the logo into the toolbar during the last 160 ms
            if (elapsed >= 240F) {
                // Progress runs from 0 at elapsed 240 to 1 at 400. For example, elapsed 320 gives
                // 0.5.
                val progress = (elapsed - 240F) / 160F
                logoBoundsEvaluator.evaluate(progress, logoStartBounds, logoEndBounds)
                val matrix = logoMatrixEvaluator.evaluate(progress, logoStartMatrix, logoEndMatrix)
                findViewById<ImageView>(ResourceIds.homeAnimPropertyLogo).apply {
                    // Setting the edges directly moves the view without a layout pass. These
                    // positions hold only until the next layout, and doOnEnd swaps in the real
                    // toolbar logo and hides this view.
                    left = logoBounds.left
                    top = logoBounds.top
                    right = logoBounds.right
                    bottom = logoBounds.bottom
                    imageMatrix = matrix
                }
            }
        }

        val animatorSet = AnimatorSet()
        animatorSet.playSequentially(logosFadeIn, logoMove)
        // Runs when the set starts, before the 400 ms fade delay. It zeroes both logo alphas and
        // pushes the card list down by its full height, so the list stays off-screen until
        // logoMove brings it up.
        animatorSet.doOnStart {
            findViewById<ImageView>(ResourceIds.homeAnimPropertyLogo).alpha = 0F
            findViewById<ImageView>(ResourceIds.homeAnimPropertyManagementLogo).alpha = 0F
            findViewById<ImageView>(ResourceIds.homeAnimPropertyLogo).visibility = View.VISIBLE
            // The management logo is made visible only for the PRO branding tier.
            if (Branding.tier == Branding.Tier.PRO) {
                findViewById<ImageView>(ResourceIds.homeAnimPropertyManagementLogo).visibility = View.VISIBLE
            }
            setStatusBarColor(Color.WHITE)
            val swipeRefreshLayout = findViewById<SwipeRefreshLayout>(ResourceIds.homeSwipeRefreshLayout)
            swipeRefreshLayout.translationY = swipeRefreshLayout.height.toFloat()
            swipeRefreshLayout.visibility = View.VISIBLE
        }
        animatorSet.doOnEnd {
            findViewById<ImageView>(ResourceIds.navDrawerToolbarLogo).visibility = View.VISIBLE
            // The toolbar logo is already visible when the overlay logo fades out 100 ms later, so
            // the logo does not disappear for a frame.
            findViewById<ImageView>(ResourceIds.homeAnimPropertyLogo).postDelayed({
                TransitionManager.beginDelayedTransition(findViewById<CoordinatorLayout>(ResourceIds.homeContainer))
                findViewById<ImageView>(ResourceIds.homeAnimPropertyLogo).visibility = View.GONE
            }, 100)
            // The status bar goes back from the white intro color to the theme's primary color.
            setStatusBarColor(getThemedColor(com.plaid.R.attr.colorPrimary))
            // These flags keep the content laid out fullscreen but drop the hide and immersive
            // flags, which brings the system bars back.
            window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_STABLE or
                    View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
            // The set runs for 100 ms. The FAB slides in from the right while fading in, and the
            // app bar fades in.
            val transition = TransitionSet()
            transition.setDuration(100)
            transition.addTransition(
                Slide(Gravity.RIGHT).addTarget(findViewById<ExtendedFloatingActionButton>(ResourceIds.iWantToFAB))
            )
            transition.addTransition(
                Fade().addTarget(findViewById<ExtendedFloatingActionButton>(ResourceIds.iWantToFAB))
            )
            transition.addTransition(
                Fade().addTarget(findViewById<AppBarLayout>(ResourceIds.navDrawerAppBarLayout))
            )
            // The transition must begin before the visibility changes below so that it captures
            // and animates them.
            TransitionManager.beginDelayedTransition(
                findViewById<CoordinatorLayout>(ResourceIds.homeContainer),
                transition
            )
            findViewById<AppBarLayout>(ResourceIds.navDrawerAppBarLayout).visibility = View.VISIBLE
            findViewById<ExtendedFloatingActionButton>(ResourceIds.iWantToFAB).visibility = View.VISIBLE
            findViewById<ImageView>(ResourceIds.homeAnimPropertyManagementLogo).visibility = View.INVISIBLE
            // A review request is only considered after the intro has finished.
            requestReview()
        }
        animatorSet.start()
    }

    private fun requestReview() {
        // Within this activity, the launch count only goes up after a successful review flow.
        val launchCount = AppFlags.getLaunchCount()
        val currentTime = Calendar.getInstance().timeInMillis

        var firstTime = AppFlags.getFirstLaunchTime()
        // A stored time of 0 means no first launch has been recorded. The current time is saved
        // and used, so the day gap is 0 and no prompt follows on that call.
        if (firstTime == 0L) {
            AppFlags.setFirstLaunchTime(currentTime)
            firstTime = currentTime
        }
        // abs keeps the gap non-negative even if the clock is earlier than the stored time. toDays
        // truncates, so 7.9 days counts as 7 and fails the over-7 test.
        val deltaTime =
            TimeUnit.MILLISECONDS.toDays(Math.abs(firstTime - currentTime))

        // && binds tighter than ||, giving two windows. A count of 3 or less needs more than 7
        // days, while a higher count needs more than 120. For example, count 2 at 10 days
        // qualifies, but count 5 at 100 days does not.
        if (deltaTime > 7 && launchCount <= 3 || deltaTime > 120 && launchCount > 3) {
            // Only ask for a review once at least two app flags are set
            var appFlagCount = 0
            if (AppFlags.hasMadeReservation()) {
                appFlagCount++
            }
            if (AppFlags.hasAddedVisitor()) {
                appFlagCount++
            }
            if (AppFlags.hasAddedAuthorizedEntrant()) {
                appFlagCount++
            }
            if (AppFlags.hasPaidRent()) {
                appFlagCount++
            }
            if (AppFlags.hasSubmittedMaintenanceRequest()) {
                appFlagCount++
            }
            if (AppFlags.hasRsvpd()) {
                appFlagCount++
            }
            if (AppFlags.hasCheckedOutPackage()) {
                appFlagCount++
            }

            // For example, a user who made a reservation and paid rent reaches 2 and gets the
            // review flow. A single action is not enough.
            if (appFlagCount >= 2) {
                val reviewManager =
                    ReviewManagerFactory.create(this)

                var reviewInfo: ReviewInfo? = null
                val request =
                    reviewManager.requestReviewFlow()
                // requestReviewFlow completes asynchronously. An unsuccessful result leaves no
                // ReviewInfo, so nothing is launched.
                request.addOnCompleteListener { r ->
                    reviewInfo =
                        if (r.isSuccessful) r.result else null
                    val info = reviewInfo
                    if (info != null) {
                        val flow = reviewManager.launchReviewFlow(
                            this@HomeScreenActivity,
                            info
                        )
                        // Only a successful flow raises the count and clears all seven action
                        // flags, so two new actions are needed before the next prompt. firstTime
                        // is not reset.
                        flow.addOnSuccessListener {
                            // Count the review request and reset all flags
                            AppFlags.setLaunchCount(AppFlags.getLaunchCount() + 1)
                            AppFlags.setHasAddedVisitor(false)
                            AppFlags.setHasAddedAuthorizedEntrant(false)
                            AppFlags.setHasSubmittedMaintenanceRequest(false)
                            AppFlags.setHasMadeReservation(false)
                            AppFlags.setHasCheckedOutPackage(false)
                            AppFlags.setHasPaidRent(false)
                            AppFlags.markRsvpCompleted(false)
                        }
                        flow.addOnFailureListener { }
                        flow.addOnCompleteListener { }
                    }
                }
            }
        }
    }

    /**
     * Collects views tagged "MaintenanceReviewCard" in the active section and reads each id from
     * its id holder's tag, which the cast requires to be a String. Each id is mapped to a snapshot
     * of its rating and feedback. Duplicate ids keep the last card. The new map replaces the old
     * one, so inputs for cards no longer shown are dropped.
     */
    private fun saveReviewInputs() {
        reviewInputs = findViewById<LinearLayout>(ResourceIds.activeCardsLayout).findViewsWithTag(
            "MaintenanceReviewCard"
        ).map { view ->
            val id = view.findViewById<View>(ResourceIds.maintenanceReviewIdHolder).tag as String
            id to MaintenanceReviewInput(
                id = id,
                rating = view.findViewById<RatingBar>(ResourceIds.maintenanceReviewCardRatingBar).rating,
                additionalFeedback = view.findViewById<EditText>(ResourceIds.maintenanceReviewCardAdditionalFeedbackInput).text.toString()
            )
        }.toMap()
    }

    /**
     * Returns early when nothing was saved. Cards whose id is not in the map keep their freshly
     * rendered values. clearFocus stops the refilled feedback field from holding focus.
     */
    private fun restoreReviewInputs() {
        val savedReviewInputs = reviewInputs ?: return
        if (savedReviewInputs.isEmpty()) return
        findViewById<LinearLayout>(ResourceIds.activeCardsLayout).findViewsWithTag(
            "MaintenanceReviewCard"
        ).forEach { view ->
            val id = view.findViewById<View>(ResourceIds.maintenanceReviewIdHolder).tag as String
            reviewInputs?.get(id)?.let { input ->
                view.findViewById<RatingBar>(ResourceIds.maintenanceReviewCardRatingBar).rating = input.rating
                view.findViewById<EditText>(ResourceIds.maintenanceReviewCardAdditionalFeedbackInput).apply {
                    setText(input.additionalFeedback)
                    clearFocus()
                }
            }
        }
    }

    /*
     * VIEW MODEL OBSERVATION
     */

    private fun observeViewModel(viewModel: HomeViewModel) {
        // The observer is bound to this activity's lifecycle, so it only delivers while the
        // activity is at least started.
        viewModel.getViewState().observe(this, Observer<HomeViewState> { state ->

            findViewById<SwipeRefreshLayout>(ResourceIds.homeSwipeRefreshLayout)!!.isRefreshing = state.isLoading

            // After logout and finish, the rest of this state is still processed in the same
            // callback.
            if (state.shouldLogout) {
                Application.getInstance().logout()
                finish()
            }

            // From Android Q up, a prompt card is shown and the user accepts through its button,
            // which is wired in onCreate. On older versions the helper accepts right away.
            if (state.shouldPromptShapeshifter) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    findViewById<CardView>(ResourceIds.shapeshifterPromptCard)!!.visibility = View.VISIBLE
                } else {
                    getShapeshifterHelper().acceptShapeshifter()
                }
            } else {
                findViewById<CardView>(ResourceIds.shapeshifterPromptCard)!!.visibility = View.GONE
            }

            // Only MessageError produces a snackbar; any other error value is ignored here.
            when (val error = state.error) {
                is HomeViewState.HomeViewError.MessageError -> findViewById<CoordinatorLayout>(ResourceIds.homeContainer).showSnackbar(
                    error.message
                )
            }

            // The order matters. Inputs are saved before renderUserCards removes the old cards,
            // then restored into the new cards, and the navigation drawer is updated last.
            state.user?.let {
                saveReviewInputs()
                renderUserCards(it)
                restoreReviewInputs()
                updateNavigationDrawer(it)
            }
        })
    }

    /**
     * Uses the same factory arguments as onCreate, so the later lookup there gets this same
     * HomeViewModel.
     */
    private fun initViewModel() {
        val repository = AccountApi.getInstance()
        val viewModelFactory =
            MyUnitViewModelFactory(repository, getShapeshifterHelper())
        ViewModelProviders
            .of(this, viewModelFactory)
            .get(HomeViewModel::class.java)
            .updateCache(this)
    }

    /*
     * CARD LOGIC
     */

    private fun renderUserCards(user: User) {
        // Both sections are emptied first, so every state fully rebuilds them. Cards are added in
        // the order of the calls below, each behind its feature check.
        findViewById<LinearLayout>(ResourceIds.activeCardsLayout)!!.removeAllViews()
        findViewById<LinearLayout>(ResourceIds.inactiveCardsLayout)!!.removeAllViews()

        // Payments, checklist, survey, lease renewal, move-in report and maintenance review cards
        // always go to the active section when shown.
        if (user.hasFeature("native_payments")) {
            PaymentsCard.show(findViewById<LinearLayout>(ResourceIds.activeCardsLayout)) { onNativePaymentsClick() }
        }

        val preMoveInChecklistData = user.preMoveInChecklist
        if (preMoveInChecklistData != null) {
            PreMoveInChecklistCard.show(
                preMoveInChecklistData,
                findViewById<LinearLayout>(ResourceIds.activeCardsLayout)
            ) { onDismissPreMoveInChecklist(preMoveInChecklistData) }
        }

        if (user.hasFeature("surveys")) {
            val surveyCardData = user.surveyCardData
            if (surveyCardData != null) {
                SurveyCard.show(
                    surveyCardData,
                    findViewById<LinearLayout>(ResourceIds.activeCardsLayout)
                ) { surveyId -> onSurveyStartClick(surveyId) }
            }
        }

        if (user.hasFeature("lease_renewal")) {
            val leaseRenewalOffersCardData = user.leaseRenewalOffer
            if (leaseRenewalOffersCardData != null) {
                LeaseRenewalOfferCard.show(
                    leaseRenewalOffersCardData,
                    findViewById<LinearLayout>(ResourceIds.activeCardsLayout)
                ) { leaseRenewalOfferId -> onLeaseRenewalOfferClick(leaseRenewalOfferId) }
            }
        }

        if (user.hasFeature("move_in_reports")) {
            val moveInReport = user.moveInReport
            if (moveInReport != null) {
                MoveInReportCard.show(
                    moveInReport,
                    findViewById<LinearLayout>(ResourceIds.activeCardsLayout)
                ) { onMoveInReportClick(moveInReport) }
            }
        }

        if (user.hasFeature("maintenance")) {
            user.maintenanceReviews.forEach { maintenanceReview ->
                MaintenanceReviewCard.show(
                    maintenanceReview,
                    findViewById<LinearLayout>(ResourceIds.activeCardsLayout)
                )
            }
        }

        // The rent card offers payment when the payments_portal feature is on and the building's
        // portal URL is not blank, or the payments feature is on and the user's redirect URL is
        // not blank.
        user.rentCardData?.let { rentCardData ->
            val hasPaymentsPortal = user.hasFeature("payments_portal") &&
                    !Application.getInstance().currentBuilding.paymentPortalUrl
                        .isBlank()
            val hasClickPay = user.hasFeature("payments") &&
                    !user.clickpayRedirectUrl.isBlank()

            val hasPaymentsMoatfrontend = hasPaymentsPortal || hasClickPay

            RentCard.show(
                rentCardData,
                findViewById<LinearLayout>(ResourceIds.activeCardsLayout),
                hasPaymentsMoatfrontend
            ) { onRentCardAddClick() }
        }

        // From here the section is chosen by cardSectionFor: a card with no entries goes to the
        // inactive section.
        if (user.hasFeature("visitors")) {
            val visitors = user.visitors
            GuestCard.show(
                visitors,
                cardSectionFor(visitors)
            ) { onGuestAddClick() }
        }

        if (user.hasFeature("authorized_entrants")) {
            val authorizedEntrants = user.authorizedEntrants
            AuthorizedEntrantsCard.show(
                authorizedEntrants,
                cardSectionFor(authorizedEntrants)
            ) { onAuthorizedEntrantAddClick() }
        }

        if (user.hasFeature("reservable_spaces")) {
            val reservations = user.reservations
            val userRentables = user.userRentables
            ReservationsCard.show(
                reservations,
                userRentables,
                cardSectionFor(reservations, userRentables)
            ) { onReservationAddClick() }
        }

        if (user.hasFeature("maintenance")) {
            val maintenanceRequests = user.maintenanceRequests
            MaintenanceRequestsCard.showMaintenanceRequests(
                maintenanceRequests,
                cardSectionFor(maintenanceRequests),
                { onMaintenanceRequestAddClick() },
                { onMaintenanceRequestClick(it) })
        }

        if (user.hasFeature("packages")) {
            val packages = user.packages
            PackagesCard.show(
                packages,
                cardSectionFor(packages),
                this
            )
        }

        // Building tiles
        val buildingTiles = Application.getInstance().currentBuilding.buildingTiles
        // The explore header shows when there are any tiles. Exactly one tile uses the single card
        // view. Zero or two or more use the recycler, and with zero the recycler is empty and the
        // header hidden.
        findViewById<TextView>(ResourceIds.exploreText)!!.visibility =
            if (buildingTiles.size > 0) View.VISIBLE else View.GONE
        if (buildingTiles.size == 1) {
            findViewById<CardView>(ResourceIds.singleBuildingTileView)!!.visibility = View.VISIBLE
            findViewById<RecyclerView>(ResourceIds.buildingTilesRecycler)!!.visibility = View.GONE
            buildingTiles.first().let { tile ->
                findViewById<CardView>(ResourceIds.singleBuildingTileView).setOnClickListener(
                    TileClickListener(this, tile)
                )
                findViewById<TextView>(ResourceIds.singleBuildingTileTitle)!!.text = tile.title
                findViewById<TextView>(ResourceIds.singleBuildingTileSubtitle)!!.text = tile.subtitle
                findViewById<ImageView>(ResourceIds.singleBuildingTileImage)
                    .load(tile.imageUrl)
            }
        } else {
            findViewById<CardView>(ResourceIds.singleBuildingTileView)!!.visibility = View.GONE
            findViewById<RecyclerView>(ResourceIds.buildingTilesRecycler)!!.visibility = View.VISIBLE
            buildingTilesAdapter.setTiles(buildingTiles)
        }

        if (user.hasFeature("event_calendar")) {
            val rsvps = user.rsvps
            RsvpCard.show(rsvps, cardSectionFor(rsvps))
        }
    }

    // Cards without any entries go to the inactive section
    private fun cardSectionFor(vararg list: List<Any>): LinearLayout {
        // With several lists, one non-empty list is enough for the active section. For example, no
        // reservations but one rentable still goes active. Called with no lists, all() is true and
        // the inactive section is used.
        return if (list.all { it.isEmpty() }) {
            findViewById<LinearLayout>(ResourceIds.inactiveCardsLayout)
        } else {
            findViewById<LinearLayout>(ResourceIds.activeCardsLayout)
        }
    }

    private fun onNativePaymentsClick() {
        startActivity(ReactNativeActivity.newIntent(this, "payment"))
    }

    /**
     * Confirms before dismissing. OK launches in viewModelScope, so the request keeps running
     * across configuration changes until the ViewModel is cleared.
     */
    private fun onDismissPreMoveInChecklist(preMoveInChecklistData: PreMoveInChecklistData) {
        MaterialDialog(this).apply {
            message(R.string.my_unit_card_pre_move_in_checklist_dismiss_message)
            cancelable(true)
            positiveButton(R.string.ok) {
                viewModel.viewModelScope.launch {
                    try {
                        val response =
                            UserSurveyApi.create().deleteUserSurvey(preMoveInChecklistData.id)
                        // On success the cards are refreshed so the checklist card disappears. On
                        // an unsuccessful status the user is told. A thrown exception is only
                        // printed.
                        if (response.isSuccessful) {
                            toastNetworkError("Pre move-in checklist dismissed successfully")
                            viewModel.refresh()
                        } else {
                            toastNetworkError("We were unable to dismiss your checklist. Please try again later and contact support if the problem persists.")
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            }
            negativeButton(R.string.cancel) { dismiss() }
            show()
        }
    }

    private fun onGuestAddClick() {
        startActivity(NewVisitorActivity.newIntent(this))
    }

    private fun onAuthorizedEntrantAddClick() {
        startActivity(NewAuthorizedEntrantActivity.newIntent(this))
    }

    private fun onLeaseRenewalOfferClick(leaseRenewalOfferId: String) {
        startActivity(LeaseRenewalOfferActivity.newIntent(this, leaseRenewalOfferId))
    }

    private fun onMaintenanceRequestAddClick() {
        startActivity(MaintenanceRequestActivity.newIntent(this))
    }

    private fun onMaintenanceRequestClick(maintenanceRequest: MaintenanceRequest) {
        // With an existing thread id, that thread is opened. Otherwise an unsaved thread built
        // from the request and marked new is passed along.
        val intent: Intent = maintenanceRequest.messageThreadId?.let { id ->
            return@let MessageThreadActivity.createMessageIdIntent(this, id)
        } ?: run {
            // No thread exists yet, so open a new one for this request
            val maintenanceThread = Messagable.fromMaintenanceRequest(maintenanceRequest)
                .let { MessageThread(it) }
                .apply { isNew = true }

            MessageThreadActivity.newIntent(this, maintenanceThread)
        }
        startActivity(intent)
    }

    private fun onMoveInReportClick(moveInReport: MoveInReport) {
        // The non-cancelable dialog blocks the screen until the fetch ends. Both callbacks dismiss
        // it.
        val dialog = MaterialDialog(this).apply {
            message(R.string.move_in_report_dialog_loading)
            cancelable(false)
            show()
        }
        MoveInReportApi.create().getMoveInReport(moveInReport.id)
            .enqueue(object : Callback<MoveInReportApi.MoveInReportResponse> {
                override fun onResponse(
                    call: Call<MoveInReportApi.MoveInReportResponse>,
                    response: Response<MoveInReportApi.MoveInReportResponse>
                ) {
                    dialog.dismiss()
                    if (response.isSuccessful) {
                        // The fetched report is stored on the Application before either report
                        // activity starts.
                        Application.getInstance()
                            .saveMoveInReport(response.body()!!.moveInReport)

                        // The branch follows the completion flag of the report from the card, not
                        // the one just fetched.
                        if (moveInReport.isCompleted) {
                            val intent = MoveInReportSummaryActivity.newIntent(
                                this@HomeScreenActivity
                            )
                            startActivity(intent)
                        } else {
                            val intent = MoveInReportRoomActivity.newIntent(this@HomeScreenActivity)
                            startActivity(intent)
                        }
                    } else {
                        toastNetworkError(R.string.move_in_report_error_communicating_with_server, Toast.LENGTH_LONG)
                    }
                }

                override fun onFailure(call: Call<MoveInReportApi.MoveInReportResponse>, t: Throwable) {
                    dialog.dismiss()
                    toastNetworkError(R.string.move_in_report_error_communicating_with_server, Toast.LENGTH_LONG)
                }
            })
    }

    private fun onSurveyStartClick(surveyId: String) {
        startActivity(SurveyActivity.newIntent(this, surveyId))
    }

    /**
     * The portal takes precedence when both payment features are on. With neither feature, the tap
     * does nothing.
     */
    private fun onRentCardAddClick() {
        val app = Application.getInstance()
        val user = app.currentUser

        if (user.hasFeature("payments_portal")) {
            val url = Application.getInstance().currentBuilding.paymentPortalUrl
            Intent(Intent.ACTION_VIEW, Uri.parse(url)).run {
                // resolveActivity returns null when no installed app can handle the URL. In that
                // case the failure is logged and an indefinite snackbar lets the user copy the
                // URL.
                if (resolveActivity(packageManager) != null) startActivity(this)
                else {
                    Logger.log(
                        "Unable to open payment portal url. Go fix it.",
                        "error",
                        mapOf("payment_portal_url" to url)
                    )
                    Snackbar.make(getContainerView(), "No browser found to open payment portal.", Snackbar.LENGTH_INDEFINITE)
                        .setAction("Copy URL") { copyToClipboard(this@HomeScreenActivity, url) }
                        .show()
                }
            }
        } else if (user.hasFeature("payments")) {
            val redirectUrl = user.clickpayRedirectUrl
            startActivity(ClickPayActivity.newIntent(this, redirectUrl))
        }
    }

    private fun onReservationAddClick() {
        startActivity(ReservableSpacesActivity.newIntent(this))
    }

    /**
     * Snapshot of one review card's input, so it can be put back after the cards are rebuilt.
     */
    data class MaintenanceReviewInput(
        val id: String,
        val rating: Float,
        val additionalFeedback: String
    )

    companion object {
        /**
         * JvmOverloads gives Java callers both createIntent(context) and createIntent(context,
         * message).
         */
        @JvmStatic
        @JvmOverloads
        fun createIntent(
            context: Context,
            @StringRes snackbarMessage: Int? = null
        ): Intent {
            val intent = Intent(context, HomeScreenActivity::class.java)
            // CLEAR_TOP removes activities above an existing HomeScreenActivity. Combined with
            // SINGLE_TOP, that instance receives the intent through onNewIntent instead of being
            // recreated.
            intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP
            if (snackbarMessage != null) {
                // The message is resolved to text here, so the receiver gets a string under this
                // key rather than the resource id.
                intent.putExtra("md.extras.snackbar_message", context.getString(snackbarMessage))
            }
            return intent
        }
    }
}
