/*
 * Loads the user's current orders from the server on first attach and on pull-to-refresh. Tapping
 * an order opens its processing screen.
 */
package com.gartebex.ui.main.ordersList

import api.TaxiApi
import by.bertel.kareta.client.R
import com.gartebex.ui.common.base.BasePresenter
import com.gartebex.ui.navigation.OrderProcessingScreen
import di.App
import di.Settings
import model.ShortOrderInfo
import moxy.InjectViewState
import ru.terrakok.cicerone.Router
import ui.orders.OrdersListView
import java.io.IOException

/** The user's current orders from the server. */
@InjectViewState
class OrdersListPresenter(
    private val router: Router = App.router,
    private val api: TaxiApi = App.api,
    private val settings: Settings = App.settings
) : BasePresenter<OrdersListView>() {

    override fun onFirstViewAttach() = refreshOrders()

    fun refreshOrders() {
        try {
            // The list gets openOrder as its tap handler, which passes the order's id on.
            viewState.showOrders(api.currentOrders(settings.token.orEmpty()), ::openOrder)
        } catch (e: IOException) {
            viewState.showMessage(R.string.error_network)
        }
    }

    fun onRefresh() {
        refreshOrders()
        // The refresh has fully run by now, so the spinner stops after the list or the error is
        // shown.
        viewState.hideRefreshing()
    }

    fun onMenuClick() = viewState.openDrawer()

    private fun openOrder(order: ShortOrderInfo) = router.navigateTo(OrderProcessingScreen(order.id))
}
