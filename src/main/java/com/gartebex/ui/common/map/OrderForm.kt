package com.gartebex.ui.common.map

import api.TaxiApi
import api.TaxiApiException
import by.bertel.kareta.client.R
import com.gartebex.ui.navigation.AgreementScreen
import com.gartebex.ui.navigation.DestinationAddressesScreen
import com.gartebex.ui.navigation.GeocodingScreen
import com.gartebex.ui.navigation.GeocodingScreenData
import com.gartebex.ui.navigation.OrderProcessingScreen
import com.gartebex.ui.navigation.Screens
import di.App
import di.Settings
import model.Address
import model.GeoPoint
import model.OrderAnswer
import model.OrderDraft
import model.RouteInfo
import model.TariffEstimate
import moxy.MvpView
import moxy.viewstate.strategy.alias.OneExecution
import payment.PaymentType
import ru.terrakok.cicerone.Router
import java.io.IOException
import java.util.Locale

/** What the order screens over the map show of the new order, by the order screen's names. */
interface OrderDraftView : MvpView {
    fun setBookButtonText()
    fun setSendButtonText()
    fun showDepartureAddress(clientAddress: Address, isDeparture: Boolean)
    fun showRouteInformation(distance: String)
    fun hideRouteInformation()
    fun hideCityDestinationAddress()
    fun showCityDestinationAddress(text: String)
    fun hideAddDestinationButton()
    fun showAddDestinationButton()

    @OneExecution
    fun showDebtDialog()

    @OneExecution
    fun showNotEnoughMoneyDialog()

    fun setDestinationAddressHint(textRes: Int)
    fun showPaymentMethod(typePaymentMethod: PaymentType.PaymentMethodType)
    fun hideOrderTime()
    fun showOrderTime(timestamp: String)
    fun setOptionsCount(text: String)
    fun setCommentChecked(checked: Boolean)

    @OneExecution
    fun showInfoDialog()

    fun showTariffs(position: Int, tariffs: List<TariffEstimate>)
    fun drawRoute(route: List<GeoPoint>, addressPositionList: List<GeoPoint>)
    fun setDestinationAddress(index: Int, text: String)
    fun setDestinationAddressColor(colorRes: Int)
    fun hideDestinationCity()

    @OneExecution
    fun showPriceChangeDialog()

    @OneExecution
    fun showBonusPayment()
}

/**
 * The new order as the order screens over the map put it together: the draft they show, its tariffs
 * priced for the route, its stops and its time, and sending it. Signing in first returns to screenKey.
 */
class OrderForm(
    private val router: Router,
    private val api: TaxiApi,
    private val settings: Settings,
    private val draft: OrderDraft,
    private val screenKey: String
) {
    /** The tariffs as last priced. */
    var estimates: List<TariffEstimate> = emptyList()
        private set

    /** The order as it stands: other screens change it while the order screen waits underneath. */
    fun show(view: OrderDraftView) {
        draft.departure?.let { view.showDepartureAddress(it, true) }
        // With no stops the line shows a grey "where to" hint, and there is no city and no add
        // button.
        if (draft.destinations.isEmpty()) {
            view.setDestinationAddressHint(R.string.order_creation_where_to)
            view.setDestinationAddressColor(R.color.colorGrey)
            view.hideCityDestinationAddress()
            view.hideAddDestinationButton()
        } else {
            // Passes the number of stops together with their joined names.
            view.setDestinationAddress(draft.destinations.size, destinationText(draft))
            view.setDestinationAddressColor(R.color.colorText)
            // The city line is shown only for a single stop.
            if (draft.destinations.size == 1) view.showCityDestinationAddress(draft.destinations[0].place.city)
            else view.hideDestinationCity()
            view.showAddDestinationButton()
        }
        // The first show with no payment chosen asks the server and stores the answer in the
        // draft, so later shows do not ask again.
        view.showPaymentMethod(draft.paymentMethod ?: defaultPayment().also { draft.paymentMethod = it })
        view.setOptionsCount(draft.optionIds.size.toString())
        view.setCommentChecked(draft.comment.isNotEmpty())
        // No time means a car now and the send button; a time means booking ahead.
        val time = draft.time
        if (time == null) {
            view.hideOrderTime()
            view.setSendButtonText()
        } else {
            view.showOrderTime(time.toString())
            view.setBookButtonText()
        }
    }

    private fun cash() = PaymentType.LocalPayment(CASH, App.instance.getString(R.string.payment_cash), R.drawable.ic_cash)

    /** The server's default way to pay, which it lists first; a guest, or with no answer, pays cash. */
    private fun defaultPayment() = try {
        // A guest has no token, so cash is used without asking; a network failure also falls back
        // to cash.
        settings.token?.let { api.paymentMethods(it).first() }
    } catch (e: IOException) {
        null
    } ?: cash()

    /** Prices each tariff for the route through the addresses, and draws the route. */
    fun loadTariffs(view: OrderDraftView) {
        // With no departure there is nothing to price, and neither the view nor the draft changes.
        val departure = draft.departure ?: return
        try {
            // With no stops the tariffs are priced for the departure alone, and no route is
            // requested.
            val route = if (draft.destinations.isEmpty()) null else api.route(draft.points)
            estimates = api.estimates(departure.location.point, route)
            if (estimates.isEmpty()) {
                // no tariff serves the departure: no prices, and no tariff to order
                draft.tariffId = null
                draft.price = null
                view.showTariffs(0, estimates)
                showRoute(null, view)
                return view.showInfoDialog()
            }
            // Keeps the chosen tariff while it is still offered, otherwise takes the first:
            // indexOfFirst gives -1, which is raised to 0.
            val position = estimates.indexOfFirst { it.tariffId == draft.tariffId }.coerceAtLeast(0)
            draft.tariffId = estimates[position].tariffId
            draft.price = estimates[position].price
            view.showTariffs(position, estimates)
            showRoute(route, view)
        } catch (e: IOException) {
            // On a network failure the route is cleared, but the estimates and the draft's tariff
            // and price stay as they were.
            showRoute(null, view)
        }
    }

    private fun showRoute(route: RouteInfo?, view: OrderDraftView) {
        if (route == null) {
            view.hideRouteInformation()
            view.drawRoute(emptyList(), emptyList())
            return
        }
        view.drawRoute(route.points, draft.points)
        // Metres to kilometres with one decimal and always a dot: 12345 m shows as "12.3".
        view.showRouteInformation(String.format(Locale.US, "%.1f", route.distanceMetres / 1000))
    }

    fun updateEstimates(estimates: List<TariffEstimate>?, price: Double?) {
        // Null estimates keep the last list, but the price is always replaced, even by null.
        estimates?.let { this.estimates = it }
        draft.price = price
    }

    /** Another tariff keeps only the options it offers too. */
    fun selectTariff(tariffId: Long, view: OrderDraftView) {
        draft.optionIds = try {
            // Options the new tariff lacks are dropped; if its options cannot be loaded, all of
            // them are dropped.
            draft.optionIds intersect api.options(tariffId).map { it.id }.toSet()
        } catch (e: IOException) {
            emptySet()
        }
        view.setOptionsCount(draft.optionIds.size.toString())
        draft.tariffId = tariffId
        draft.price = estimates.firstOrNull { it.tariffId == tariffId }?.price
        // The comment is always cleared on a change of tariff.
        draft.comment = ""
    }

    /** A guest signs in first, who has bonuses chooses how many the order takes; the server takes the order, or refuses it for a debt, the balance or a new price. */
    fun send(view: OrderDraftView) {
        val token = settings.token ?: return router.navigateTo(AgreementScreen(screenKey))
        // With no tariff there is nothing to order; loadTariffs clears it when no tariff serves
        // the departure.
        if (draft.tariffId == null) return
        val answer = try {
            // Asked only while bonuses is null and the balance is above zero. Once a choice is
            // made, the next send goes on to the order.
            if (draft.bonuses == null && api.bonuses(token).balance.signum() > 0) return view.showBonusPayment()
            api.createOrder(token, draft)
        } catch (e: IOException) {
            // A network failure sends nothing and keeps the draft for another try.
            return
        } catch (e: TaxiApiException) {
            // refused: the tariffs are priced anew, which tells when none serves the departure
            return loadTariffs(view)
        }
        when (answer) {
            is OrderAnswer.Created -> {
                // The draft is cleared so the next order starts empty. newRootScreen drops the
                // order screens, leaving the processing screen over the default one.
                draft.clear()
                router.newRootScreen(Screens.defaultScreen())
                router.navigateTo(OrderProcessingScreen(answer.orderId))
            }
            OrderAnswer.Debt -> view.showDebtDialog()
            OrderAnswer.NotEnoughMoney -> view.showNotEnoughMoneyDialog()
            OrderAnswer.PriceChanged -> {
                // Prices are loaded again before the dialog, so the new price is already in the
                // draft.
                loadTariffs(view)
                view.showPriceChangeDialog()
            }
        }
    }

    /** The "+" adds one more stop. */
    fun addDestination() = router.navigateTo(GeocodingScreen(GeocodingScreenData(DESTINATION_KEY)))

    /** The destination line: with several stops their list, else the search for the one stop. */
    fun openDestinations() = router.navigateTo(
        if (draft.destinations.size > 1) DestinationAddressesScreen()
        else GeocodingScreen(
            GeocodingScreenData(DESTINATION_KEY, draft.destinations.firstOrNull()?.place?.title, draft.destinations.indices.firstOrNull())
        )
    )

    fun searchDeparture(addressText: String) =
        router.navigateTo(GeocodingScreen(GeocodingScreenData("addressDepartureFragment", addressText)))

    /** The car is wanted now again. */
    fun clearTime(view: OrderDraftView) {
        draft.time = null
        view.hideOrderTime()
        view.setSendButtonText()
    }

    companion object {
        const val DESTINATION_KEY = "addressDestinationFragment"
        const val CASH = "cash"

        /** The destinations' names joined by '#', which the screens draw as arrows: "A # B # C". */
        fun destinationText(draft: OrderDraft) =
            draft.destinations.joinToString(" # ") { it.place.title.ifEmpty { App.instance.getString(R.string.point_to_maps) } }
    }
}
