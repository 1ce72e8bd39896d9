/*
 * Lets the user edit the draft's destination list in place, with reorder and remove acting on
 * draft.destinations by position. Picking or adding a stop opens the geocoding screen with this
 * screen's key, and a pick also passes the stop's title and index. The list is rebuilt from the
 * draft on every attach, so a stop picked elsewhere shows on return.
 */
package com.gartebex.ui.main.orderCreation.destinationAddresses

import com.gartebex.ui.common.base.BasePresenter
import com.gartebex.ui.navigation.GeocodingScreen
import com.gartebex.ui.navigation.GeocodingScreenData
import di.App
import j7.AddressListCallbacks
import model.DestinationAddress
import model.OrderDraft
import model.toDestinationAddress
import moxy.InjectViewState
import ru.terrakok.cicerone.Router
import java.util.Collections

/** The new order's stops, as a list to reorder, remove from, pick one to change, or add to. */
@InjectViewState
class DestinationAddressesPresenter(
    private val router: Router = App.router,
    private val draft: OrderDraft = App.orderDraft
) : BasePresenter<AddressListCallbacks>() {

    override fun attachView(view: AddressListCallbacks) {
        super.attachView(view)
        show()
    }

    private fun show() = viewState.showAddresses(
        draft.destinations.map { it.toDestinationAddress() }.toMutableList(), true, draft.destinations.isEmpty()
    )

    fun selectAddress(address: DestinationAddress) {
        // Stops are matched by point, so when two stops share a point the first one is edited.
        val index = draft.destinations.indexOfFirst { it.location.point == address.point }
        router.navigateTo(GeocodingScreen(GeocodingScreenData(SCREEN_KEY, draft.destinations[index].place.title, index)))
    }

    /**
     * This swaps rather than moves: dragging from 0 to 2 swaps stops 0 and 2 and leaves stop 1 in
     * place.
     */
    fun moveAddress(fromPosition: Int, toPosition: Int) = Collections.swap(draft.destinations, fromPosition, toPosition)

    fun removeAddress(position: Int) {
        draft.destinations.removeAt(position)
        // Only removing the last stop redraws the list from here, so the empty state appears.
        if (draft.destinations.isEmpty()) show()
    }

    fun onAddAddressClicked() = router.navigateTo(GeocodingScreen(GeocodingScreenData(SCREEN_KEY)))

    fun goBack() = router.exit()

    companion object {
        const val SCREEN_KEY = "destinationAddressesFragment"
    }
}
