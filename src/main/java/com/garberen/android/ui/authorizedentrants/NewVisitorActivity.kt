/*
 * Collects a guest's name and posts it as a non-authorized entrant through CreateEntrantRequest.
 * The form can be submitted once the name field is non-empty. After a successful send, the screen
 * records in AppFlags that a visitor was added, shows a confirmation toast and finishes.
 */
package com.garberen.android.ui.authorizedentrants

import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.garberen.android.AppFlags
import com.garberen.android.util.SubmitFormActivity
import com.garberen.android.util.toast
import com.garberen.thefranklinjohnstongroup.R

/**
 * Invites a guest by name, so that the front desk expects them. The guest then shows on the home
 * screen's guests card.
 */
class NewVisitorActivity : SubmitFormActivity() {

    override val screenName: String = "New Visitor"

    override val canSubmit: Boolean
        get() = text(R.id.newVisitorNameInput).isNotEmpty()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setFormContentView(R.layout.activity_new_visitor, R.id.newVisitorNameInput)
    }

    override fun submit() {
        // The name is read inside the request lambda when the request is built, rather than
        // captured before send is called.
        send(R.id.newVisitorNameInput, onSent = {
            AppFlags.setHasAddedVisitor(true)
            toast(R.string.new_visitor_added)
            finish()
        }) { CreateEntrantRequest(text(R.id.newVisitorNameInput), it) }
    }

    companion object {
        fun createIntent(context: Context): Intent = Intent(context, NewVisitorActivity::class.java)

        fun newIntent(context: Context): Intent = createIntent(context)
    }
}
