package views

import model.Address
import model.GeoPoint
import model.TariffEstimate
import moxy.MvpView
import moxy.viewstate.strategy.alias.OneExecution
import payment.PaymentType

interface OrderCreationMapView : MvpView {
    fun setBookButtonText()
    fun setSendButtonText()
    fun showDepartureAddress(clientAddress: Address, isDeparture: Boolean)
    fun showRouteInformation(distance: String)
    fun hideRouteInformation()
    fun enableLocateMe()
    fun disableLocateMe()
    fun hideCityDestinationAddress()
    fun showCityDestinationAddress(text: String)
    fun hideAddDestinationButton()
    fun showAddDestinationButton()

    @OneExecution
    fun showDebtDialog()

    fun setOrderBottomText(s: String?)

    @OneExecution
    fun showNotEnoughMoneyDialog()

    fun setDestinationAddressHint(textRes: Int)
    fun showPaymentMethod(typePaymentMethod: PaymentType.PaymentMethodType)
    fun hideOrderTime()
    fun showOrderTime(timestamp: String)
    fun resetState()

    @OneExecution
    fun askLocationPermissions()

    @OneExecution
    fun openLocationSettings()

    fun setOptionsCount(text: String)
    fun setCommentChecked(checked: Boolean)
    fun setCommentText(text: String)

    @OneExecution
    fun showInfoDialog()

    fun showTariffs(position: Int, tariffs: List<TariffEstimate>)

    @OneExecution
    fun refreshTariffs()

    @OneExecution
    fun showTariffDescription(position: Int, tariffs: List<TariffEstimate>)

    fun drawRoute(route: List<GeoPoint>, addressPositionList: List<GeoPoint>)
    fun setDestinationAddress(index: Int, text: String)
    fun setDestinationAddressColor(colorRes: Int)
    fun hideDestinationCity()

    @OneExecution
    fun showPriceChangeDialog()
}
