package com.gartebex.ui.common.widgetListAddress

import addresslist.WidgetListAddressView
import com.gartebex.ui.common.base.BasePresenter
import model.Address
import moxy.InjectViewState

/** A route's stops; a route of the pickup alone names it in full. */
@InjectViewState
class WidgetListAddressPresenter : BasePresenter<WidgetListAddressView>() {
    /**
     * The second argument is true only for a single address, the pickup alone.
     */
    fun setAddresses(addresses: ArrayList<Address>) = viewState.showAddresses(addresses, addresses.size == 1)
}
