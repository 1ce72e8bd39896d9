/*
 * Lets the user pick an address by moving the map under a fixed pin. Each time the camera stops,
 * the point is looked up, the address found is kept, and the done button is shown only when one
 * was found. Done uses the kept address, or looks the point up again. It then writes the address
 * into the order draft for the screen and index in the screen data, and leaves. Network failures
 * here show no error and only leave the address unknown.
 */
package com.gartebex.ui.main.searchOnMapScreen

import api.TaxiApi
import c8.SearchOnMapView
import com.gartebex.ui.common.map.MapScreenPresenter
import com.gartebex.ui.main.MainPresenter
import com.gartebex.ui.main.departureAddressMapScreen.DepartureMapPresenter
import com.gartebex.ui.main.geocodingScreen.GeocodingPresenter
import com.gartebex.ui.navigation.SearchOnMapScreenData
import di.App
import model.Address
import model.GeoPoint
import model.OrderDraft
import moxy.InjectViewState
import ru.terrakok.cicerone.Router
import java.io.IOException

@InjectViewState
class SearchOnMapPresenter(
    private val router: Router = App.router,
    private val api: TaxiApi = App.api,
    private val draft: OrderDraft = App.orderDraft
) : MapScreenPresenter<SearchOnMapView>() {

    /**
     * Null until setScreenData. It supplies the asking screen's key, the start point and the
     * destination index.
     */
    private var data: SearchOnMapScreenData? = null

    /** The address under the pin; null while it isn't known. */
    private var address: Address? = null

    fun setScreenData(data: SearchOnMapScreenData?) {
        this.data = data
    }

    fun getSourceScreenName(): String? = data?.previousScreenKey

    override fun attachView(view: SearchOnMapView) {
        super.attachView(view)
        // The idle callback is set again on each attach.
        map.onCameraIdle = ::onCameraIdle
        // The camera starts from, in this order: where it already points, the screen data's point,
        // the last known location, or the city centre.
        map.moveCamera(map.target ?: data?.point ?: lastLocation() ?: DepartureMapPresenter.CITY_CENTRE)
    }

    private fun onCameraIdle(point: GeoPoint) {
        // The pin is moved only when the map can give its position.
        map.pinPosition()?.let { viewState.updatePinPosition(it.x, it.y) }
        viewState.showSmallPin()
        val address = try {
            api.addressAt(point)
        } catch (e: IOException) {
            null
        }
        this.address = address
        viewState.setDestinationAddress(address?.place?.title.orEmpty())
        if (address != null) viewState.showDestinationDoneButton()
    }

    /**
     * Null while MainPresenter has no location.
     */
    private fun lastLocation(): GeoPoint? = MainPresenter.lastLocation?.let { GeoPoint(it.latitude, it.longitude) }

    fun onLocateMeClicked() {
        lastLocation()?.let { map.moveCamera(it) }
    }

    /** Only Geocoding opens this screen, so done goes back past it too. */
    fun onDoneClicked() {
        // Done does nothing while the map has no target.
        val point = map.target ?: return
        val address = try {
            // The address kept from the last stop is used when there is one. A failed fresh lookup
            // leaves the screen as it is.
            this.address ?: api.addressAt(point)
        } catch (e: IOException) {
            return
        }
        GeocodingPresenter.putAddress(draft, data?.previousScreenKey, data?.destinationIndex, address)
        router.exit()
        router.exit()
    }

    fun onBackPressed() = router.exit()
}
