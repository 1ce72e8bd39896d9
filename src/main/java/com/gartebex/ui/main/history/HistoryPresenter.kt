/*
 * Shows the user's order history a page at a time: the first page loads when the view first
 * attaches, and the next loads whenever the list reaches its end. Orders deleted from the details
 * screen come back through the shared deletedOrderListeners list and are removed from both the
 * list and the view. The presenter joins that list on attach and leaves it on destroy.
 */
package com.gartebex.ui.main.history

import api.TaxiApi
import com.gartebex.ui.common.base.BasePresenter
import com.gartebex.ui.navigation.HistoryDetailsScreen
import di.App
import di.Settings
import historylist.HistoryView
import model.ShortOrderInfo
import moxy.InjectViewState
import ru.terrakok.cicerone.Router
import api.HISTORY_PAGE_SIZE
import java.io.IOException

/** Told the id of each order deleted from its details, so the history drops it. */
val deletedOrderListeners = mutableListOf<(Long) -> Unit>()

/** The user's finished orders, loaded a page at a time as the list is scrolled to its end. */
@InjectViewState
class HistoryPresenter(
    private val router: Router = App.router,
    private val api: TaxiApi = App.api,
    private val settings: Settings = App.settings
) : BasePresenter<HistoryView>() {

    private val orders = mutableListOf<ShortOrderInfo>()
    private var loadedPages = 0
    private var isLastPage = false

    // Looks up the deleted id among the loaded orders; an order not loaded yet is ignored.
    private val onOrderDeleted: (Long) -> Unit = { id ->
        val position = orders.indexOfFirst { it.id == id }
        if (position >= 0) {
            orders.removeAt(position)
            viewState.removeItem(position)
        }
    }

    // The live list, which the view reads after refreshList.
    fun getOrders(): List<ShortOrderInfo> = orders

    override fun onFirstViewAttach() {
        deletedOrderListeners += onOrderDeleted
        onListEndReached()
    }

    fun onListEndReached() {
        if (isLastPage) return
        try {
            val page = api.orderHistory(settings.token.orEmpty(), loadedPages)
            // The count of loaded pages is also the next page's number (0, then 1, and so on), and
            // it grows only when a call succeeds. A page shorter than HISTORY_PAGE_SIZE, say 7
            // when the size is 20, ends loading. A full last page costs one more request, which
            // comes back empty.
            loadedPages++
            isLastPage = page.size < HISTORY_PAGE_SIZE
            orders += page
            viewState.refreshList()
        } catch (e: IOException) {
            viewState.showNetworkError()
        }
    }

    fun onOrderClicked(order: ShortOrderInfo) = router.navigateTo(HistoryDetailsScreen(order))

    override fun onDestroy() {
        deletedOrderListeners -= onOrderDeleted
        super.onDestroy()
    }
}
