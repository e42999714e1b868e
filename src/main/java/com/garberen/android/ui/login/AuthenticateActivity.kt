/*
 * Renders the AuthenticateViewState that AuthenticateViewModel emits. Each step has its own layout
 * inflated into one container, the progress bar follows loading, and the error text follows the
 * state's error. The layout is rebuilt only when the step differs from shownStep, so a new state
 * for the same step keeps what was typed and refreshes only progress and error. bindStep wires the
 * new layout's buttons to view-model calls, which then emit the next state. SIGNED_IN leaves for
 * the home screen.
 */
package com.garberen.android.ui.login

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.transition.TransitionManager
import com.garberen.android.Application
import com.garberen.android.ui.home.myunit.HomeScreenActivity
import com.garberen.android.ui.login.AuthenticateViewState.AuthenticateError
import com.garberen.android.ui.login.AuthenticateViewState.Step
import com.garberen.android.util.BaseActivity
import com.garberen.thefranklinjohnstongroup.R

/**
 * The first screen: signs a resident in through AuthenticateViewModel's steps, one layout per
 * step, and opens the home screen once signed in. A restored session goes straight on.
 */
class AuthenticateActivity : BaseActivity() {
    override val screenName = "Sign In"

    /**
     * A custom factory is needed because the view model takes constructor arguments; after the
     * activity is recreated, ViewModelProvider returns the existing instance instead of calling
     * create again.
     */
    private val viewModel: AuthenticateViewModel by lazy {
        ViewModelProvider(this, object : ViewModelProvider.Factory {
            @Suppress("UNCHECKED_CAST")
            override fun <T : ViewModel> create(modelClass: Class<T>): T =
                AuthenticateViewModel(branding, LoginStore(applicationContext)) as T
        }).get(AuthenticateViewModel::class.java)
    }

    /**
     * The step whose layout is in the container; it is null before the first render, so the first
     * state always inflates a layout.
     */
    private var shownStep: Step? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A signed-in user skips the whole flow, and finish keeps this screen out of the back
        // stack.
        if (Application.getInstance().currentUser != null) {
            startActivity(HomeScreenActivity.createIntent(this))
            finish()
            return
        }
        setContentView(R.layout.activity_authenticate)
        viewModel.state.observe(this, Observer { render(it) })
    }

    override fun onBackPressed() {
        // Back leaves the screen only when goBackToPhoneEntry returns false.
        if (!viewModel.goBackToPhoneEntry()) super.onBackPressed()
    }

    private fun render(state: AuthenticateViewState) {
        if (state.step == Step.SIGNED_IN) {
            // Hands off to the home screen and skips the rest of the rendering.
            Application.startHomeScreen(this, R.string.login_signed_in)
            return
        }
        if (state.step != shownStep) {
            val container = findViewById<FrameLayout>(R.id.authenticateStepContainer)
            // Started before the old views are removed, so the transition records the old layout
            // and animates the swap.
            if (state.animate) TransitionManager.beginDelayedTransition(container)
            container.removeAllViews()
            layoutInflater.inflate(layoutOf(state.step), container, true)
            shownStep = state.step
            // Listeners are bound only after inflating, because the previous step's views are
            // gone.
            bindStep(state)
        }
        findViewById<ProgressBar>(R.id.authenticateProgress).visibility = if (state.loading) View.VISIBLE else View.GONE
        findViewById<TextView>(R.id.authenticateErrorText).apply {
            text = errorText(state)
            // Hidden when errorText returns null or an empty string.
            visibility = if (text.isNullOrEmpty()) View.GONE else View.VISIBLE
        }
    }

    private fun layoutOf(step: Step) = when (step) {
        Step.PHONE_ENTRY -> R.layout.content_authenticate_phone_entry
        Step.CODE_ENTRY -> R.layout.content_authenticate_code_entry
        Step.EMAIL_LOGIN -> R.layout.content_authenticate_email_login
        Step.MORE_INFO_ENTRY -> R.layout.content_authenticate_more_info_entry
        Step.UNABLE_TO_FIND_USER -> R.layout.content_authenticate_unable_to_find_user
        // render returns before reaching this for SIGNED_IN, but the when must be exhaustive, so
        // it shares the picker layout.
        Step.PROPERTY_PICKER, Step.SIGNED_IN -> R.layout.content_authenticate_property_picker
    }

    /**
     * For example, ClosedError on CODE_ENTRY shows the short-code message and on EMAIL_LOGIN the
     * generic fields message; a MessageError with no message falls back to the network error.
     */
    private fun errorText(state: AuthenticateViewState): String? = when (val error = state.error) {
        is AuthenticateError.MessageError -> error.message ?: getString(R.string.login_error_network)
        AuthenticateError.EmptyError -> getString(R.string.login_error_empty_code)
        AuthenticateError.ClosedError -> getString(
            when (state.step) {
                Step.CODE_ENTRY -> R.string.login_error_short_code
                Step.PHONE_ENTRY -> R.string.login_error_phone_email
                else -> R.string.login_error_fields
            }
        )
        AuthenticateError.NoError -> null
    }

    private fun text(id: Int) = findViewById<EditText>(id).text.toString()

    private fun onClick(id: Int, action: () -> Unit) = findViewById<View>(id).setOnClickListener { action() }

    private fun bindStep(state: AuthenticateViewState) {
        // Only some step layouts have a back button, hence the nullable lookup.
        findViewById<View?>(R.id.authenticateBackButton)?.setOnClickListener { viewModel.goBackToPhoneEntry() }
        when (state.step) {
            Step.PHONE_ENTRY -> {
                onClick(R.id.phoneEmailNextButton) { viewModel.onPhoneEmailEntryNext(text(R.id.phoneEmailInput)) }
                onClick(R.id.moreInfoButton) { viewModel.showMoreInfoEntry() }
            }
            Step.CODE_ENTRY -> onClick(R.id.activationCodeNextButton) {
                // The code is trimmed first, and the flag tells the view model whether anything is
                // left; for example, "  " is sent as "" with false.
                val code = text(R.id.activationCodeInput).trim()
                viewModel.onCodeEntryNext(code, code.isNotEmpty())
            }
            Step.EMAIL_LOGIN -> onClick(R.id.emailSignInButton) {
                // The email is trimmed and the password is sent as typed.
                viewModel.onEmailSignIn(text(R.id.emailInput).trim(), text(R.id.passwordInput))
            }
            Step.MORE_INFO_ENTRY -> {
                val buildings = state.buildings.orEmpty()
                val buildingSelect = findViewById<BuildingSelectView>(R.id.buildingSelect)
                buildingSelect.setColor(Color.parseColor(branding.getAppColor()))
                buildingSelect.setBuildings(buildings)
                // Hidden when there are no buildings to pick from.
                buildingSelect.visibility = if (buildings.isEmpty()) View.GONE else View.VISIBLE
                onClick(R.id.moreInfoNextButton) {
                    // If nothing is selected, singleOrNull supplies the only building's id; with
                    // no buildings or several, null is sent.
                    viewModel.onMoreInfoEntryNext(
                        text(R.id.firstNameInput).trim(), text(R.id.lastNameInput).trim(),
                        text(R.id.moreInfoEmailInput).trim(), text(R.id.unitInput).trim(),
                        buildingSelect.selectedBuildingId ?: buildings.singleOrNull()?.id,
                        text(R.id.moreInfoPhoneInput).trim()
                    )
                }
            }
            Step.PROPERTY_PICKER -> {
                val list = findViewById<LinearLayout>(R.id.propertyList)
                // Adds one button per residency, and each missing field is passed to the view
                // model as an empty string.
                state.properties.orEmpty().forEach { residency ->
                    val row = layoutInflater.inflate(R.layout.row_authenticate_property, list, false) as Button
                    row.text = getString(R.string.login_property_row, residency.buildingName, residency.unitNumber)
                    row.setOnClickListener {
                        viewModel.onPropertyPickerSelect(
                            residency.id.orEmpty(), residency.buildingId.orEmpty(), residency.buildingName.orEmpty(),
                            residency.accountId.orEmpty(), residency.accountName.orEmpty()
                        )
                    }
                    list.addView(row)
                }
            }
            // These steps have no step-specific buttons to wire.
            Step.UNABLE_TO_FIND_USER, Step.SIGNED_IN -> Unit
        }
    }

    companion object {
        @JvmStatic
        fun createIntent(context: Context): Intent = Intent(context, AuthenticateActivity::class.java)
    }
}
