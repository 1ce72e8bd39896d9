/*
 * Runs the whole order on one map screen. Each time the camera stops, the address under the pin is
 * looked up, and if the taxi serves it, it becomes the draft's departure and the tariffs load;
 * otherwise the controls are disabled. The shared OrderForm holds the order logic and reaches this
 * screen only through formView, which maps its calls onto this view. Nearby cars run from attach
 * until detach or destroy. Most buttons change the draft through the form or open a screen that
 * edits the same draft, and onResume redraws the form from it.
 */
package com.gartebex.ui.main.oneScreenOrderCreation

import api.TaxiApi
import com.gartebex.ui.common.map.LocateMe
import com.gartebex.ui.common.map.MapScreenPresenter
import com.gartebex.ui.common.map.NearbyCars
import com.gartebex.ui.common.map.OrderDraftView
import com.gartebex.ui.common.map.OrderForm
import com.gartebex.ui.common.map.PinAddress
import com.gartebex.ui.navigation.AddressDetailsEditScreen
import com.gartebex.ui.navigation.AgreementScreen
import com.gartebex.ui.navigation.PaymentSelectionScreen
import com.gartebex.ui.navigation.RangeOptionsScreen
import com.gartebex.ui.navigation.ReplenishmentSelectionScreen
import com.gartebex.ui.navigation.TimePickerScreen
import di.App
import di.Settings
import model.Address
import model.GeoPoint
import model.OrderDraft
import model.PickupPoint
import model.RouteInfo
import model.RoutePolyline
import model.TariffEstimate
import moxy.InjectViewState
import payment.PaymentType
import pin.PinState
import ru.terrakok.cicerone.Router
import screens.OneScreenOrderCreationView
import tariff.TariffPresenter

/** The whole order on one screen over the map: the pin picks the departure, the panel below the rest. */
@InjectViewState
class OneScreenOrderCreationPresenter(
    private val router: Router = App.router,
    private val api: TaxiApi = App.api,
    private val settings: Settings = App.settings,
    private val draft: OrderDraft = App.orderDraft
) : MapScreenPresenter<OneScreenOrderCreationView>() {

    /**
     * form and pin share the one draft, so the departure the pin sets in onCameraIdle is the one
     * the form sends.
     */
    private val form = OrderForm(router, api, settings, draft, SCREEN_KEY)
    private val pin = PinAddress(api, draft)
    /**
     * Gets a lambda rather than a point, so it can read the camera's current target whenever it
     * asks; results go to the driver markers.
     */
    private val cars = NearbyCars(api, { map.target }) { viewState.updateDriverMarkers(it) }
    /**
     * Used here only to format the selected tariff's price in showOrderPrice.
     */
    private val prices = TariffPresenter()

    /** This screen's view under the order screen's names, for what the order form shows. */
    private val formView = object : OrderDraftView {
        override fun setBookButtonText() = viewState.setToBookButtonText()
        override fun setSendButtonText() = viewState.setSendButtonText()
        override fun showDepartureAddress(clientAddress: Address, isDeparture: Boolean) =
            viewState.showClientAddress(clientAddress, isDeparture)
        override fun showRouteInformation(distance: String) = viewState.showRouteInformation(distance)
        override fun hideRouteInformation() = viewState.hideRouteInformation()

        override fun hideCityDestinationAddress() = viewState.hideDestinationAddress()
        override fun showCityDestinationAddress(text: String) = viewState.showDestinationAddress(text)
        override fun hideAddDestinationButton() = viewState.hideAddDestinationButton()
        override fun showAddDestinationButton() = viewState.showAddDestinationButton()
        override fun showDebtDialog() = viewState.showDebtDialog()
        override fun showBonusPayment() = viewState.showBonusPayment()
        override fun showNotEnoughMoneyDialog() = viewState.showNotEnoughMoneyDialog()
        override fun setDestinationAddressHint(textRes: Int) = viewState.setDestinationName(textRes)
        override fun showPaymentMethod(typePaymentMethod: PaymentType.PaymentMethodType) =
            viewState.setPaymentMethod(typePaymentMethod)
        // The form's hideOrderTime shows the timer on this screen.
        override fun hideOrderTime() = viewState.showOrderTimer()
        override fun showOrderTime(timestamp: String) = viewState.showOrderTime(timestamp)
        override fun setOptionsCount(text: String) = viewState.setOptionsCount(text)
        override fun setCommentChecked(checked: Boolean) = viewState.setCommentCheckMarkVisible(checked)
        override fun showInfoDialog() = viewState.showOrderHintDialog()

        // A new tariff list can change the selected tariff's price, so the line under the button
        // is refreshed with it.
        override fun showTariffs(position: Int, tariffs: List<TariffEstimate>) {
            viewState.showTariffs(position, tariffs)
            showOrderPrice()
        }

        override fun drawRoute(route: List<GeoPoint>, addressPositionList: List<GeoPoint>) =
            viewState.showRoute(route, addressPositionList)
        override fun setDestinationAddress(index: Int, text: String) = viewState.showDestinationName(index, text)
        override fun setDestinationAddressColor(colorRes: Int) = viewState.setDestinationNameColor(colorRes)
        override fun hideDestinationCity() = viewState.hideDestinationAddressView()
        override fun showPriceChangeDialog() = viewState.showPriceChangeDialog()
    }

    /** A signed-in user has the sliding menu here; a guest gets the sign-in bar instead. */
    fun getCameFromMenu() = settings.isSignedIn

    /**
     * Both the navigation mode and the registration bar depend only on whether the user is signed
     * in.
     */
    override fun attachView(view: OneScreenOrderCreationView) {
        super.attachView(view)
        viewState.setNavigationMode(getCameFromMenu())
        viewState.setRequestRegistrationMode(getCameFromMenu())
        // The idle handler is set before the camera moves to the pin's start point, so the stop
        // after that move is handled too.
        map.onCameraIdle = ::onCameraIdle
        map.moveCamera(pin.startPoint(map))
        cars.start()
    }

    /**
     * Cars stop before the base detaches, since their callback writes to viewState.
     */
    override fun detachView(view: OneScreenOrderCreationView) {
        cars.stop()
        super.detachView(view)
    }

    /**
     * Cars are stopped here as well, which covers a destroy that comes without a detach.
     */
    override fun onDestroy() {
        cars.stop()
        super.onDestroy()
    }

    /**
     * Redraws from the draft, which other screens may have changed while this one was paused.
     */
    fun onResume() = form.show(formView)

    /**
     * Unlike onDisabledLocateMeButtonClicked, this checks whether location is enabled, not whether
     * permission is granted.
     */
    fun onResumeLDM() = if (LocateMe.isEnabled()) viewState.enableLocateMeButton() else viewState.disableLocateMeButton()

    fun onPause() = Unit

    /** The pin's address is the departure; where the taxi works, the order can be made from it. */
    private fun onCameraIdle(point: GeoPoint) {
        updatePinPosition()
        // lookUp's result is compared with true, so null counts as not served, the same as false;
        // only the callback sets and shows the departure.
        val served = pin.lookUp(point, viewState) {
            draft.departure = it
            viewState.showClientAddress(it, true)
        } == true
        // A served pin shows Default and an unserved one shows Idle.
        viewState.setPinState(if (served) PinState.Default else PinState.Idle)
        if (served) {
            viewState.enableControls()
            // Tariffs load only for a served departure, so a send can only follow a served pin.
            form.loadTariffs(formView)
        } else {
            viewState.disableControls()
        }
    }

    fun updatePinPosition() {
        // With no pin position from the map, the pin stays where it is.
        map.pinPosition()?.let { viewState.updatePinPosition(it.x, it.y) }
    }

    /** The panels cover the map's bottom; the camera keeps its target either way. */
    fun updateMapPadding(heightDp: Float, isIdle: Boolean) = map.setPaddingBottom(heightDp)

    /** The camera stays on the departure, where the pin is. */
    fun showRoutePolyline(polyline: RoutePolyline, addressPositionList: List<GeoPoint>) = map.showRoute(polyline)

    fun setTariffEstimates(routeInfo: RouteInfo?, pickupPoint: PickupPoint?, estimates: List<TariffEstimate>?, price: Double?) =
        form.updateEstimates(estimates, price)

    /** A tap on the selected tariff opens its description. */
    fun onTariffSelected(position: Int) = viewState.showTariffDescription(position, form.estimates)

    /** Another tariff drops the comment written for the one before. */
    fun selectTariff(tariffId: Long) {
        // The form sets the draft's tariff first, so showOrderPrice then finds the new tariff's
        // estimate.
        form.selectTariff(tariffId, formView)
        viewState.setCommentCheckMarkVisible(false)
        showOrderPrice()
    }

    /** Under the order button: the chosen tariff's price. */
    private fun showOrderPrice() =
        viewState.setOrderBottomText(form.estimates.firstOrNull { it.tariffId == draft.tariffId }?.let { prices.priceText(it) })

    /**
     * The form reports its outcome through formView, for example the debt or not-enough-money
     * dialog.
     */
    fun onToOrderButtonClicked() = form.send(formView)

    fun onDebtDialogCancelPressed() = Unit

    fun onDebtDialogPositiveButtonPressed() = router.navigateTo(ReplenishmentSelectionScreen(null))

    fun onLocateMeButtonClicked() {
        // With no last known point, the permission is asked for and the camera stays where it is.
        map.moveCamera(LocateMe.lastPoint() ?: return viewState.showLocationPermissionRequest())
    }

    /** With the permission given, location itself is off: the settings are asked to turn it on. */
    fun onDisabledLocateMeButtonClicked() =
        if (LocateMe.isGranted()) viewState.checkLocationSettings() else viewState.showLocationPermissionRequest()

    fun onAddDestinationClicked() = form.addDestination()

    fun onDestinationAddressClicked() = form.openDestinations()

    /**
     * The text under the pin is handed to the departure search.
     */
    fun onDestinationAddressChangeClicked(addressText: String) = form.searchDeparture(addressText)

    fun onDetailsClicked() = router.navigateTo(AddressDetailsEditScreen(null))

    fun onOptionsClicked() = router.navigateTo(RangeOptionsScreen())

    fun onPaymentMethodClicked() = router.navigateTo(PaymentSelectionScreen())

    fun onTimeOrderImageViewClicked() = router.navigateTo(TimePickerScreen())

    /**
     * The form gets formView so it can show the order without a time.
     */
    fun onCloseTimeOrderImageViewPressed() = form.clearTime(formView)

    /** The menu for a signed-in user; a guest is asked to sign in, and comes back here. */
    fun onBackButtonClicked() =
        if (settings.isSignedIn) viewState.openDrawer() else router.navigateTo(AgreementScreen(SCREEN_KEY))

    companion object {
        // Given to the form and to AgreementScreen.
        const val SCREEN_KEY = "oneScreenOrderCreationFragment"
    }
}
