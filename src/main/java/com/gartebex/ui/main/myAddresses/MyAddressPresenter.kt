package com.gartebex.ui.main.myAddresses

import addresses.MyAddressView
import android.os.Handler
import android.os.Looper
import api.TaxiApi
import by.bertel.kareta.client.R
import com.gartebex.ui.common.base.BasePresenter
import com.gartebex.ui.main.geocodingScreen.GeocodingPresenter
import com.gartebex.ui.navigation.GeocodingScreen
import com.gartebex.ui.navigation.GeocodingScreenData
import com.gartebex.ui.navigation.MyAddressDetailsScreen
import com.gartebex.ui.navigation.Screens
import di.App
import di.Settings
import model.MyAddress
import model.OrderDraft
import moxy.InjectViewState
import ru.terrakok.cicerone.Router
import java.io.IOException

/** The addresses the user saved: each can start an order, be edited or deleted; a new one is found by search. */
@InjectViewState
class MyAddressPresenter(
    private val router: Router = App.router,
    private val api: TaxiApi = App.api,
    private val settings: Settings = App.settings,
    private val draft: OrderDraft = App.orderDraft
) : BasePresenter<MyAddressView>() {

    /**
     * This is set by a tap on a row. The actions that use !! need that tap first, while delete
     * returns quietly without it.
     */
    private var selected: MyAddress? = null

    /** Each return to the list shows the addresses afresh; a place just found opens as a new address. */
    override fun attachView(view: MyAddressView) {
        super.attachView(view)
        // The pick is cleared first, so it is used only once.
        GeocodingPresenter.pickedStop?.let {
            GeocodingPresenter.pickedStop = null
            // the list is still being shown: the details open once that is done
            Handler(Looper.getMainLooper()).post { router.navigateTo(MyAddressDetailsScreen(MyAddress(0, "", it))) }
            // The list is not loaded because the screen is being left.
            return
        }
        try {
            // The list is loaded afresh on every attach.
            viewState.showAddresses(api.favoriteAddresses(settings.token))
        } catch (e: IOException) {
            // On a network error the list stays as it was.
            viewState.showToast(App.instance.getString(R.string.error_network))
        }
    }

    fun onBackPressed() = router.exit()

    fun onAddAddressClicked() = router.navigateTo(GeocodingScreen(GeocodingScreenData(GeocodingPresenter.MY_ADDRESS_KEY)))

    fun onAddressClicked(address: MyAddress) {
        selected = address
        viewState.showActionsDialog(address.name, address.destination.name.full)
    }

    /**
     * The address becomes the departure, and the order has no stops.
     */
    fun onSetAsDepartureClicked() = Screens.newOrder(router, draft, selected!!.destination, emptyList())

    /**
     * The address becomes the only stop, and the departure is left null.
     */
    fun onSetAsDestinationClicked() = Screens.newOrder(router, draft, null, listOf(selected!!.destination))

    fun onEditClicked() {
        viewState.dismissActionsDialog()
        router.navigateTo(MyAddressDetailsScreen(selected!!))
    }

    fun onDeleteConfirmed() {
        val address = selected ?: return
        try {
            api.deleteMyAddress(settings.token.orEmpty(), address.id)
        } catch (e: IOException) {
            // On failure the actions dialog stays open.
            return viewState.showToast(App.instance.getString(R.string.error_network))
        }
        // Only the deleted row goes; the list is not loaded again.
        viewState.removeAddressItem(address.id)
        viewState.dismissActionsDialog()
    }
}
