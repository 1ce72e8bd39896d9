package com.gartebex.ui.main.orderProlongation

import api.TaxiApi
import api.TaxiApiException
import by.bertel.kareta.client.R
import com.gartebex.ui.common.base.BasePresenter
import com.gartebex.ui.navigation.ProcessingDestinationAddressScreen
import di.App
import di.Settings
import model.Address
import model.OrderInfo
import model.toDestinationAddress
import moxy.InjectViewState
import prolongation.OrderProlongationView
import ru.terrakok.cicerone.Router
import java.io.IOException
import java.util.Collections

/** The route of an order on its way, to go on further: its stops reordered, or all of them dropped. */
@InjectViewState
class OrderProlongationPresenter(
    private val router: Router = App.router,
    private val api: TaxiApi = App.api,
    private val settings: Settings = App.settings
) : BasePresenter<OrderProlongationView>() {

    private var orderId = 0L
    /**
     * The whole route: index 0 is the pickup, the rest are stops; the view's positions count stops
     * only.
     */
    private val route = mutableListOf<Address>()

    fun setOrderData(orderInfo: OrderInfo) {
        orderId = orderInfo.id
        route.clear()
        route += orderInfo.addressesList
        show()
    }

    private fun show() = viewState.showRoute(route.map { it.toDestinationAddress() })

    fun stops() = route.drop(1).map { it.toDestinationAddress() }

    fun onStopMoved(fromPosition: Int, toPosition: Int) {
        // Positions are shifted by one past the pickup; a failed save swaps back so the list
        // matches the server.
        Collections.swap(route, fromPosition + 1, toPosition + 1)
        if (save()) show() else Collections.swap(route, fromPosition + 1, toPosition + 1)
    }

    fun deleteRoute() {
        val stops = route.drop(1)
        // Keeps only the pickup; on failure the dropped stops are put back after it, in their
        // order.
        route.retainAll(route.take(1))
        if (save()) show() else route += stops
    }

    private fun save(): Boolean = try {
        // The pickup is never sent, only the stops after it.
        api.updateOrderDestinations(settings.token.orEmpty(), orderId, route.drop(1))
        true
    } catch (e: IOException) {
        viewState.showMessage(R.string.error_network)
        false
    } catch (e: TaxiApiException) {
        viewState.showMessage(R.string.order_locked)
        false
    }

    /** The stops, to add or delete one, in their own list in place of this screen. */
    fun onStopsClicked() = router.replaceScreen(ProcessingDestinationAddressScreen(orderId, route.drop(1)))

    /** Back from the screen; the step count the screen passes is not used. */
    fun navigateBack(steps: Int) = router.exit()
}
