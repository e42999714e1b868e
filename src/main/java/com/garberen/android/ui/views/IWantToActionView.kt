/*
 * Displays one shortcut tile chosen by an XML enum attribute. Construction inflates
 * view_i_want_to_action, adds a ripple foreground and makes the view clickable. It then maps the
 * attribute through ActionType.fromValue and fills the icon, verb and name views with
 * setIconAndText. The resolved value is kept in the public action property. When the attribute is
 * absent, action is null and the layout's default content stays.
 */
package com.garberen.android.ui.views

import android.content.Context
import android.os.Build
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.garberen.android.ResourceIds
import com.garberen.android.StyleableAttributeIds
import com.garberen.thefranklinjohnstongroup.R

class IWantToActionView @JvmOverloads constructor(
  context: Context,
  attrs: AttributeSet? = null,
  defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr) {

  /** Which action should be shown when the view is set up */
  val action: ActionType?

  init {
    // View.foreground exists only from API 23, so earlier versions show no ripple.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
      val attrsArray = context.obtainStyledAttributes(
        intArrayOf(
          android.R.attr.selectableItemBackgroundBorderless
        )
      )
      val rippleDrawable = attrsArray.getDrawable(0)
      attrsArray.recycle()
      foreground = rippleDrawable
    }
    // A clickable view enters the pressed state on touch, which the ripple foreground needs in
    // order to react.
    isClickable = true

    val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
    // Passing this as the root attaches the inflated children here, so the findViewById calls in
    // setIconAndText can find the icon and text views.
    inflater.inflate(R.layout.view_i_want_to_action, this)

    if (attrs != null) {
      val attrsArray = context.theme.obtainStyledAttributes(
        attrs, StyleableAttributeIds.iWantToActionView, 0, 0
      )

      // Because action is a val, each branch must assign it exactly once. An attribute value
      // outside the indices fromValue knows makes it throw IllegalArgumentException out of the
      // constructor.
      action = if (attrsArray.hasValue(0)) {
        ActionType.fromValue(attrsArray.getInt(0, -1)).also {
          setIconAndText(it)
        }
      } else {
        null
      }

      attrsArray.recycle()
    } else {
      action = null
    }
  }

  /**
   * Returns early for null and leaves the layout's default icon and texts. Otherwise every
   * ActionType has its own branch that sets all three views.
   */
  private fun setIconAndText(action: ActionType?) {
    action ?: return

    when (action) {
      ActionType.BULLETIN -> {
        findViewById<ImageView>(ResourceIds.iWantToActionViewIcon)
          .setImageResource(R.drawable.ic_bulletin)
        findViewById<TextView>(ResourceIds.iWantToActionViewVerb)
          .setText(R.string.iwt_action_verb_bulletin_board)
        findViewById<TextView>(ResourceIds.iWantToActionViewName)
          .setText(R.string.iwt_action_name_bulletin_board)
      }
      ActionType.MAINTENANCE_REQUEST -> {
        findViewById<ImageView>(ResourceIds.iWantToActionViewIcon)
          .setImageResource(R.drawable.ic_maintenance)
        findViewById<TextView>(ResourceIds.iWantToActionViewVerb)
          .setText(R.string.iwt_action_verb_maintenance_request)
        findViewById<TextView>(ResourceIds.iWantToActionViewName)
          .setText(R.string.iwt_action_name_maintenance_request)
      }
      ActionType.RESERVATION -> {
        findViewById<ImageView>(ResourceIds.iWantToActionViewIcon)
          .setImageResource(R.drawable.ic_reservations_small)
        findViewById<TextView>(ResourceIds.iWantToActionViewVerb)
          .setText(R.string.iwt_action_verb_reservation)
        findViewById<TextView>(ResourceIds.iWantToActionViewName)
          .setText(R.string.iwt_action_name_reservation)
      }
      // PAYMENTS_PORTAL, PAYMENT and NATIVE_PAYMENTS all use ic_dollar and differ only in their
      // verb and name strings.
      ActionType.PAYMENTS_PORTAL -> {
        findViewById<ImageView>(ResourceIds.iWantToActionViewIcon)
          .setImageResource(R.drawable.ic_dollar)
        findViewById<TextView>(ResourceIds.iWantToActionViewVerb)
          .setText(R.string.iwt_action_verb_payments_portal)
        findViewById<TextView>(ResourceIds.iWantToActionViewName)
          .setText(R.string.iwt_action_name_payments_portal)
      }
      ActionType.PAYMENT -> {
        findViewById<ImageView>(ResourceIds.iWantToActionViewIcon)
          .setImageResource(R.drawable.ic_dollar)
        findViewById<TextView>(ResourceIds.iWantToActionViewVerb)
          .setText(R.string.iwt_action_verb_payments)
        findViewById<TextView>(ResourceIds.iWantToActionViewName)
          .setText(R.string.iwt_action_name_payments)
      }
      ActionType.VISITOR -> {
        findViewById<ImageView>(ResourceIds.iWantToActionViewIcon)
          .setImageResource(R.drawable.ic_guests_small)
        findViewById<TextView>(ResourceIds.iWantToActionViewVerb)
          .setText(R.string.iwt_action_verb_visitors)
        findViewById<TextView>(ResourceIds.iWantToActionViewName)
          .setText(R.string.iwt_action_name_visitors)
      }
      ActionType.AUTHORIZED_ENTRANT -> {
        findViewById<ImageView>(ResourceIds.iWantToActionViewIcon)
          .setImageResource(R.drawable.ic_authorized_entrant_small)
        findViewById<TextView>(ResourceIds.iWantToActionViewVerb)
          .setText(R.string.iwt_action_verb_authorized_entrant)
        findViewById<TextView>(ResourceIds.iWantToActionViewName)
          .setText(R.string.iwt_action_name_authorized_entrant)
      }
      ActionType.REGISTER_PET -> {
        findViewById<ImageView>(ResourceIds.iWantToActionViewIcon)
          .setImageResource(R.drawable.ic_pets_black_24dp)
        findViewById<TextView>(ResourceIds.iWantToActionViewVerb)
          .setText(R.string.iwt_action_verb_register_pet)
        findViewById<TextView>(ResourceIds.iWantToActionViewName)
          .setText(R.string.iwt_action_name_register_pet)
      }
      ActionType.CONTACT_MANAGEMENT -> {
        findViewById<ImageView>(ResourceIds.iWantToActionViewIcon)
          .setImageResource(R.drawable.ic_write)
        findViewById<TextView>(ResourceIds.iWantToActionViewVerb)
          .setText(R.string.iwt_action_verb_contact_management)
        findViewById<TextView>(ResourceIds.iWantToActionViewName)
          .setText(R.string.iwt_action_name_contact_management)
      }
      ActionType.NATIVE_PAYMENTS -> {
        findViewById<ImageView>(ResourceIds.iWantToActionViewIcon)
          .setImageResource(R.drawable.ic_dollar)
        findViewById<TextView>(ResourceIds.iWantToActionViewVerb)
          .setText(R.string.iwt_action_verb_native_payments)
        findViewById<TextView>(ResourceIds.iWantToActionViewName)
          .setText(R.string.iwt_action_name_native_payments)
      }
    }
  }

  /**
   * The declaration order matches the indices fromValue accepts, but fromValue maps each index
   * explicitly rather than by ordinal.
   */
  enum class ActionType {
    BULLETIN,
    MAINTENANCE_REQUEST,
    RESERVATION,
    PAYMENTS_PORTAL,
    PAYMENT,
    VISITOR,
    AUTHORIZED_ENTRANT,
    REGISTER_PET,
    CONTACT_MANAGEMENT,
    NATIVE_PAYMENTS,
    ;

    companion object {
      /**
       * @param index the index, as stored in an IWantToActionView in the layout XML
       */
      fun fromValue(index: Int): ActionType? {
        // The explicit mapping keeps the meaning of XML indices fixed even if the constants are
        // reordered. For example, a stored 2 yields RESERVATION, which then shows
        // ic_reservations_small. Any index outside -1 to 9 throws.
        return when (index) {
          -1 -> null
          0 -> BULLETIN
          1 -> MAINTENANCE_REQUEST
          2 -> RESERVATION
          3 -> PAYMENTS_PORTAL
          4 -> PAYMENT
          5 -> VISITOR
          6 -> AUTHORIZED_ENTRANT
          7 -> REGISTER_PET
          8 -> CONTACT_MANAGEMENT
          9 -> NATIVE_PAYMENTS
          else -> throw IllegalArgumentException("Unknown value $index")
        }
      }
    }
  }

}
