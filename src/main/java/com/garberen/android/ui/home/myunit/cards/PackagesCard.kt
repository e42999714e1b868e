/*
 * Builds the packages card on the My Unit screen. show creates the card via MyUnitCard, adds it to
 * the layout, and appends one row per package. A row's action opens SignAndSubmitDialogFragment
 * for that package id, using the building's acknowledgement text, and adds the fragment over the
 * home screen's drawer layout.
 */
package com.garberen.android.ui.home.myunit.cards

import android.content.Context
import android.widget.LinearLayout
import androidx.fragment.app.FragmentTransaction
import com.garberen.android.Application
import com.garberen.android.ResourceIds
import com.garberen.android.model.Package
import com.garberen.android.ui.home.myunit.HomeScreenActivity
import com.garberen.android.ui.sharedcomponents.SignAndSubmitDialogFragment
import com.garberen.android.util.DateFormats
import com.garberen.thefranklinjohnstongroup.R

object PackagesCard {
    private fun showSignAndSubmitDialog(packageId: String, context: Context) {
        val fragment = SignAndSubmitDialogFragment.newInstance(Application.getInstance().currentBuilding.packageAcknowledgementText, packageId)
        (context as HomeScreenActivity).supportFragmentManager.beginTransaction().apply {
            setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
            add(R.id.material_drawer_layout, fragment, "fragment_sign_and_submit")
            // Putting the transaction on the back stack lets the back button remove the dialog
            // fragment.
            addToBackStack(null)
            commit()
        }
    }

    fun show(packages: List<Package>, linearLayout: LinearLayout, context: Context) {
        // This card has no add action: it passes an empty lambda and sets the add flag to false.
        val card = MyUnitCard.instance.createCard(
            linearLayout, R.string.my_unit_card_title_packages, null,
            R.string.my_unit_card_empty_text_packages, R.drawable.card_background_packages,
            {}, false,
            packages.isEmpty(), null
        )
        linearLayout.addView(card)

        packages.forEach {
            var status = DateFormats.formatSmart(it.date)
            // For example, a package with the description "Box" gets the status "<formatted date>
            // - Box". A null or blank description leaves only the formatted date.
            if (!it.description.isNullOrBlank()) status += " - ${it.description}"
            // This value is read from the current building rather than from the package, so every
            // row receives the same signature flag.
            val requiresSignature = Application.getInstance().currentBuilding.signatureRequired
            val rowView = CardRow.INSTANCE.createRow(
                card.findViewById(ResourceIds.myUnitCardRowLayout),
                it.vendor,
                status,
                R.drawable.ic_package,
                R.drawable.ic_signature_pad_icon, null,
                requiresSignature
            ) { _ -> showSignAndSubmitDialog(it.id, context) }
            val cardRowLayout: LinearLayout = card.findViewById(ResourceIds.myUnitCardRowLayout)
            cardRowLayout.addView(rowView)
        }
    }
}
