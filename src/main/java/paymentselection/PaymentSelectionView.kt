/*
 * The payment choice screen: the method list, the row refresh, the add button and the refresh
 * spinner are state, while the error and the two option sheets run once.
 */
package paymentselection

import moxy.MvpView
import moxy.viewstate.strategy.alias.OneExecution
import payment.PaymentType

interface PaymentSelectionView : MvpView {
    fun showPaymentMethods(paymentMethodList: List<PaymentType.PaymentMethodType>)
    fun refreshPaymentMethod(position: Int)
    fun showAddButton()
    fun hideRefreshing()

    @OneExecution
    fun showNetworkError()

    @OneExecution
    fun showPaymentMethodOptions(paymentMethod: PaymentType.PaymentMethodType)

    @OneExecution
    fun showDebtPaymentOptions(paymentMethod: PaymentType.PaymentMethodType)
}
