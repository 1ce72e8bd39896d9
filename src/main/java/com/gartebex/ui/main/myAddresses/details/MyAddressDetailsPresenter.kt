package com.gartebex.ui.main.myAddresses.details

import addressdetails.MyAddressDetailsView
import api.TaxiApi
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
            myAddress = myAddress.copy(destination = it.copy(details = myAddress.destination.details))
        }
        viewState.showMyAddress(myAddress)
    }

    fun onSearchClick() = router.navigateTo(GeocodingScreen(GeocodingScreenData(GeocodingPresenter.MY_ADDRESS_KEY)))

    fun onDoneClick(name: String, flatNumber: String, frontDoorNumber: String, comment: String) {
        val destination = myAddress.destination.copy(details = Address.Details(frontDoorNumber, flatNumber, comment))
        val token = settings.token.orEmpty()
        if (myAddress.id == 0L) api.addMyAddress(token, name, destination)
        else api.updateMyAddress(token, myAddress.copy(name = name, destination = destination))
        viewState.hideKeyboard()
        router.exit()
    }

    fun onBackPressed() = router.exit()
}
