package com.gartebex.ui.main.orderCreation

import android.Manifest
import android.content.pm.PackageManager
import androidx.core.content.ContextCompat
import api.TaxiApi
import by.bertel.kareta.client.R
import com.gartebex.ui.common.map.MapScreenPresenter
import com.gartebex.ui.main.MainPresenter
import com.gartebex.ui.navigation.AgreementScreen
import com.gartebex.ui.navigation.DestinationAddressesScreen
import com.gartebex.ui.navigation.GeocodingScreen
import com.gartebex.ui.navigation.GeocodingScreenData
import com.gartebex.ui.navigation.Screens
import di.App
import di.Settings
import model.GeoPoint
import model.OrderAnswer
import model.OrderDraft
import model.PickupPoint
import model.RouteInfo
import model.RoutePolyline
import model.TariffEstimate
import moxy.InjectViewState
import payment.PaymentType
import ru.terrakok.cicerone.Router
import views.OrderCreationMapView
import java.io.IOException
import java.util.Locale

@InjectViewState
class OrderCreationMapPresenter(
    private val router: Router = App.router,
    private val api: TaxiApi = App.api,
    private val settings: Settings = App.settings,
    private val draft: OrderDraft = App.orderDraft
) : MapScreenPresenter<OrderCreationMapView>() {

    private var previousScreenKey: String? = null
    private var estimates: List<TariffEstimate> = emptyList()

    fun handlePreviousScreenKey(key: String?) {
        previousScreenKey = key
    }

    /** The order as it stands: other screens change it while this one waits underneath. */
    fun onResume() {
        val departure = draft.departure ?: return router.exit()
        viewState.showDepartureAddress(departure, true)
        if (draft.destinations.isEmpty()) {
            viewState.setDestinationAddressHint(R.string.order_creation_where_to)
            viewState.setDestinationAddressColor(R.color.colorGrey)
            viewState.hideCityDestinationAddress()
            viewState.hideAddDestinationButton()
        } else {
            viewState.setDestinationAddress(draft.destinations.size, destinationText(draft))
            viewState.setDestinationAddressColor(R.color.colorText)
            if (draft.destinations.size == 1) viewState.showCityDestinationAddress(draft.destinations[0].place.city)
            else viewState.hideDestinationCity()
            viewState.showAddDestinationButton()
        }
        viewState.showPaymentMethod(draft.paymentMethod ?: cash().also { draft.paymentMethod = it })
        viewState.setOptionsCount(draft.optionIds.size.toString())
        viewState.setCommentChecked(draft.comment.isNotEmpty())
        val time = draft.time
        if (time == null) {
            viewState.hideOrderTime()
            viewState.setSendButtonText()
        } else {
            viewState.showOrderTime(time.toString())
            viewState.setBookButtonText()
        }
        if (locationGranted()) viewState.enableLocateMe() else viewState.disableLocateMe()
    }

    fun onPause() = Unit

    private fun cash() = PaymentType.LocalPayment(CASH, App.instance.getString(R.string.payment_cash), R.drawable.ic_cash)

    private fun locationGranted() = ContextCompat.checkSelfPermission(
        App.instance, Manifest.permission.ACCESS_FINE_LOCATION
    ) == PackageManager.PERMISSION_GRANTED

    /** Prices each tariff for the route through the addresses, and draws the route. */
    fun loadTariffs() {
        val departure = draft.departure ?: return
        try {
            val route = if (draft.destinations.isEmpty()) null else api.route(draft.points)
            estimates = api.estimates(departure.location.point, route)
            if (estimates.isEmpty()) return viewState.showInfoDialog()
            val position = estimates.indexOfFirst { it.tariffId == draft.tariffId }.coerceAtLeast(0)
            draft.tariffId = estimates[position].tariffId
            draft.price = estimates[position].price
            viewState.showTariffs(position, estimates)
            showRoute(route)
        } catch (e: IOException) {
            viewState.hideRouteInformation()
        }
    }

    private fun showRoute(route: RouteInfo?) {
        if (route == null) {
            viewState.hideRouteInformation()
            return
        }
        viewState.drawRoute(route.points, draft.points)
        viewState.showRouteInformation(String.format(Locale.US, "%.1f", route.distanceMetres / 1000))
    }

    fun showRoute(polyline: RoutePolyline, addressPositionList: List<GeoPoint>) {
        map.showRoute(polyline)
        addressPositionList.firstOrNull()?.let { map.moveCamera(it) }
    }

    fun updateGoogleMapPaddingBottom(heightDp: Float) = map.setPaddingBottom(heightDp)

    fun setMapCentralMarker() {
        draft.departure?.let { map.moveCamera(it.location.point) }
    }

    fun updateEstimates(routeInfo: RouteInfo?, pickupPoint: PickupPoint?, estimates: List<TariffEstimate>?, price: Double?) {
        estimates?.let { this.estimates = it }
        draft.price = price
    }

    fun selectTariff(tariffId: Long) {
        draft.tariffId = tariffId
        draft.price = estimates.firstOrNull { it.tariffId == tariffId }?.price
        draft.comment = ""
    }

    fun onTariffDescriptionClick(position: Int) = viewState.showTariffDescription(position, estimates)

    fun onFindTaxiClick() {
        val token = settings.token ?: return router.navigateTo(AgreementScreen(SCREEN_KEY))
        if (draft.tariffId == null) return
        val answer = try {
            api.createOrder(token, draft)
        } catch (e: IOException) {
            return
        }
        when (answer) {
            is OrderAnswer.Created -> {
                draft.clear()
                router.newRootScreen(Screens.defaultScreen())
            }
            OrderAnswer.Debt -> viewState.showDebtDialog()
            OrderAnswer.NotEnoughMoney -> viewState.showNotEnoughMoneyDialog()
            OrderAnswer.PriceChanged -> {
                loadTariffs()
                viewState.showPriceChangeDialog()
            }
        }
    }

    fun closeBalanceDialog() = Unit

    fun goToPaymentFromDialog() = Unit

    fun onLocateMeClick() {
        val location = MainPresenter.lastLocation ?: return viewState.askLocationPermissions()
        map.moveCamera(GeoPoint(location.latitude, location.longitude))
    }

    fun onLocateMeDisabledClick() = if (locationGranted()) viewState.openLocationSettings() else viewState.askLocationPermissions()

    /** The "+" adds one more stop. */
    fun onAddDestinationAddressClick() =
        router.navigateTo(GeocodingScreen(GeocodingScreenData(DESTINATION_KEY)))

    /** The destination line: with several stops their list, else the search for the one stop. */
    fun addDestinationAddressClick() = router.navigateTo(
        if (draft.destinations.size > 1) DestinationAddressesScreen()
        else GeocodingScreen(
            GeocodingScreenData(DESTINATION_KEY, draft.destinations.firstOrNull()?.place?.title, draft.destinations.indices.firstOrNull())
        )
    )

    fun onSearchClick(addressText: String) =
        router.navigateTo(GeocodingScreen(GeocodingScreenData("addressDepartureFragment", addressText)))

    fun onOptionsClick() = Unit

    fun onDestinationEntrances() = Unit

    fun onPaymentMethodClick() = Unit

    fun onTimerClick() = Unit

    fun onDeleteTimeClick() {
        draft.time = null
        viewState.hideOrderTime()
        viewState.setSendButtonText()
    }

    fun onBackButtonPressed() = router.exit()

    companion object {
        const val SCREEN_KEY = "orderCreationFragment"
        const val DESTINATION_KEY = "addressDestinationFragment"
        const val CASH = "cash"

        /** The destinations' names joined by '#', which the screen draws as arrows: "A # B # C". */
        fun destinationText(draft: OrderDraft) =
            draft.destinations.joinToString(" # ") { it.place.title.ifEmpty { App.instance.getString(R.string.point_to_maps) } }
    }
}
