/*
 * Edits the flat, entrance and comment of one address, chosen by which setter ran before the view
 * attached: by default the order draft's departure, an address given to setClientAddress, or an
 * order's departure loaded by loadOrderAddress. onFirstViewAttach fills the form from that
 * address. saveAddress then sends the details to the server for an order, or writes them into the
 * draft.
 */
package com.gartebex.ui.main.addressDetails

import api.TaxiApi
import com.gartebex.ui.common.base.BasePresenter
import di.App
import di.Settings
import h6.AddressDetailsEditView
import model.Address
import model.OrderDraft
import moxy.InjectViewState
import ru.terrakok.cicerone.Router

/** The flat, entrance and comment of an address: the new order's departure, a given address, or an order's departure. */
@InjectViewState
class AddressDetailsEditPresenter(
    private val router: Router = App.router,
    private val api: TaxiApi = App.api,
    private val settings: Settings = App.settings,
    private val draft: OrderDraft = App.orderDraft
) : BasePresenter<AddressDetailsEditView>() {

    /**
     * Starts as the draft's departure; setClientAddress or loadOrderAddress replace it, and they
     * must run before the view attaches for their address to be shown.
     */
    private var address: Address? = draft.departure
    private var orderId: Long? = null

    fun setClientAddress(address: Address) {
        this.address = address
    }

    fun loadOrderAddress(orderId: Long) {
        this.orderId = orderId
        address = api.orderAddress(settings.token.orEmpty(), orderId)
    }

    override fun onFirstViewAttach() {
        super.onFirstViewAttach()
        val address = address ?: return
        viewState.setAddressName(address.place.title)
        viewState.fillAddressDetails(address.details)
        // Only a signed-in user editing an address that is not tied to an order may add it to
        // their saved addresses.
        if (settings.isSignedIn && orderId == null) viewState.showAddToMyAddressButton()
    }

    fun saveAddress(details: Address.Details) {
        val orderId = orderId
        // With an order id the details go to the server. Otherwise the draft changes only while
        // the edited address is still the draft's departure, so an address from setClientAddress
        // leaves the draft alone. Both paths then leave the screen.
        if (orderId != null) api.updateOrderAddress(settings.token.orEmpty(), orderId, details)
        else if (address == draft.departure) draft.departure = address?.copy(details = details)
        goBack()
    }

    fun addToMyAddress(details: Address.Details) {
        val address = address ?: return
        api.addMyAddress(settings.token.orEmpty(), address.place.title, address.copy(details = details))
        viewState.showAddressSavedMessage()
    }

    fun goBack() {
        viewState.hideKeyboard()
        router.exit()
    }
}
