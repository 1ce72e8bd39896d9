/*
 * Loads one finished order from the server on first attach and fills the view with its map route,
 * date, comment, payment, receipt items and stops. setOrderInfo must run before the first attach,
 * because the load, the fail screen and the delete all read the order. The stops kept from the
 * load feed both route buttons. A confirmed delete calls the server, then the deleted-order
 * listeners, then leaves the screen.
 */
package com.gartebex.ui.main.history.historyDetails

import android.graphics.Color
import api.TaxiApi
import api.TaxiApiException
import by.bertel.kareta.client.R
import com.gartebex.ui.common.base.BasePresenter
import com.gartebex.ui.main.history.deletedOrderListeners
import com.gartebex.ui.navigation.FailScreenData
import com.gartebex.ui.navigation.Screens
import di.App
import di.Settings
import historydetails.HistoryDetailsView
import mapstyle.MapCustomizing
import model.Address
import model.CheckItem
import model.OrderDraft
import model.OrderInfoFinished
import model.RoutePolyline
import model.ShortOrderInfo
import moxy.InjectViewState
import ru.terrakok.cicerone.Router
import utils.formatAmount
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Locale

/** A finished order: its route, time, payment and receipt; its route can be ordered again, either way. */
@InjectViewState
class HistoryDetailsPresenter(
    private val router: Router = App.router,
    private val api: TaxiApi = App.api,
    private val settings: Settings = App.settings,
    private val draft: OrderDraft = App.orderDraft
) : BasePresenter<HistoryDetailsView>() {

    /**
     * Set only through setOrderInfo; reading it before that throws.
     */
    private lateinit var order: ShortOrderInfo
    /**
     * Empty until the load succeeds, and both route buttons call first() on it, so they need a
     * loaded order.
     */
    private var addresses = listOf<Address>()

    fun setOrderInfo(order: ShortOrderInfo) {
        this.order = order
    }

    override fun onFirstViewAttach() {
        try {
            show(api.finishedOrder(settings.token.orEmpty(), order.id))
        } catch (e: IOException) {
            fail(true)
        } catch (e: TaxiApiException) {
            fail(false)
        }
    }

    /** The route is asked of the server too, so a failure there leads to the fail screen as well. */
    private fun show(info: OrderInfoFinished) {
        addresses = info.order.addresses
        // One stop has no route to draw, so the map is hidden; with stops A and B the route
        // between their points is asked for.
        if (addresses.size > 1) {
            val route = api.route(addresses.map { it.location.point })
            viewState.showMap()
            viewState.applyMapCustomizing(MapCustomizing(RoutePolyline(Color.DKGRAY, 4f, route.points)))
            viewState.animateMapIn()
        } else viewState.hideMap()
        // The date comes from the short order passed in, not from the loaded details, and is
        // skipped when null.
        order.date?.let { viewState.showDateTime(SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.ROOT).format(it)) }
        info.order.comment.takeIf { it.isNotBlank() }?.let { viewState.showComment(it) }
        // The shown sum is what remains after bonuses: a sum of 12.50 with 2.00 used bonuses shows
        // 10.50 as formatAmount writes it.
        viewState.showPaymentType(info.paymentType, null, null, formatAmount(info.orderSum - info.usedBonuses))
        viewState.showCheck(ArrayList(info.order.payment.items.orEmpty().map { CheckItem(it.price, it.name) }), info)
        viewState.showAddresses(ArrayList(addresses))
    }

    private fun fail(isConnectionError: Boolean) {
        Screens.fail(router, FailScreenData("historyItemDetailsFragment", null, order, isConnectionError))
    }

    fun onRepeatRouteClicked() = Screens.newOrder(router, draft, addresses.first(), addresses.drop(1))

    /**
     * Reversing A, B, C makes C the departure and B then A the stops.
     */
    fun onReverseRouteClicked() = addresses.reversed().let { Screens.newOrder(router, draft, it.first(), it.drop(1)) }

    fun onDeleteConfirmed() {
        try {
            api.deleteOrder(settings.token.orEmpty(), order.id)
        } catch (e: IOException) {
            // A network failure keeps the screen open and leaves the listeners uncalled.
            return viewState.showMessage(App.instance.getString(R.string.error_network))
        }
        // A copy of the listeners is walked, so a listener that adds or removes listeners does not
        // change the loop it runs in.
        deletedOrderListeners.toList().forEach { it(order.id) }
        router.exit()
    }
}
