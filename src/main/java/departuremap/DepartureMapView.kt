/*
 * Commands a presenter sends to the departure map screen: where the pin is placed and its state,
 * the toolbar and footer, the locate-me button, the markers of nearby drivers, the favourite
 * addresses and the accept button.
 */
package departuremap

import com.gartebex.ui.common.map.PinAddressView
import model.DriverLocation
import model.MyAddress
import moxy.viewstate.strategy.alias.OneExecution
import pin.PinState

interface DepartureMapView : PinAddressView {
    fun setSlidingMenuEnabled(enabled: Boolean)

    /**
     * Checking location settings, requesting a location and opening the drawer are one-off
     * actions, so they are not replayed when a view attaches again.
     */
    @OneExecution
    fun checkLocationSettings()

    @OneExecution
    fun requestLocation()

    @OneExecution
    fun openDrawer()

    fun placePin(screenX: Int, screenY: Int)
    fun setToolbarMode(isMainScreen: Boolean)
    fun stopArrowAnimations()
    fun playArrowAnimations()
    fun updateFooterOffset()
    fun enableLocateMe()
    fun dimLocateMe()
    fun updateDrivers(driverList: List<DriverLocation>)
    fun hideMarkers()
    fun showMarkers()
    fun setPinState(pinState: PinState)
    fun showAcceptButton()
    fun hideAcceptButton()
    fun showFavoriteAddresses(favoriteAddresses: List<MyAddress>?)
    fun hideFooter()
    fun showToolbar()
    fun hideToolbar()
    fun showAddressLayout()
    fun hideAddressLayout()
    fun showLocateMe()
    fun hideLocateMe()
    fun showAddressName(addressName: String)
}
