/*
 * Moxy contract for the screen that follows a placed order. The presenter pushes car details,
 * cost, payment, status and the call, chat and change buttons, most of them through paired show
 * and hide methods. Dialogs, messages, phone calls, price options, the fixed price and the
 * fixed-price prompts are OneExecution commands. Those run once and are not replayed when a view
 * reattaches.
 */
package views

import model.OrderCost
import model.OrderInfo
import moxy.MvpView
import moxy.viewstate.strategy.alias.OneExecution
import state.OrderState
import java.math.BigDecimal
import java.util.Locale

interface OrderProcessingView : MvpView {
    fun setItemCarVisible(visible: Boolean)
    fun showParamsIcon(idIcon: Int)

    @OneExecution
    fun showMessage(idMessage: Int)

    @OneExecution
    fun callPhone(inputPhone: String)

    @OneExecution
    fun showDeleteOrderDialog()

    fun showComment(comment: String)
    fun setSheetState(state: Int)
    fun showItemBrand(brand: String)
    fun showItemColor(color: String)
    fun showRegNumber(regNumber: String)
    fun showMapFragment()
    /**
     * The cost arrives already split into its whole part and its fractional part as strings, so
     * the view does no arithmetic on it.
     */
    fun showCostRub(rub: String)
    fun showCostKop(kop: String)
    fun setCostPrefix(prefix: String)
    fun setCostPrefixTextSize(textSize: Float, unit: Int)
    fun setCostCurrency(currency: String)
    fun showCarInfo(carInfo: String)
    fun hideChangeOrderButton()
    fun hideCallButton()
    fun showCallButton()
    fun hideChatButton()
    fun showChatButton()

    @OneExecution
    fun showCallTypeDialog(locale: Locale)

    @OneExecution
    fun showCallDriverDialog()

    @OneExecution
    fun showCallDriverError()

    @OneExecution
    fun showChangeOrderDialog(currentOrderState: OrderState, isSourceAddress: Boolean)

    fun showOrderStatus(currentOrderState: OrderState, time: String)
    fun showOrderInfo(orderInfo: OrderInfo)

    /**
     * The options come with a step and a currency string, so the view can build its price choices
     * without asking the presenter.
     */
    @OneExecution
    fun showPriceOptions(costOptions: OrderCost, costStep: BigDecimal, currency: String)

    @OneExecution
    fun dismissDialogs()

    fun showPaymentName(namePay: String)
    fun showBonusesPaid(bonuses: String)

    @OneExecution
    fun showFixedPrice(price: BigDecimal, currency: String)

    fun showChatBadge()
    fun hideChatBadge()
    fun showLoadingAnimation()
    fun applyOrderState(orderState: OrderState)
    fun hideOrderActions()
    fun showFixPriceSceneRoot()
    fun hideFixPriceSceneRoot()

    @OneExecution
    fun showFixPriceButton()

    @OneExecution
    fun showFixPriceDialog()
}
