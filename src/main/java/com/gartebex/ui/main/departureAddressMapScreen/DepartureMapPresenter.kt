/*
 * Lets the user pick the departure on a map. Each time the camera stops, the point is looked up as
 * an address, and the accept button shows only where the lookup reports service. Nearby cars are
 * polled while the view is attached and stopped on detach and destroy. The chosen address goes
 * into the shared order draft before the order creation screen opens. Signed-in users get the
 * sliding menu; guests get a sign-in bar and leave on back.
 */
package com.gartebex.ui.main.departureAddressMapScreen

import api.TaxiApi
import com.gartebex.ui.common.map.LocateMe
import com.gartebex.ui.common.map.MapScreenPresenter
import com.gartebex.ui.common.map.NearbyCars
import com.gartebex.ui.common.map.PinAddress
import com.gartebex.ui.navigation.AgreementScreen
import com.gartebex.ui.navigation.GeocodingScreen
import com.gartebex.ui.navigation.GeocodingScreenData
import com.gartebex.ui.navigation.OrderCreationScreen
import departuremap.DepartureMapView
import di.App
import di.Settings
import model.GeoPoint
import model.MyAddress
import model.OrderDraft
import moxy.InjectViewState
import ru.terrakok.cicerone.Router
import java.io.IOException

@InjectViewState
class DepartureMapPresenter(
    private val router: Router = App.router,
    private val api: TaxiApi = App.api,
    private val settings: Settings = App.settings,
    private val draft: OrderDraft = App.orderDraft
) : MapScreenPresenter<DepartureMapView>() {

    /**
     * Holds the address under the pin and gives the point the camera starts at.
     */
    private val pin = PinAddress(api, draft)
    /**
     * Reads the map's current target each time it asks for cars and hands the drivers it finds to
     * the view.
     */
    private val cars = NearbyCars(api, { map.target }) { viewState.updateDrivers(it) }

    /** The signed-in user's main screen has the sliding menu; a guest gets the sign-in bar instead. */
    fun isMainScreen() = settings.isSignedIn

    override fun attachView(view: DepartureMapView) {
        super.attachView(view)
        viewState.setSlidingMenuEnabled(isMainScreen())
        viewState.setToolbarMode(isMainScreen())
        // Set on each attach, so the camera moves below reach onCameraIdle.
        map.onCameraIdle = ::onCameraIdle
        map.moveCamera(pin.startPoint(map))
        // A failed request shows null instead of stopping the screen.
        viewState.showFavoriteAddresses(try { api.favoriteAddresses(settings.token) } catch (e: IOException) { null })
        viewState.updateFooterOffset()
        cars.start()
    }

    override fun detachView(view: DepartureMapView) {
        cars.stop()
        super.detachView(view)
    }

    fun onResume() = if (LocateMe.isEnabled()) viewState.enableLocateMe() else viewState.dimLocateMe()

    private fun onCameraIdle(point: GeoPoint) {
        // The pin is drawn at the screen position the map reports; when there is no position, the
        // pin stays where it was.
        map.pinPosition()?.let { viewState.placePin(it.x, it.y) }
        val served = pin.lookUp(point, viewState) { viewState.showAddressName(it.place.title) }
        // A null answer counts as not served, like false, and hides the button.
        if (served == true) viewState.showAcceptButton() else viewState.hideAcceptButton()
    }

    fun onFooterHeightChanged(heightDp: Float) {
        // Padding shifts the map's visible centre, so the pin is placed again.
        map.setPaddingBottom(heightDp)
        map.pinPosition()?.let { viewState.placePin(it.x, it.y) }
    }

    /**
     * SCREEN_KEY tells the next screen which screen it came from.
     */
    fun onRequestRegistrationClicked() = router.navigateTo(AgreementScreen(SCREEN_KEY))

    fun onChangeAddressClicked(addressText: String) =
        router.navigateTo(GeocodingScreen(GeocodingScreenData("addressDepartureFragment", addressText)))

    fun onLocateMeClicked() {
        // Without a known point, the view asks for location instead.
        map.moveCamera(LocateMe.lastPoint() ?: return viewState.requestLocation())
    }

    /** With the permission given, location itself is off: the settings are asked to turn it on. */
    fun onDisabledLocateMeClicked() =
        if (LocateMe.isGranted()) viewState.checkLocationSettings() else viewState.requestLocation()

    fun onAcceptClicked() {
        draft.departure = pin.address ?: return
        router.navigateTo(OrderCreationScreen(SCREEN_KEY))
    }

    /** Takes the pin's address as departure and goes on to pick the destination. */
    fun onChooseAddressClicked() {
        draft.departure = pin.address ?: return
        router.navigateTo(OrderCreationScreen(SCREEN_KEY))
        // Two screens are pushed, so back from the destination search lands on order creation
        // rather than on the map.
        router.navigateTo(GeocodingScreen(GeocodingScreenData("addressDestinationFragment")))
    }

    fun onFavoriteAddressClicked(myAddress: MyAddress) {
        draft.departure = myAddress.destination
        map.moveCamera(myAddress.destination.location.point)
    }

    fun onBackPressed() = if (isMainScreen()) viewState.openDrawer() else router.exit()

    override fun onDestroy() {
        cars.stop()
        super.onDestroy()
    }

    companion object {
        const val SCREEN_KEY = "departureMapFragment"
        val CITY_CENTRE = GeoPoint(53.9023, 27.5619)
    }
}
