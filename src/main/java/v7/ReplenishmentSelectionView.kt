/*
 * Moxy contract for choosing a top-up card. The success dialog and messages are OneExecution
 * commands: they run once and are not replayed to a reattached view.
 */
package v7

import androidx.annotation.StringRes
import moxy.MvpView
import moxy.viewstate.strategy.alias.OneExecution
import payment.PaymentType

interface ReplenishmentSelectionView : MvpView {
    @OneExecution
    fun showSuccessDialog()

    fun showGoToPayButton()
    fun hideGoToPayButton()
    fun showPaymentMethods(paymentMethodList: List<PaymentType.PaymentMethodType>)
    fun showBalance(balance: Float)
    fun updateSelection(position: Int)

    @OneExecution
    fun showMessage(@StringRes messageStringId: Int)
}
