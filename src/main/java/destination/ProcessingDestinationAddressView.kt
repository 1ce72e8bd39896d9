/*
 * The screen that lists destination addresses, editable or read-only, and shows a one-off message
 * given by a resource id.
 */
package destination

import model.DestinationAddress
import moxy.MvpView
import moxy.viewstate.strategy.alias.OneExecution

interface ProcessingDestinationAddressView : MvpView {
    fun showAddresses(addresses: List<DestinationAddress>, isEditable: Boolean)

    @OneExecution
    fun showMessage(idMessage: Int)
}
