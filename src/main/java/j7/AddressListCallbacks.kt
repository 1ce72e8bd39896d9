/*
 * Screen that receives the stops together with the editable and placeholder flags.
 */
package j7

import model.DestinationAddress
import moxy.MvpView

interface AddressListCallbacks : MvpView {
    fun showAddresses(addresses: MutableList<DestinationAddress>, editable: Boolean, showEmpty: Boolean)
}
