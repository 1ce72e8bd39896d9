/*
 * Shows the payment methods for one order in a RecyclerView and turns taps into presenter calls.
 * The presenter answers through the PaymentSelectionView methods, which fill or refresh the list,
 * report network errors and open bottom-sheet dialogs. onCreate passes the "orderId" argument to
 * presenter.loadOrder. onViewCreated wires the toolbar, the add button and swipe-to-refresh.
 * showPaymentMethods builds an adapter whose item clicks go to presenter.selectPaymentMethod. The
 * two dialog methods inflate a sheet, bind its buttons to presenter actions and fill in its text
 * and icon only for card payments.
 */
package com.gartebex.ui.main.paymentMethods.selection

import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import base.BaseFragment
import by.bertel.kareta.client.R
import com.google.android.material.bottomsheet.BottomSheetDialog
import utils.ViewUtils
import kotlinx.android.synthetic.main.dialog_options_payment.view.*
import kotlinx.android.synthetic.main.dialog_pay_for_debt.view.*
import kotlinx.android.synthetic.main.fragment_payment_selection.*
import payment.PaymentType
import moxy.presenter.InjectPresenter
import paymentselection.PaymentSelectionAdapter
import paymentselection.PaymentSelectionView

class PaymentSelectionFragment() : BaseFragment(), PaymentSelectionView {

    @InjectPresenter
    lateinit var presenter: PaymentSelectionPresenter

    /**
     * Assigned only in onViewCreated, so showPaymentMethods and refreshPaymentMethod depend on
     * that having run; reading the lateinit earlier throws.
     */
    private lateinit var paymentRecyclerView: RecyclerView

    override fun getLayoutId() = R.layout.fragment_payment_selection

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        arguments?.let {
            // Bundle.getLong returns 0 for an absent key, so arguments without "orderId" still
            // load order 0.
            val orderId = it.getLong("orderId")
            presenter.loadOrder(orderId)
        }
    }

    override fun showPaymentMethods(paymentMethodList: List<PaymentType.PaymentMethodType>) {
        // Each call installs a fresh adapter instead of updating the old one, so any state the
        // previous adapter held is dropped.
        paymentRecyclerView.adapter = PaymentSelectionAdapter(paymentMethodList) { paymentMethod ->
            presenter.selectPaymentMethod(paymentMethod)
        }
    }

    override fun refreshPaymentMethod(position: Int) {
        // Needs an adapter set by showPaymentMethods; a null or different adapter makes this cast
        // throw.
        val adapter = paymentRecyclerView.adapter as PaymentSelectionAdapter
        adapter.refreshItem(position)
    }

    override fun showNetworkError() {
        ViewUtils.showMessage(this,
            R.string.error_network
        )
    }

    override fun showPaymentMethodOptions(paymentMethod: PaymentType.PaymentMethodType) {
        context?.let { context ->
            val dialog = BottomSheetDialog(context)

            // Inflated without a parent; the sheet attaches it later through setContentView.
            val view = layoutInflater.inflate(R.layout.dialog_options_payment, null)
            (view.parent as? ViewGroup)?.removeAllViews()

            ViewUtils.setOnClick(view.paymentOptionTypeDismissImageView) { dialog.dismiss() }
            // Each action closes the sheet before it hands the method to the presenter, so the
            // sheet is gone before any follow-up screen or dialog.
            ViewUtils.setOnClick(view.paymentOptionTypeUseForPayView) {
                dialog.dismiss()
                presenter.changeDefaultPayment(paymentMethod)
            }
            ViewUtils.setOnClick(view.paymentOptionDeletePaymentMethodView) {
                dialog.dismiss()
                presenter.deletePaymentMethod(paymentMethod)
            }

            // Only CardPayment gets a title, a bank-card subtitle and an icon; other types keep
            // whatever the layout defines.
            when (paymentMethod) {
                is PaymentType.CardPayment -> {
                    view.paymentOptionTypeTitleTextView.text = paymentMethod.displayText
                    view.paymentOptionTypeAdditionalTitleTextView.text =
                        getString(R.string.payment_bank_card)
                    view.paymentOptionTypeIconImageView.setImageResource(paymentMethod.cardIconRes)
                }
                else -> Unit
            }

            // After setContentView the view's parent is the sheet's container, whose background is
            // then cleared so only the inflated layout's own background shows.
            dialog.setContentView(view)
            (view.parent as? ViewGroup)?.setBackgroundColor(Color.TRANSPARENT)
            dialog.show()
        }
    }

    override fun showDebtPaymentOptions(paymentMethod: PaymentType.PaymentMethodType) {
        context?.let { context ->
            val dialog = BottomSheetDialog(context)

            val view = layoutInflater.inflate(R.layout.dialog_pay_for_debt, null)
            (view.parent as? ViewGroup)?.removeAllViews()

            ViewUtils.setOnClick(view.payForDebtDismissImageView) { dialog.dismiss() }
            ViewUtils.setOnClick(view.payForDebtDeletePaymentMethodView) {
                dialog.dismiss()
                presenter.deletePaymentMethod(paymentMethod)
            }
            ViewUtils.setOnClick(view.payForDebtTopUpPersonalAccountView) {
                dialog.dismiss()
                presenter.topUpAccountDebt(paymentMethod)
            }

            when (paymentMethod) {
                is PaymentType.CardPayment -> {
                    view.payForDebtTitleTextView.text = paymentMethod.displayText
                    // The debt string is a format resource filled with this card's debt value.
                    view.payForDebtAdditionalTitleTextView.text = getString(R.string.payment_debt, paymentMethod.debt)
                    view.payForDebtIconImageView.setImageResource(paymentMethod.cardIconRes)
                }
                else -> Unit
            }

            dialog.setContentView(view)
            (view.parent as? ViewGroup)?.setBackgroundColor(Color.TRANSPARENT)
            dialog.show()
        }
    }

    /**
     * The three add controls become visible only through this call.
     */
    override fun showAddButton() {
        ViewUtils.setVisible(paymentSelectionDivideAddView, true)
        ViewUtils.setVisible(paymentSelectionAddImageView, true)
        ViewUtils.setVisible(paymentSelectionAddTextView, true)
    }

    override fun hideRefreshing() {
        // Stops the spinner started by the pull-to-refresh listener set in onViewCreated.
        paymentSelectionSwipeLayout.isRefreshing = false
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupToolbar(toolbar) { presenter.onBackPressed() }

        paymentRecyclerView = paymentSelectionRecyclerView
        ViewUtils.setOnClick(paymentSelectionAddTextView) {
            presenter.onAddPaymentClick()
        }

        // The spinner keeps turning until the presenter calls hideRefreshing.
        paymentSelectionSwipeLayout.setOnRefreshListener { presenter.loadPaymentMethods() }
    }

    override fun onBackPressed(): Boolean {
        presenter.onBackPressed()
        // Returning true marks the back press as handled, leaving navigation to the presenter.
        return true
    }

    companion object {
        @JvmField
        val defaultValue: Int = 0
    }
}
