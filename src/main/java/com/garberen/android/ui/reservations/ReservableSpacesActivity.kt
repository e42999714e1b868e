/*
 * Shows the reservables from ReservablesViewModel in a ReservationsAdapter and sends a tap to the
 * booking screen that fits the space. The view model's loading and errorMessage LiveData drive the
 * progress bar and a snackbar, and the loaded lists fill the adapter. Bookings start for a result;
 * a RESULT_OK coming back sets AppFlags' reservation flag and closes this list.
 */
package com.garberen.android.ui.reservations

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.garberen.android.AppFlags
import com.garberen.android.model.ReservableSpace
import com.garberen.android.util.BaseActivity
import com.garberen.android.util.showSnackbar
import com.garberen.thefranklinjohnstongroup.R

/**
 * Lists the spaces a resident can book and the building's rentables. A space opens its booking
 * screen (by the night or by the hour); a booking made there closes this list too.
 */
class ReservableSpacesActivity : BaseActivity() {

    override val screenName: String = "Reservable Spaces"

    private val adapter = ReservationsAdapter { space -> onReservableSpaceClick(space) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_reservable_spaces)

        val toolbar: Toolbar = findViewById(R.id.basicToolbar)
        toolbar.setNavigationOnClickListener { onBackPressed() }

        val recycler: RecyclerView = findViewById(R.id.reservableSpacesRecycler)
        recycler.layoutManager = LinearLayoutManager(this)
        recycler.adapter = adapter

        // Scoped to this activity, so the view model and its data outlive a rotation.
        val viewModel = ViewModelProviders.of(this).get(ReservablesViewModel::class.java)
        viewModel.loading.observe(this, Observer { loading ->
            findViewById<ProgressBar>(R.id.reservableSpacesProgress).visibility = if (loading == true) View.VISIBLE else View.GONE
        })
        // A null message falls back to the generic network error text.
        viewModel.errorMessage.observe(this, Observer { message ->
            findViewById<ViewGroup>(R.id.reservableSpacesCoordinatorLayout).showSnackbar(message ?: getString(R.string.network_error_text))
        })
        viewModel.loadReservables().observe(this, Observer { reservables ->
            adapter.updateReservables(reservables.reservableSpaces.orEmpty(), reservables.rentables.orEmpty())
            findViewById<View>(R.id.reservableSpacesEmptyText).visibility =
                if (adapter.itemCount == 0) View.VISIBLE else View.GONE
        })
    }

    private fun onReservableSpaceClick(space: ReservableSpace) {
        // These spaces are booked through the staff, as the row says.
        if (space.requiresContactingStaff()) return
        // Overnight spaces open the night booking screen; all others are booked by the hour.
        val intent = if (space.isOvernight) {
            OvernightReservationActivity.createIntent(this, space)
        } else {
            HourlyReservationActivity.createIntent(this, space)
        }
        startActivityForResult(intent, REQUEST_BOOKING)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A cancelled or failed booking leaves the list open.
        if (requestCode == REQUEST_BOOKING && resultCode == Activity.RESULT_OK) {
            AppFlags.setHasMadeReservation(true)
            finish()
        }
    }

    companion object {
        /**
         * Matched in onActivityResult to tell booking results apart from any other result.
         */
        private const val REQUEST_BOOKING = 301

        fun createIntent(context: Context): Intent = Intent(context, ReservableSpacesActivity::class.java)

        fun newIntent(context: Context): Intent = createIntent(context)
    }
}
