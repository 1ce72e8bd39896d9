/*
 * A single command that shows an address list together with the isPickup flag.
 */
package addresslist

import model.Address
import moxy.MvpView

interface WidgetListAddressView : MvpView {
    fun showAddresses(addressesList: List<Address>, isPickup: Boolean)
}
