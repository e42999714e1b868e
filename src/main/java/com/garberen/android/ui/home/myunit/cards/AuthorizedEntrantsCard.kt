/*
 * Builds the authorized-entrants card on the My Unit screen. show creates a card through
 * MyUnitCard, adds it to the given layout, and then appends one row per entrant to the card's row
 * layout. Each row's delete action goes through showDeleteDialog, which asks for confirmation and
 * sends a DeleteEntrantRequest only after that. On success, the row-removal callback supplied by
 * CardRow runs; on failure, only a toast appears.
 */
package com.garberen.android.ui.home.myunit.cards

import android.content.Context
import android.widget.LinearLayout
import android.widget.Toast
import com.garberen.android.Application
import com.garberen.android.ResourceIds
import com.garberen.android.api.ApiRequest
import com.garberen.android.api.entrants.DeleteEntrantRequest
import com.garberen.android.model.AuthorizedEntrant
import com.garberen.android.util.toast
import com.garberen.thefranklinjohnstongroup.R
import org.json.JSONObject

object AuthorizedEntrantsCard {
    private fun showDeleteDialog(
        context: Context,
        authorizedEntrant: AuthorizedEntrant,
        onDeleted: () -> Unit
    ) {
        // The request is built here, but it is sent only from the confirmation callback, so
        // cancelling the dialog sends nothing.
        val request = DeleteEntrantRequest(authorizedEntrant.id, object : ApiRequest.RequestCallback {
            override fun onSuccess(jsonResult: JSONObject) {
                toast(context, R.string.message_my_unit_authorized_entrant_delete_success, Toast.LENGTH_SHORT)
                // onDeleted is the removeRow callback from CardRow, so the row is removed only
                // after the server reports success.
                onDeleted()
            }
            override fun onFailure(code: Int?, message: String?, failedRequest: ApiRequest, response: JSONObject?) {
                toast(context, R.string.message_delete_action_failure, Toast.LENGTH_SHORT)
            }
        })
        MyUnitCard.instance.showDeleteConfirmation(context, R.string.my_unit_card_dialog_delete_authorized_entrant) { request.send() }
    }

    fun show(
        authorizedEntrants: List<AuthorizedEntrant>,
        linearLayout: LinearLayout,
        onAddClick: () -> Unit
    ) {
        // Users whose userType is "future" see the future-resident empty message; every other user
        // type keeps the default string.
        val emptyTextRes = R.string.my_unit_card_empty_text_authorized_entrants.let { if (Application.getInstance().currentUser.userType == "future") R.string.my_unit_card_empty_text_authorized_entrants_future_resident else it }
        // The add action is enabled only when the user type is not "future", and the empty state
        // is shown when the list has no entrants.
        val card = MyUnitCard.instance.createCard(
            linearLayout, R.string.my_unit_card_title_authorized_entrants, null,
            emptyTextRes, R.drawable.card_background_authorized_entrants,
            onAddClick, Application.getInstance().currentUser.userType != "future",
            authorizedEntrants.isEmpty(), null
        )
        linearLayout.addView(card)

        authorizedEntrants.forEach {
            val titleText = card.context.getString(
                R.string.formatted_my_unit_authorized_entrant_name_company,
                it.name.trim(), it.company.trim()
            )
            // An entrant with a null datetimeIn is labelled invited, and any non-null value is
            // labelled checked in. The same null check is also passed as createRow's final flag.
            val scheduledText = if (it.datetimeIn == null) card.context.getString(R.string.my_unit_invited) else card.context.getString(R.string.my_unit_checked_in)
            val statusText = card.context.getString(R.string.formatted_my_unit_authorized_entrant_entry_dates, scheduledText, it.entryDates)
            val rowView = CardRow.INSTANCE.createRow(
                card.findViewById(ResourceIds.myUnitCardRowLayout),
                titleText,
                statusText,
                R.drawable.ic_authorized_entrant_small,
                null, null, it.datetimeIn == null
            ) { removeRow -> showDeleteDialog(card.context, it, removeRow) }
            val cardRowLayout: LinearLayout = card.findViewById(ResourceIds.myUnitCardRowLayout)
            cardRowLayout.addView(rowView)
        }
    }
}
