package geocoding

import model.Address
import moxy.MvpView
import moxy.viewstate.strategy.alias.OneExecution

interface GeocodingView : MvpView {
    fun showAddresses(addressList: List<Address>)

    /** True shows the saved-address tabs, false the suggestions for the typed text. */
    fun showAddressList(visible: Boolean)

    /**
     * Setting the address, toasts, closing the keyboard and the network error run once and are not
     * replayed.
     */
    @OneExecution
    fun setAddress(address: String, isNew: Boolean)

    @OneExecution
    fun showToast(message: String)

    @OneExecution
    fun hideKeyboard()

    @OneExecution
    fun showNetworkError()

    fun hideTabs()

    fun showSkipButton()

    fun showChooseButton()

    fun hideDeleteButton()
}
