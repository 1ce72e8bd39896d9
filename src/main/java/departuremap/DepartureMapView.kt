package departuremap

import model.DriverLocation
import model.MyAddress
import moxy.MvpView
import moxy.viewstate.strategy.alias.OneExecution
import pin.PinState

interface DepartureMapView : MvpView {
    fun setSlidingMenuEnabled(enabled: Boolean)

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
    fun showOverMessage(message: String)
    fun hideOverMessage()
    fun showAddressName(addressName: String)
    fun setServiceNotSupportedVisible(visible: Boolean)
}
