/*
 * Drives the reservation screens under Robolectric, with the StubApi rule signing a resident in
 * before any activity is built. A flow starts in one of two ways: from the home screen's
 * reservations card (openSpacesFromHome), or straight from the spaces list's own intent
 * (openSpaces). Either way, it then waits until the list's RecyclerView has rows. From the list,
 * tapSpace starts a booking activity, next builds that activity from the intent the list started,
 * and the pick helpers fill its date and time fields through their picker dialogs. backHome hands
 * the booking's result back to the list and resumes home, so reservationRows reads the card only
 * after a second users/current fetch. Only openSpacesFromHome sets home, so backHome and
 * reservationRows need that path.
 */
package com.garberen.android.places

import android.app.Activity
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.garberen.android.Application
import com.garberen.android.ResourceIds
import com.garberen.android.StubApi
import com.garberen.android.ui.home.myunit.HomeScreenActivity
import com.garberen.android.ui.reservations.HourlyReservationActivity
import com.garberen.android.ui.reservations.OvernightReservationActivity
import com.garberen.android.ui.reservations.ReservableSpacesActivity
import com.garberen.android.util.DateFormats
import com.garberen.thefranklinjohnstongroup.R
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog
import com.wdullaer.materialdatetimepicker.time.TimePickerDialog
import java.time.Duration
import java.util.Calendar
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast

/** Reservable spaces and rentables, and booking them by the night and by the hour, against the stand-in. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w400dp-h2000dp")
class ReservationsTest {
    /**
     * A fresh StubApi per test; every test signs in through it, inside openSpaces or
     * openSpacesFromHome, before building an activity.
     */
    @get:Rule
    val api = StubApi()

    /**
     * Read by waitForHome, reservationsCard and backHome; tests that start from openSpaces leave
     * it unset and never call those.
     */
    private lateinit var home: ActivityController<HomeScreenActivity>

    /**
     * Today's date moved by plus days, e.g. day(3) is three days after now; each call builds a new
     * Calendar, so callers can change the result freely.
     */
    private fun day(plus: Int): Calendar = Calendar.getInstance().apply { add(Calendar.DAY_OF_YEAR, plus) }

    /**
     * Runs the main looper's queued tasks, so posted UI work such as showing or dismissing a
     * dialog has happened before the next step.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** Opens the home screen and, from its reservations card, the list of spaces. */
    private fun openSpacesFromHome(resident: String = "u1"): ReservableSpacesActivity {
        api.signIn(resident)
        // setup() takes the activity through create, start, resume and visible.
        home = Robolectric.buildActivity(HomeScreenActivity::class.java).setup()
        // Waits for the first users/current fetch and for the spinner to stop, so the cards exist
        // before one is searched for.
        waitForHome(1)
        // The add button on the reservations card is what starts the spaces list.
        reservationsCard().findViewById<View>(ResourceIds.myUnitCardAddButton).performClick()
        return waitForList(next(home.get(), ReservableSpacesActivity::class.java))
    }

    /**
     * Opens the list from its own intent, without the home screen, so home stays unset.
     */
    private fun openSpaces(resident: String): ReservableSpacesActivity {
        api.signIn(resident)
        val intent = ReservableSpacesActivity.createIntent(Application.getInstance())
        return waitForList(Robolectric.buildActivity(ReservableSpacesActivity::class.java, intent).setup().get())
    }

    private fun waitForList(spaces: ReservableSpacesActivity) = spaces.also {
        // The list counts as loaded once its RecyclerView has at least one child row.
        StubApi.waitFor { it.findViewById<RecyclerView>(R.id.reservableSpacesRecycler).childCount > 0 }
    }

    /**
     * Counts users/current entries in the server's call log: refreshes 1 waits for the first load,
     * and 2 waits for the reload after a booking. The swipe-refresh spinner must also have
     * stopped, so the cards are built from that response.
     */
    private fun waitForHome(refreshes: Int) = StubApi.waitFor {
        api.server.calls().count { it.endsWith("users/current") } >= refreshes &&
            !home.get().findViewById<SwipeRefreshLayout>(ResourceIds.homeSwipeRefreshLayout).isRefreshing
    }

    /**
     * Searches both the active and the inactive card layouts, since the card may sit in either;
     * first throws if no card carries the reservations title.
     */
    private fun reservationsCard(): View =
        listOf(ResourceIds.activeCardsLayout, ResourceIds.inactiveCardsLayout).flatMap { children(home.get().findViewById(it)) }
            .first { it.findViewById<TextView>(ResourceIds.myUnitCardTitle)?.text == home.get().getString(R.string.my_unit_card_title_reservations) }

    private fun children(group: ViewGroup) = (0 until group.childCount).map { group.getChildAt(it) }

    /** Every text of the list's rows, in order. */
    private fun listTexts(spaces: Activity): List<String> {
        // A view that is not VISIBLE is dropped together with its whole subtree, so hidden
        // headings and rows never reach the assertions.
        fun texts(view: View): List<String> = when {
            view.visibility != View.VISIBLE -> emptyList()
            view is TextView -> listOf(view.text.toString())
            // Walks groups depth-first, so texts come out in layout order.
            view is ViewGroup -> children(view).flatMap { texts(it) }
            else -> emptyList()
        }
        return texts(spaces.findViewById(R.id.reservableSpacesRecycler))
    }

    private fun <T : Activity> next(from: Activity, type: Class<T>): T {
        // Robolectric removes the intent from its queue when it is read, so a second call sees the
        // next started activity.
        val intent = shadowOf(from).nextStartedActivity
        // Asserts the target class before building, so a wrong screen fails here rather than as a
        // cast or a missing view later.
        assertEquals(type.name, intent.component!!.className)
        return Robolectric.buildActivity(type, intent).setup().get()
    }

    private fun tapSpace(spaces: Activity, name: String) {
        val rows = children(spaces.findViewById(R.id.reservableSpacesRecycler))
        // Rows without a rowReservableSpaceName view give null and never match; first throws if no
        // row shows the name.
        rows.first { it.findViewById<TextView?>(R.id.rowReservableSpaceName)?.text == name }.performClick()
    }

    /** Opens the date field's picker and picks the day, as the picker's own OK button sends it. */
    private fun pickDate(activity: AppCompatActivity, field: Int, tag: String, date: Calendar): DatePickerDialog {
        val dialog = openPicker(activity, field, tag)
        // Passes Calendar.MONTH unchanged, which is 0-based, as the picker's own day selection
        // does.
        dialog.onDayOfMonthSelected(date.get(Calendar.YEAR), date.get(Calendar.MONTH), date.get(Calendar.DAY_OF_MONTH))
        // Clicking OK, rather than calling a listener, lets the dialog deliver the date and
        // dismiss itself as it does for a user.
        dialog.requireView().findViewById<View>(com.wdullaer.materialdatetimepicker.R.id.mdtp_ok).performClick()
        idle()
        return dialog
    }

    private fun openPicker(activity: AppCompatActivity, field: Int, tag: String): DatePickerDialog {
        // the date fields ignore taps for half a second after the last one
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600))
        // The click shows the picker as a fragment under tag; idle commits that transaction, so
        // findFragmentByTag can find it.
        activity.findViewById<View>(field).performClick()
        idle()
        // The cast fails if no fragment, or a fragment of another type, has that tag.
        return activity.supportFragmentManager.findFragmentByTag(tag) as DatePickerDialog
    }

    /**
     * Unlike pickDate, this skips the 600 ms wait and calls the dialog's onTimeSetListener
     * directly with the hour, minute 0 and second 0, then dismisses the dialog itself.
     */
    private fun pickTime(activity: HourlyReservationActivity, field: Int, tag: String, hour: Int) {
        activity.findViewById<View>(field).performClick()
        idle()
        val dialog = activity.supportFragmentManager.findFragmentByTag(tag) as TimePickerDialog
        // The first argument stands for the picker view, which the listener here is given as null.
        dialog.onTimeSetListener.onTimeSet(null, hour, 0, 0)
        dialog.dismiss()
        idle()
    }

    private fun openOvernight(spaces: ReservableSpacesActivity): OvernightReservationActivity {
        // Tapping Guest Suite must start the overnight screen, which next asserts.
        tapSpace(spaces, "Guest Suite")
        val overnight = next(spaces, OvernightReservationActivity::class.java)
        // Waits for the reservations.json fetch and for no call still in flight, so the booked
        // nights are known before a picker opens.
        StubApi.waitFor { api.server.calls().any { it.endsWith("reservations.json") } && StubApi.noCallsInFlight() }
        idle()
        return overnight
    }

    private fun book(overnight: OvernightReservationActivity) {
        // Fires the toolbar's book item as a tap on it would.
        overnight.findViewById<Toolbar>(ResourceIds.basicToolbar).menu.performIdentifierAction(R.id.menuItemBookReservation, 0)
    }

    /** Hands a finished booking screen's result back to the list, and shows the home screen again. */
    private fun backHome(booking: Activity, spaces: ReservableSpacesActivity) {
        // The booking screen finishes itself on success, and its result must be RESULT_OK.
        StubApi.waitFor { booking.isFinishing }
        assertEquals(Activity.RESULT_OK, shadowOf(booking).resultCode)
        // Robolectric does not route results between separately built activities, so the test
        // hands the booking's result to the list, which then finishes.
        shadowOf(spaces).receiveResult(booking.intent, Activity.RESULT_OK, null)
        assertTrue(spaces.isFinishing)
        // Pausing and resuming home makes it fetch users/current again; waitForHome(2) waits for
        // that second fetch.
        home.pause().resume()
        waitForHome(2)
    }

    /**
     * Each row becomes "title | subtitle", e.g. "Guest Suite | " followed by the formatted date
     * range.
     */
    private fun reservationRows(): List<String> =
        children(reservationsCard().findViewById(ResourceIds.myUnitCardRowLayout)).map { row ->
            row.findViewById<TextView>(ResourceIds.myUnitCardRowTitle).text.toString() + " | " +
                row.findViewById<TextView>(ResourceIds.myUnitCardRowSubtitle).text.toString()
        }

    @Test
    fun theListShowsTheBuildingsSpacesThenItsRentables() {
        val spaces = openSpaces("u1")
        val texts = listTexts(spaces)
        // Only these names are checked for order, so headings and other texts between them do not
        // matter: the three spaces come first, then the four rentables.
        val order = listOf("Party Room", "Guest Suite", "Theater Room", "Moving Elevator", "Wellness Coaching", "Bicycle", "Luggage Cart")
        assertEquals(order, texts.filter { it in order })
        assertTrue("2 of 4 available for rental." in texts)
        assertTrue(spaces.getString(R.string.reservable_spaces_footer_billable) in texts)
        // A space that u2's list shows must not appear for u1.
        assertFalse("Lofts Lounge" in texts)
    }

    @Test
    fun aFutureResidentSeesNoRentablesAndTheMoveInHeadings() {
        val spaces = openSpaces("u2")
        val texts = listTexts(spaces)
        // For u2, the list opens with the before-move-in heading, followed directly by Lofts
        // Lounge.
        assertEquals(listOf(spaces.getString(R.string.label_available_before_move_in_date), "Lofts Lounge"), texts.take(2))
        assertTrue(spaces.getString(R.string.label_available_after_move_in_date) in texts)
        assertFalse("Dolly" in texts)
        // For u2 no rentables request is made at all; the rentables are not merely hidden rows.
        assertFalse(api.server.calls().any { it.endsWith("rentables") })
    }

    @Test
    fun anOvernightBookingOverFreeDatesLandsOnTheHomeCard() {
        val spaces = openSpacesFromHome()
        val overnight = openOvernight(spaces)
        // Nights 3 to 5 days ahead stay clear of the booked nights at 10–11 and 20–22 days ahead.
        pickDate(overnight, ResourceIds.startDateEditText, "StartDatePicker", day(3))
        pickDate(overnight, ResourceIds.endDateEditText, "EndDatePicker", day(5))
        book(overnight)
        backHome(overnight, spaces)
        // Formats the expected range with the same DateFormats call, so the row text can match
        // exactly.
        val range = DateFormats.formatRange(day(3), day(5))
        // The assertion message carries the actual rows, for diagnosis.
        assertTrue(reservationRows().toString(), "Guest Suite | $range" in reservationRows())
    }

    @Test
    fun bookedDatesAreBlockedInThePicker() {
        val overnight = openOvernight(openSpaces("u1"))
        val start = openPicker(overnight, ResourceIds.startDateEditText, "StartDatePicker")
        fun Calendar.ymd() = Triple(get(Calendar.YEAR), get(Calendar.MONTH), get(Calendar.DAY_OF_MONTH))
        // the resident's own nights (10 and 11 days ahead) can't start a stay; someone else's (20–22) are marked
        assertTrue(day(10).ymd().let { (y, m, d) -> start.isOutOfRange(y, m, d) })
        // Day 9 is still pickable; only the resident's booked nights themselves are out of range.
        assertFalse(day(9).ymd().let { (y, m, d) -> start.isOutOfRange(y, m, d) })
        assertTrue(day(20).ymd().let { (y, m, d) -> start.isHighlighted(y, m, d) })
        start.dismiss()
        // from 17 days ahead, the stay must end by the day the other booking starts
        pickDate(overnight, ResourceIds.startDateEditText, "StartDatePicker", day(17))
        val end = openPicker(overnight, ResourceIds.endDateEditText, "EndDatePicker")
        // Day 20 is still a valid end, since the other stay only starts that day, but day 21 is
        // not; day 11, before the chosen start, is out of range too.
        assertFalse(day(20).ymd().let { (y, m, d) -> end.isOutOfRange(y, m, d) })
        assertTrue(day(21).ymd().let { (y, m, d) -> end.isOutOfRange(y, m, d) })
        assertTrue(day(11).ymd().let { (y, m, d) -> end.isOutOfRange(y, m, d) })
    }

    @Test
    fun anHourlyBookingLandsOnTheHomeCard() {
        val spaces = openSpacesFromHome()
        tapSpace(spaces, "Party Room")
        val hourly = next(spaces, HourlyReservationActivity::class.java)
        // Tomorrow, from 18:00 to 20:00.
        pickDate(hourly, R.id.hourlyReservationDate, "DatePicker", day(1))
        pickTime(hourly, R.id.hourlyReservationStartTime, HourlyReservationActivity.TAG_START_PICKER, 18)
        pickTime(hourly, R.id.hourlyReservationEndTime, HourlyReservationActivity.TAG_END_PICKER, 20)
        // The hourly screen books with a button, not a toolbar item.
        hourly.findViewById<View>(R.id.hourlyReservationBookButton).performClick()
        backHome(hourly, spaces)
        // Rebuilds the expected start, 18:00 tomorrow, and formats it as the card does.
        val start = day(1).apply { set(Calendar.HOUR_OF_DAY, 18); set(Calendar.MINUTE, 0) }
        assertTrue(reservationRows().toString(), "Party Room | ${DateFormats.formatSmart(start)}" in reservationRows())
    }

    @Test
    fun aBookingTheServerRefusesShowsItsMessage() {
        val overnight = openOvernight(openSpaces("u1"))
        // another resident has the suite from 20 days ahead; the picker only marks those nights
        pickDate(overnight, ResourceIds.startDateEditText, "StartDatePicker", day(20))
        // The picker lets day 20 through, so any refusal must come from the server.
        book(overnight)
        // The refusal arrives as a toast that starts with the space's name.
        StubApi.waitFor { ShadowToast.getTextOfLatestToast()?.startsWith("Guest Suite is already reserved on") == true }
        // On refusal the booking screen stays open.
        assertFalse(overnight.isFinishing)
        // u1 still has exactly one reservation for space s2, so the refused booking added no
        // record.
        assertEquals(1, api.server.state.collection("reservations").count { it.asJsonObject["reservable_space_id"].asString == "s2" && it.asJsonObject["user_id"].asString == "u1" })
    }
}
