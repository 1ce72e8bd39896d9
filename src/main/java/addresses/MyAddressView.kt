/*
 * Commands for the saved-addresses list. showAddresses accepts null as well as a list, and unlike
 * the other commands it is not marked OneExecution.
 */
package addresses

import model.MyAddress
import moxy.MvpView
import moxy.viewstate.strategy.alias.OneExecution

interface MyAddressView : MvpView {
    fun showAddresses(list: List<MyAddress>?)

    @OneExecution
    fun showToast(message: String)

    @OneExecution
    fun showActionsDialog(dialogTitle: String, dialogSubtitle: String)

    @OneExecution
    fun removeAddressItem(addressItemId: Long)

    @OneExecution
    fun dismissActionsDialog()
}
