package com.gartebex.ui.common.map

import api.TaxiApi
import by.bertel.kareta.client.R
import com.gartebex.ui.main.departureAddressMapScreen.DepartureMapPresenter
import di.App
import model.Address
import model.GeoPoint
import model.OrderDraft
import moxy.MvpView
import java.io.IOException

/** A screen whose pin over the map picks an address. */
interface PinAddressView : MvpView {
    fun showOverMessage(message: String)
    fun hideOverMessage()
    fun setServiceNotSupportedVisible(visible: Boolean)
}

/** The address under a screen's pin, looked up each time the map comes to rest. */
class PinAddress(private val api: TaxiApi, private val draft: OrderDraft) {
    /** Null until found, and while the server can't be reached. */
    var address: Address? = null
        private set

    /** Where the map starts: the departure, where it was, where the user is, or the city centre. */
    fun startPoint(map: MapPresenter): GeoPoint =
        draft.departure?.location?.point ?: map.target ?: LocateMe.lastPoint() ?: DepartureMapPresenter.CITY_CENTRE

    /**
     * Finds the address at point, the departure itself when it stands there, and hands it to show. Returns
     * whether the service works there, or null when the server can't be reached, which the view then says.
     */
    fun lookUp(point: GeoPoint, view: PinAddressView, show: (Address) -> Unit): Boolean? = try {
        val departure = draft.departure
        // An exact match with the departure's point reuses the departure and skips the lookup, so
        // its name stays when the map returns to it.
        val found = if (departure?.location?.point == point) departure else api.addressAt(point)
        address = found
        show(found)
        view.hideOverMessage()
        // If this call fails, the address has already been shown, but address is reset to null and
        // the network error is shown.
        api.isServiceAvailable(point).also { view.setServiceNotSupportedVisible(!it) }
    } catch (e: IOException) {
        address = null
        view.showOverMessage(App.instance.getString(R.string.error_network))
        null
    }
}
