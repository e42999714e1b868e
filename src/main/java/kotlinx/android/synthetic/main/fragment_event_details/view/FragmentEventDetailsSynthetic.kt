/*
 * Extension properties on View that find each view of the event details layout by its resource id.
 * Every read runs findViewById again from the receiver, so nothing is cached, and the receiver
 * must be the layout's root or one of its ancestors.
 */
package kotlinx.android.synthetic.main.fragment_event_details.view

import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import com.garberen.android.ui.views.MindbodyLogoView
import com.garberen.thefranklinjohnstongroup.R
import org.sufficientlysecure.htmltextview.HtmlTextView

// The views of layout fragment_event_details, looked up in a view of that layout.

val View.eventDetailsBackButton: View get() = findViewById(R.id.eventDetailsBackButton)
/**
 * The generic findViewById takes its type from the property's declared type, so the view behind
 * this id must really be a Button, or the read fails with a cast error.
 */
val View.eventDetailsRsvpButton: Button get() = findViewById(R.id.eventDetailsRsvpButton)
val View.eventDetailsCancelButton: Button get() = findViewById(R.id.eventDetailsCancelButton)
val View.eventDetailsAddToCalendarButton: Button get() = findViewById(R.id.eventDetailsAddToCalendarButton)
val View.eventDetailsImage: ImageView get() = findViewById(R.id.eventDetailsImage)
val View.eventDetailsName: TextView get() = findViewById(R.id.eventDetailsName)
val View.eventDetailsSpotsLeft: TextView get() = findViewById(R.id.eventDetailsSpotsLeft)
/**
 * Typed as plain View, so only View members such as visibility can be used through this property.
 */
val View.eventDetailsRsvpGroup: View get() = findViewById(R.id.eventDetailsRsvpGroup)
val View.eventDetailsCancelGroup: View get() = findViewById(R.id.eventDetailsCancelGroup)
val View.eventDetailsDateDisplay: TextView get() = findViewById(R.id.eventDetailsDateDisplay)
val View.eventDetailsTimeDisplay: TextView get() = findViewById(R.id.eventDetailsTimeDisplay)
val View.eventDetailsLocation: TextView get() = findViewById(R.id.eventDetailsLocation)
val View.eventDetailsInstructor: TextView get() = findViewById(R.id.eventDetailsInstructor)
val View.eventDetailsPaymentRequiredGroup: View get() = findViewById(R.id.eventDetailsPaymentRequiredGroup)
/**
 * HtmlTextView comes from the htmltextview library, as does the disclaimer view below.
 */
val View.eventDetailsDescription: HtmlTextView get() = findViewById(R.id.eventDetailsDescription)
val View.eventDetailsDisclaimer: HtmlTextView get() = findViewById(R.id.eventDetailsDisclaimer)
/**
 * MindbodyLogoView is the app's own view class, from its ui.views package.
 */
val View.eventDetailsMindbodyLogo: MindbodyLogoView get() = findViewById(R.id.eventDetailsMindbodyLogo)
