/*
 * Lets the user pick a saved payment method or add a new card before paying, and shows the account
 * balance. onCreate passes the "replenishmentMethod" argument to presenter.paymentMethod, and
 * onViewCreated stores the RecyclerView and wires the pay button. After that the presenter calls
 * back through ReplenishmentSelectionView to fill the list, show the balance, mark the selection,
 * toggle the pay button and show the success dialog.
 */
package com.gartebex.ui.main.paymentMethods.replenishment.selection

import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.RecyclerView
import by.bertel.kareta.client.R
import utils.hideView
import utils.onClick
import utils.showView
import dialogs.DialogBuilder
import moxy.presenter.InjectPresenter
import payment.PaymentType
import u4.BackClickListener
import base.BaseFragment
import v7.ReplenishmentSelectionAdapter
import v7.ReplenishmentSelectionView

class ReplenishmentSelectionFragment : BaseFragment(), ReplenishmentSelectionView {

    @InjectPresenter
    lateinit var presenter: ReplenishmentSelectionPresenter

    companion object {
        const val defaultValue = 0
    }

    /**
     * Set in onViewCreated, so showPaymentMethods and updateSelection throw
     * UninitializedPropertyAccessException if called before the view is created.
     */
    private lateinit var paymentRecyclerView : RecyclerView

    override fun showSuccessDialog() {
        DialogBuilder(requireContext()).apply {
            setTitle(getString(R.string.successful_debt_pay_dialog_title))
            setMessage(getString(R.string.successful_debt_pay))
            setPositiveButton(getString(R.string.successful_debt_pay_dialog_ok_text))
            // Confirming the dialog hands control back to the presenter.
            setOnPositiveClick { presenter.onSuccessDialogConfirmed() }
        }.build().show()
    }

    override fun showGoToPayButton() {
        val goToPayTextView =
            requireView().findViewById<TextView>(R.id.replenishmentSelectionGoToPayTextView)
        goToPayTextView.showView(invisible = true)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            val method = it.getParcelable<PaymentType.CardPayment>("replenishmentMethod")
            method?.let {
                presenter.paymentMethod = it
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val toolbar: Toolbar = requireView().findViewById(R.id.toolbar)
        setupToolbar(toolbar, BackClickListener(this, 9))

        paymentRecyclerView = requireView().findViewById<RecyclerView>(R.id.replenishmentSelectionRecyclerView)

        val goToPayTextView =
            requireView().findViewById<TextView>(R.id.replenishmentSelectionGoToPayTextView)
        goToPayTextView.onClick {
            presenter.onGoToPayClick()
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_replenishment_selection
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun showPaymentMethods(paymentMethodList: List<PaymentType.PaymentMethodType>) {
        // Each call installs a new adapter, which drops any selection the previous adapter held;
        // item clicks go to selectPaymentMethod and the new-card entry to onNewCardClick.
        paymentRecyclerView.adapter = ReplenishmentSelectionAdapter(
            paymentMethodList,
            { presenter.selectPaymentMethod(it) },
            { presenter.onNewCardClick() })
    }

    override fun hideGoToPayButton() {
        val goToPayTextView =
            requireView().findViewById<TextView>(R.id.replenishmentSelectionGoToPayTextView)
        goToPayTextView.hideView()
    }

    override fun showBalance(balance: Float) {
        val balanceTextView = requireView().findViewById<TextView>(R.id.replenishmentSelectionBalanceTextView)
        // The Float is formatted with its default toString, so 150.5f shows as "150.5₽" and 100f
        // as "100.0₽".
        balanceTextView.text = "${balance}₽"
    }

    /**
     * The cast throws unless showPaymentMethods has already installed a
     * ReplenishmentSelectionAdapter, so the list must be shown before a selection is marked.
     */
    override fun updateSelection(position: Int) {
        (paymentRecyclerView.adapter as ReplenishmentSelectionAdapter).setSelected(position)
    }
}
