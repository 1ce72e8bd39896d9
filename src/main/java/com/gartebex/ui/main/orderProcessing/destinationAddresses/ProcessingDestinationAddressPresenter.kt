/*
 * Keeps the stops after an order's first address in a list, sends the whole list to the server
 * after each add, delete or move, and redraws it. A stop picked on the geocoding screen is taken
 * from a static slot on the next attach and then cleared. A failed save shows a message while the
 * local list keeps the change.
 */
package com.gartebex.ui.main.orderProcessing.destinationAddresses

import api.TaxiApi
import api.TaxiApiException
import by.bertel.kareta.client.R
import com.gartebex.ui.common.base.BasePresenter
import com.gartebex.ui.main.geocodingScreen.GeocodingPresenter
import com.gartebex.ui.navigation.GeocodingScreen
import com.gartebex.ui.navigation.GeocodingScreenData
import destination.ProcessingDestinationAddressView
import di.App
import di.Settings
import model.Address
import model.toDestinationAddress
import moxy.InjectViewState
import ru.terrakok.cicerone.Router
import java.io.IOException
import java.util.Collections

/** The stops of an order on its way: reordered, deleted (one stays) and added, each change sent to the server. */
@InjectViewState
class ProcessingDestinationAddressPresenter(
    private val router: Router = App.router,
    private val api: TaxiApi = App.api,
    private val settings: Settings = App.settings
) : BasePresenter<ProcessingDestinationAddressView>() {

    private var orderId = 0L
    private val stops = mutableListOf<Address>()

    fun initData(orderId: Long, addresses: List<Address>) {
        this.orderId = orderId
        stops.clear()
        // Copies the given addresses in, so later edits change only this list.
        stops += addresses
    }

    override fun attachView(view: ProcessingDestinationAddressView?) {
        super.attachView(view)
        GeocodingPresenter.pickedStop?.let {
            // Cleared before use, so a later attach doesn't add the same stop again.
            GeocodingPresenter.pickedStop = null
            stops += it
            save()
        }
        show()
    }

    private fun show() = viewState.showAddresses(stops.map { it.toDestinationAddress() }, true)

    fun onItemSwiped(position: Int) {
        // The last remaining stop can't be swiped away. The list is redrawn either way, so a
        // refused swipe brings its row back.
        if (stops.size > 1) {
            stops.removeAt(position)
            save()
        }
        show()
    }

    fun onItemMoved(fromPosition: Int, toPosition: Int) {
        // This is a swap, not a move: dragging from 0 to 2 exchanges the first and third stops and
        // leaves the middle one in place.
        Collections.swap(stops, fromPosition, toPosition)
        save()
    }

    fun onAddAddressClicked() =
        router.navigateTo(GeocodingScreen(GeocodingScreenData(GeocodingPresenter.PROCESSING_DESTINATION_KEY)))

    fun onBackPressed() = router.exit()

    private fun save() {
        try {
            api.updateOrderDestinations(settings.token.orEmpty(), orderId, stops)
        } catch (e: IOException) {
            viewState.showMessage(R.string.error_network)
        } catch (e: TaxiApiException) {
            viewState.showMessage(R.string.order_locked)
        }
    }
}
