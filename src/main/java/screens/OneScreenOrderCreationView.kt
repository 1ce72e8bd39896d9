/*
 * The view contract of the one-screen order form. It covers the addresses and destination hint,
 * the tariffs, the route and distance, the payment method, the pin over the map, the driver
 * markers, the order time and the controls' enabled state. The @OneExecution commands are one-off
 * actions run once and not replayed on reattach: dialogs, toasts, the drawer, the permission and
 * settings checks, the marker refresh and the tariff reset. It extends PinAddressView, whose
 * commands are not shown here.
 */
package screens

import com.gartebex.ui.common.map.PinAddressView
import model.Address
import model.DriverLocation
import model.GeoPoint
import model.TariffEstimate
import moxy.viewstate.strategy.alias.OneExecution
import payment.PaymentType
import pin.PinState

interface OneScreenOrderCreationView : PinAddressView {
    fun setNavigationMode(isMenu: Boolean)
    fun setOptionsCount(text: String)
    fun hideDestinationAddressView()
    fun showDestinationAddress(text: String)

    @OneExecution
    fun openDrawer()

    fun setRequestRegistrationMode(isRequestRegistrationModeOn: Boolean)

    /**
     * Runs once, so a reattached view does not open the tariff description again.
     */
    @OneExecution
    fun showTariffDescription(position: Int, tariffs: List<TariffEstimate>)

    /**
     * currentPosition is the index into tariffs of the selected tariff.
     */
    fun showTariffs(currentPosition: Int, tariffs: List<TariffEstimate>)
    fun showRouteInformation(distance: String)
    fun hideRouteInformation()
    fun setPaymentMethod(typePaymentMethod: PaymentType.PaymentMethodType)
    fun showAddDestinationButton()
    fun hideAddDestinationButton()
    fun hideDestinationAddress()
    fun setDestinationName(destinationResId: Int)
    fun setCommentCheckMarkVisible(isVisible: Boolean)
    fun setDestinationNameColor(colorResId: Int)

    /** Sent again on each resume, not kept: its text lands on a later layout and would cover a newer hint. */
    @OneExecution
    fun showDestinationName(position: Int, text: String)

    /**
     * Sets whether the pin stands still or is lifted while the map moves.
     */
    fun setPinState(pinState: PinState)
    fun showPin()
    fun updatePinPosition(offsetX: Int, offsetY: Int)
    fun hidePin()
    fun showClientAddress(clientAddress: Address, isMoveToDestination: Boolean)
    fun disableControls()
    fun enableControls()
    fun disableLocateMeButton()
    fun enableLocateMeButton()
    fun showRoute(route: List<GeoPoint>, addressPositionList: List<GeoPoint>)
    fun updateView()

    @OneExecution
    fun showToast(messageId: Int)

    @OneExecution
    fun showDebtDialog()

    @OneExecution
    fun showBonusPayment()

    @OneExecution
    fun showNotEnoughMoneyDialog()

    @OneExecution
    fun showPriceChangeDialog()

    fun setToBookButtonText()
    fun setSendButtonText()

    @OneExecution
    fun showOrderHintDialog()

    /**
     * Takes the order time already formatted as text.
     */
    fun showOrderTime(timestamp: String)

    @OneExecution
    fun showLocationPermissionRequest()

    @OneExecution
    fun refreshDriverMarkers()

    @OneExecution
    fun checkLocationSettings()

    fun showOrderTimer()
    fun setOrderBottomText(text: String?)
    fun updateDriverMarkers(driverList: List<DriverLocation>)

    @OneExecution
    fun resetTariffs()
}
