/*
 * Lets the user pick one PurchaseOption from a spinner, shows its price, and confirms it through a
 * payment bottom sheet. Arguments arrive as a PurchaseOptionsArguments parcel under "ARGUMENTS"
 * and are read in onCreate. onViewCreated fills the spinner, shows the price of the initial
 * selection and wires the purchase button. The button builds PaymentArguments and opens
 * PaymentBottomSheetDialogFragment as a child under a fixed tag. On completion the sheet is made
 * non-cancelable and the selection callback fires; enablePaymentSheetCancel later makes the sheet
 * cancelable again.
 */
package com.garberen.android.ui.sharedcomponents

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.Button
import android.widget.Spinner
import android.widget.TextView
import com.garberen.android.ResourceIds
import com.garberen.android.model.PurchaseOption
import com.garberen.android.util.BaseFragment
import com.garberen.thefranklinjohnstongroup.R

open class PurchaseOptionsFragment : BaseFragment() {

    private var selectionCallback: ((PurchaseOption) -> Unit)? = null
    private lateinit var purchaseOptionsArguments: PurchaseOptionsArguments
    /**
     * Resolved once, on first use. That first use must come after onCreate, because it reads
     * purchaseOptionsArguments.
     */
    private val purchaseTypeLazy = lazy { getString(purchaseOptionsArguments.purchaseType) }

    companion object Factory {
        fun newInstance(purchaseOptionsArguments: PurchaseOptionsArguments): PurchaseOptionsFragment {
            return PurchaseOptionsFragment().apply {
                arguments = Bundle().apply {
                    putParcelable("ARGUMENTS", purchaseOptionsArguments)
                }
            }
        }
    }

    /**
     * Reads the parsed arguments, so any access before onCreate fails on the uninitialized
     * lateinit property.
     */
    override val screenName: String get() {
        return purchaseOptionsArguments.screenName
    }

    fun setSelectionCallback(selectionCallback: ((PurchaseOption) -> Unit)?) {
        this.selectionCallback = selectionCallback
    }

    fun getSelectionCallback(): ((PurchaseOption) -> Unit)? {
        return selectionCallback
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        purchaseOptionsArguments = arguments?.getParcelable<PurchaseOptionsArguments>("ARGUMENTS")
            ?: throw IllegalArgumentException("ARGUMENTS is required")
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_purchase_options, container, false)
    }

    /**
     * Formats purchase_options_price_display with the purchase type label first and the option's
     * price second. If getView() returns null, nothing is updated.
     */
    private fun showPurchasePrice(purchaseOption: PurchaseOption) {
        val priceText = getString(
            R.string.purchase_options_price_display,
            getPurchaseTypeText(), purchaseOption.price
        )
        getView()?.findViewById<TextView>(ResourceIds.txtPurchasePrice)?.text = priceText
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val adapter = PurchaseOptionsAdapter(requireContext(), purchaseOptionsArguments.purchaseOptions)
        view.findViewById<Spinner>(ResourceIds.spnPurchaseOptions).adapter = adapter
        view.findViewById<Spinner>(ResourceIds.spnPurchaseOptions).onItemSelectedListener =
            object : AdapterView.OnItemSelectedListener {
                override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                    (view?.tag as? PurchaseOption)?.let {
                        showPurchasePrice(it)
                    }
                }

                override fun onNothingSelected(parent: AdapterView<*>?) {
                    // Nothing to do
                }
            }
        // Shows the price for the spinner's starting position right away. It indexes into the same
        // list the adapter received rather than waiting for onItemSelected.
        val purchaseOption = view.findViewById<Spinner>(ResourceIds.spnPurchaseOptions)
            .selectedItemPosition.let { position -> purchaseOptionsArguments.purchaseOptions[position] }
        showPurchasePrice(purchaseOption)
        view.findViewById<Button>(ResourceIds.btnPurchase).setOnClickListener(object : View.OnClickListener {
            // Reads the option from the selected row's tag, as onItemSelected does. If the tag is
            // not a PurchaseOption, the tap does nothing.
            override fun onClick(v: View) {
                (view.findViewById<Spinner>(ResourceIds.spnPurchaseOptions).selectedView.tag as? PurchaseOption)?.let { purchaseOption ->
                    val paymentArguments = createPaymentArguments(purchaseOption)
                    val bottomSheetDialogFragment = PaymentBottomSheetDialogFragment.Factory.create(paymentArguments)
                    bottomSheetDialogFragment.show(childFragmentManager, "FRAG_TAG_PAYMENTS_BOTTOM_SHEET")
                    // Once the sheet reports completion, it is locked against cancel while the
                    // host handles the selection. enablePaymentSheetCancel reverses this.
                    bottomSheetDialogFragment.setCompleteCallback {
                        bottomSheetDialogFragment.isCancelable = false
                        getSelectionCallback()?.invoke(purchaseOption)
                    }
                }
            }
        })
    }

    /**
     * Combines the chosen option's name and price with the info lines, payment method and complete
     * action shared by all options.
     */
    private fun createPaymentArguments(purchaseOption: PurchaseOption) = PaymentArguments(
        purchaseOption.name,
        purchaseOptionsArguments.infoLine1,
        purchaseOptionsArguments.infoLine2,
        purchaseOptionsArguments.infoLine3,
        purchaseOption.price,
        purchaseOptionsArguments.paymentMethod,
        purchaseOptionsArguments.completeAction
    )

    /**
     * Finds the sheet by the same tag passed to show(). If no fragment has that tag, or it is of
     * another type, nothing changes.
     */
    fun enablePaymentSheetCancel() {
        val childBottomSheetFragment =
            childFragmentManager.findFragmentByTag("FRAG_TAG_PAYMENTS_BOTTOM_SHEET")
                ?.let { it as? PaymentBottomSheetDialogFragment }
        childBottomSheetFragment?.isCancelable = true
    }

    private fun getPurchaseTypeText(): String {
        return purchaseTypeLazy.value
    }
}
