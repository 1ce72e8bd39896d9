/*
 * Address details editing screen: the name, the entrance, flat and comment fields, the
 * add-to-my-addresses button, and a one-off saved message and keyboard hiding.
 */
package h6

import model.Address
import moxy.MvpView
import moxy.viewstate.strategy.alias.OneExecution

interface AddressDetailsEditView : MvpView {
    @OneExecution
    fun showAddressSavedMessage()

    fun setAddressName(addressName: String)
    fun fillAddressDetails(addressDetails: Address.Details)
    fun showAddToMyAddressButton()

    @OneExecution
    fun hideKeyboard()
}
