/*
 * Edits one saved address and saves it through the server, where id 0 adds it and any other id
 * updates it. setMyAddress must run before the view attaches. Before the user leaves for the place
 * search, the typed fields are folded into the address. On return, a place picked there replaces
 * the destination but keeps the typed details. Only a successful save hides the keyboard and
 * closes the screen; errors keep it open with a message.
 */
package com.gartebex.ui.main.myAddresses.details

import addressdetails.MyAddressDetailsView
import api.TaxiApi
import api.TaxiApiException
import by.bertel.kareta.client.R
import com.gartebex.ui.common.base.BasePresenter
import com.gartebex.ui.main.geocodingScreen.GeocodingPresenter
import com.gartebex.ui.navigation.GeocodingScreen
import com.gartebex.ui.navigation.GeocodingScreenData
import di.App
import di.Settings
import model.Address
import model.MyAddress
import moxy.InjectViewState
import ru.terrakok.cicerone.Router
import java.io.IOException

/** A saved address's name and details for the driver; its place can be searched anew. A new one has id 0. */
@InjectViewState
class MyAddressDetailsPresenter(
    private val router: Router = App.router,
    private val api: TaxiApi = App.api,
    private val settings: Settings = App.settings
) : BasePresenter<MyAddressDetailsView>() {

    private lateinit var myAddress: MyAddress

    fun setMyAddress(myAddress: MyAddress) {
        this.myAddress = myAddress
    }

    override fun attachView(view: MyAddressDetailsView) {
        super.attachView(view)
        GeocodingPresenter.pickedStop?.let {
            GeocodingPresenter.pickedStop = null
            // The picked place brings its own details, which are swapped for the ones typed here,
            // so flat, door and comment survive the search.
            myAddress = myAddress.copy(destination = it.copy(details = myAddress.destination.details))
        }
        viewState.showMyAddress(myAddress)
    }

    /** What was typed stays while another place is searched. */
    fun onSearchClick(name: String, flatNumber: String, frontDoorNumber: String, comment: String) {
        // Stored so the next attach shows these values instead of the ones before the edit.
        myAddress = typed(name, flatNumber, frontDoorNumber, comment)
        router.navigateTo(GeocodingScreen(GeocodingScreenData(GeocodingPresenter.MY_ADDRESS_KEY)))
    }

    private fun typed(name: String, flatNumber: String, frontDoorNumber: String, comment: String) =
        myAddress.copy(name = name, destination = myAddress.destination.copy(details = Address.Details(frontDoorNumber, flatNumber, comment)))

    fun onDoneClick(name: String, flatNumber: String, frontDoorNumber: String, comment: String) {
        val typed = typed(name, flatNumber, frontDoorNumber, comment)
        val token = settings.token.orEmpty()
        try {
            // Only the name and destination are sent for a new address; an existing one is sent
            // whole.
            if (typed.id == 0L) api.addMyAddress(token, typed.name, typed.destination) else api.updateMyAddress(token, typed)
        } catch (e: IOException) {
            return viewState.showMessage(R.string.error_network)
        } catch (e: TaxiApiException) {
            return viewState.showMessage(R.string.fail_screen_something_went_wrong)
        }
        viewState.hideKeyboard()
        router.exit()
    }

    fun onBackPressed() = router.exit()
}
