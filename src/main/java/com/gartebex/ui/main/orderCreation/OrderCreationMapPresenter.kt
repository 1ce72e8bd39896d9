/*
 * Shows the order draft on a map screen that waits under the screens that edit it, and redraws it
 * from the shared draft on each resume. All order logic goes through an OrderForm built with this
 * screen's key, and this view is passed straight to it. If the draft has no departure, the screen
 * closes on resume. Buttons either have the form change or send the draft, or open the screens for
 * options, entrance details, payment and time, which edit the same draft.
 */
package com.gartebex.ui.main.orderCreation

import api.TaxiApi
import com.gartebex.ui.common.map.LocateMe
import com.gartebex.ui.common.map.MapScreenPresenter
import com.gartebex.ui.navigation.AddressDetailsEditScreen
import com.gartebex.ui.navigation.PaymentSelectionScreen
import com.gartebex.ui.navigation.RangeOptionsScreen
import com.gartebex.ui.navigation.ReplenishmentSelectionScreen
import com.gartebex.ui.navigation.TimePickerScreen
import com.gartebex.ui.common.map.OrderForm
import di.App
import di.Settings
import model.GeoPoint
import model.OrderDraft
import model.PickupPoint
import model.RouteInfo
import model.RoutePolyline
import model.TariffEstimate
import moxy.InjectViewState
import ru.terrakok.cicerone.Router
import views.OrderCreationMapView

@InjectViewState
class OrderCreationMapPresenter(
    private val router: Router = App.router,
    private val api: TaxiApi = App.api,
    private val settings: Settings = App.settings,
    private val draft: OrderDraft = App.orderDraft
) : MapScreenPresenter<OrderCreationMapView>() {

    private var previousScreenKey: String? = null
    private val form = OrderForm(router, api, settings, draft, SCREEN_KEY)

    fun handlePreviousScreenKey(key: String?) {
        previousScreenKey = key
    }

    /** The order as it stands: other screens change it while this one waits underneath. */
    fun onResume() {
        // A draft without a departure has nothing to show, so the screen leaves before the form
        // reads it.
        if (draft.departure == null) return router.exit()
        form.show(viewState)
        // Here the locate-me button depends only on the permission, not on whether location is
        // enabled.
        if (LocateMe.isGranted()) viewState.enableLocateMe() else viewState.disableLocateMe()
    }

    fun onPause() = Unit

    fun loadTariffs() = form.loadTariffs(viewState)

    fun showRoute(polyline: RoutePolyline, addressPositionList: List<GeoPoint>) {
        map.showRoute(polyline)
        // The camera centres on the first of the given positions; an empty list leaves it where it
        // is.
        addressPositionList.firstOrNull()?.let { map.moveCamera(it) }
    }

    fun updateGoogleMapPaddingBottom(heightDp: Float) = map.setPaddingBottom(heightDp)

    fun setMapCentralMarker() {
        // Does nothing while the draft has no departure.
        draft.departure?.let { map.moveCamera(it.location.point) }
    }

    fun updateEstimates(routeInfo: RouteInfo?, pickupPoint: PickupPoint?, estimates: List<TariffEstimate>?, price: Double?) =
        form.updateEstimates(estimates, price)

    /**
     * The form records the tariff in the draft and updates this view.
     */
    fun selectTariff(tariffId: Long) = form.selectTariff(tariffId, viewState)

    fun onTariffDescriptionClick(position: Int) = viewState.showTariffDescription(position, form.estimates)

    fun onFindTaxiClick() = form.send(viewState)

    fun closeBalanceDialog() = Unit

    fun goToPaymentFromDialog() = router.navigateTo(ReplenishmentSelectionScreen(null))

    fun onLocateMeClick() {
        // With no last known point, the permission is asked for and the camera stays where it is.
        map.moveCamera(LocateMe.lastPoint() ?: return viewState.askLocationPermissions())
    }

    /**
     * With permission but no location, the settings are opened; without permission, the permission
     * is asked for.
     */
    fun onLocateMeDisabledClick() = if (LocateMe.isGranted()) viewState.openLocationSettings() else viewState.askLocationPermissions()

    fun onAddDestinationAddressClick() = form.addDestination()

    fun addDestinationAddressClick() = form.openDestinations()

    /**
     * The typed text starts a departure search through the form.
     */
    fun onSearchClick(addressText: String) = form.searchDeparture(addressText)

    fun onOptionsClick() = router.navigateTo(RangeOptionsScreen())

    fun onDestinationEntrances() = router.navigateTo(AddressDetailsEditScreen(null))

    fun onPaymentMethodClick() = router.navigateTo(PaymentSelectionScreen())

    fun onTimerClick() = router.navigateTo(TimePickerScreen())

    /**
     * Clears the order time in the draft through the form and updates this view.
     */
    fun onDeleteTimeClick() = form.clearTime(viewState)

    fun onBackButtonPressed() = router.exit()

    companion object {
        // Given to the form, so it can tell which screen it works for.
        const val SCREEN_KEY = "orderCreationFragment"
    }
}
