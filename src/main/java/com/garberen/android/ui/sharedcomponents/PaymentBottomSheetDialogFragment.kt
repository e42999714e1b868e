/*
 * Shows a bottom sheet that summarises a purchase from a PaymentArguments parcel and lets the user
 * confirm it. The factory stores the arguments in the bundle under "ARGUMENTS", and onCreate reads
 * them back. onViewCreated then fills the title, info lines, price and payment method, and wires
 * the complete button. A tap on that button goes through PaymentCompleteClickListener, which
 * disables the button and then runs the callback the host set with setCompleteCallback.
 */
package com.garberen.android.ui.sharedcomponents

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.garberen.android.ResourceIds
import com.garberen.android.util.DebouncedClickListener
import com.garberen.android.util.setTextOrHide
import com.garberen.thefranklinjohnstongroup.R

open class PaymentBottomSheetDialogFragment : BottomSheetDialogFragment() {

    /**
     * Held only in this field and not in the bundle. While it is null, a tap on complete just
     * disables the button.
     */
    private var completeCallback: (() -> Unit)? = null
    private lateinit var paymentArguments: PaymentArguments

    /**
     * Disables the complete button before it invokes the callback, so the callback runs at most
     * once per view. Nothing here enables the button again.
     */
    class PaymentCompleteClickListener(
        private val fragment: PaymentBottomSheetDialogFragment,
        private val view: View
    ) : DebouncedClickListener(500L) {
        override fun onDebouncedClick(v: View) {
            view.findViewById<Button>(ResourceIds.btnComplete).apply {
                isEnabled = false
            }
            fragment.getCompleteCallback()?.invoke()
        }
    }

    companion object Factory {
        /**
         * The bundle key must match the one onCreate reads, or onCreate throws.
         */
        fun create(paymentArguments: PaymentArguments): PaymentBottomSheetDialogFragment {
            return PaymentBottomSheetDialogFragment().apply {
                arguments = Bundle().apply {
                    putParcelable("ARGUMENTS", paymentArguments)
                }
            }
        }
    }

    fun setCompleteCallback(completeCallback: (() -> Unit)?) {
        this.completeCallback = completeCallback
    }

    fun getCompleteCallback(): (() -> Unit)? {
        return completeCallback
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Runs before onCreateView, so paymentArguments is set before onViewCreated reads it. An
        // instance built without create, or without this key, fails here with
        // IllegalArgumentException.
        paymentArguments = arguments?.getParcelable<PaymentArguments>("ARGUMENTS")
            ?: throw IllegalArgumentException("ARGUMENTS is required")
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.bottom_sheet_dialog_fragment_payment, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<Button>(ResourceIds.btnComplete)?.apply {
            setOnClickListener(PaymentCompleteClickListener(this@PaymentBottomSheetDialogFragment, view))
        }

        view.findViewById<TextView>(ResourceIds.bsPaymentTitle).apply {
            text = getString(R.string.bs_payment_title_purchase, paymentArguments.purchaseOptionName)
        }

        view.findViewById<TextView>(ResourceIds.bsPaymentInfoLine1).apply {
            text = paymentArguments.infoLine1
        }
        view.findViewById<TextView>(ResourceIds.bsPaymentInfoLine2).apply {
            text = paymentArguments.infoLine2
        }
        view.findViewById<TextView>(ResourceIds.bsPaymentInfoLine3).apply {
            setTextOrHide(paymentArguments.infoLine3)
        }

        view.findViewById<TextView>(ResourceIds.bsPaymentPrice).apply {
            text = paymentArguments.price
        }
        view.findViewById<TextView>(ResourceIds.bsPaymentMethod).apply {
            text = paymentArguments.paymentMethod
        }

        // completeAction is a string resource id. Its text is resolved here and placed into the
        // bs_payment_button_complete format to form the button label.
        val completeActionText = getString(paymentArguments.completeAction)
        view.findViewById<Button>(ResourceIds.btnComplete).apply {
            // Without a card on file the purchase cannot be completed
            if (paymentArguments.paymentMethod == getString(R.string.purchase_options_no_card_text)) {
                isEnabled = false
            }
            text = getString(R.string.bs_payment_button_complete, completeActionText)
        }
    }
}
