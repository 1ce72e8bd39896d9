/*
 * Finished-order details screen: the map with its route styling and a one-off entry animation,
 * date and time, comment, the payment method with optional card holder and number, the receipt
 * lines, the addresses, and one-off messages.
 */
package historydetails

import mapstyle.MapCustomizing
import model.Address
import model.CheckItem
import model.OrderInfoFinished
import moxy.MvpView
import moxy.viewstate.strategy.alias.OneExecution
import payment.PaymentType

interface HistoryDetailsView : MvpView {
    fun showMap()

    fun hideMap()

    fun applyMapCustomizing(mapCustomizing: MapCustomizing)

    @OneExecution
    fun animateMapIn()

    fun showDateTime(dateAndTime: String)

    fun showComment(comment: String)

    fun showPaymentType(paymentTypeInfo: PaymentType.PaymentMethodType, cardHolder: String?, cardNumber: String?, toPay: String)

    fun showCheck(checkList: ArrayList<CheckItem>, orderInfoFinished: OrderInfoFinished)

    fun showAddresses(addressesList: ArrayList<Address>)

    @OneExecution
    fun showMessage(message: String)
}
