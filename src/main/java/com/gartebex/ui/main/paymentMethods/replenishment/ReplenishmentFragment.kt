/*
 * Collects a top-up amount for a card payment method and passes it to ReplenishmentPresenter.
 * onCreate reads the "replenishmentMethod" CardPayment from the arguments and sends its label
 * through the presenter's viewState. onViewCreated wires the erase button, the tap area and the
 * top-up button to the sum EditText. A hint label is toggled by whether the field has text.
 */
package com.gartebex.ui.main.paymentMethods.replenishment

import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import by.bertel.kareta.client.R
import utils.hideView
import utils.onClick
import utils.onTextChanged
import utils.showKeyboard
import utils.showView
import moxy.presenter.InjectPresenter
import payment.PaymentType
import u7.ReplenishmentView
import base.BaseFragment
import z6.BackButtonListener

class ReplenishmentFragment : BaseFragment(), ReplenishmentView {

    @InjectPresenter
    lateinit var presenter: ReplenishmentPresenter

    companion object {
        const val defaultValue = 0
    }

    /**
     * Reads the view through requireView, so it relies on being delivered once the layout exists.
     */
    override fun setPaymentMethodName(namePaymentMethod: String) {
        val namePaymentMethodTextView =
            requireView().findViewById<TextView>(R.id.replenishmentNameMethodTextView)

        namePaymentMethodTextView.text = namePaymentMethod
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            val method = it.getParcelable<PaymentType.CardPayment>("replenishmentMethod")
            method?.let {
                // The call goes through presenter.viewState instead of this fragment, because in
                // Moxy the view state holds commands until the view is attached, and no view
                // exists yet in onCreate; a title "Visa" with id 1234 shows as "Visa 1234".
                presenter.viewState.setPaymentMethodName("${it.title} ${it.id}")
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val toolbar: Toolbar = requireView().findViewById(R.id.toolbar)
        setupToolbar(toolbar, BackButtonListener(2, this, view))
        val replenishmentSumEraseImageView =
            requireView().findViewById<ImageView>(R.id.replenishmentSumEraseImageView)
        replenishmentSumEraseImageView.onClick {
            val replSumEditText =
                requireView().findViewById<EditText>(R.id.replenishmentSumEditText)
            replSumEditText.text.clear()
        }
        val topUpAccountTextView =
            requireView().findViewById<TextView>(R.id.replenishmentTopUpAccountTextView)

        topUpAccountTextView.onClick {
            // The method is read from the arguments again at click time and may be null; the
            // amount is passed as raw text, for example "" when the field is empty, leaving
            // parsing and validation to topUp.
            presenter.topUp(arguments?.getParcelable("replenishmentMethod"), requireView().findViewById<EditText>(R.id.replenishmentSumEditText).text.toString())
        }
        val sumView = requireView().findViewById<View>(R.id.replenishmentSumView)
        // Raising sumView above its siblings lets it catch taps over the amount area and open the
        // keyboard for the field.
        sumView.bringToFront()
        sumView.onClick {
            val replSumEditText =
                requireView().findViewById<EditText>(R.id.replenishmentSumEditText)
            replSumEditText.showKeyboard()
        }
        val replSumEditText = requireView().findViewById<EditText>(R.id.replenishmentSumEditText)
        // The hint label is hidden while the field has text and shown again once it is emptied,
        // for example after the erase button clears it.
        replSumEditText.onTextChanged { text ->
            if (text.isNotEmpty()) {
                val replenishmentAddedToSumTextView =
                    requireView().findViewById<TextView>(R.id.replenishmentAddedToSumTextView)
                replenishmentAddedToSumTextView.hideView()
            } else {
                val replenishmentAddedToSumTextView =
                    requireView().findViewById<TextView>(R.id.replenishmentAddedToSumTextView)
                replenishmentAddedToSumTextView.showView(invisible = true)
            }
        }
        // The keyboard opens immediately so the user can type the sum without tapping first.
        replSumEditText.showKeyboard()

    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_replenishment
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
