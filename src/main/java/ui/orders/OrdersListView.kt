/*
 * The current orders list: it shows the orders with a click callback, while the refresh stop, the
 * drawer and the messages run once each.
 */
package ui.orders

import model.ShortOrderInfo
import moxy.MvpView
import moxy.viewstate.strategy.alias.OneExecution

interface OrdersListView : MvpView {
    fun showOrders(shortOrderInfoList: List<ShortOrderInfo>, onOrderClick: (ShortOrderInfo) -> Unit)

    @OneExecution
    fun hideRefreshing()

    @OneExecution
    fun openDrawer()

    @OneExecution
    fun showMessage(idMessage: Int)
}
