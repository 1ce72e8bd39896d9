/*
 * Drives address search for whichever screen opened it, named by the key in its screen data. Typed
 * text is searched near the user's last location or the draft's departure. A picked address is
 * written by putAddress into the order draft or into pickedStop, and then the screen closes. The
 * data must be set before the view attaches, since the start text, the delete button and where
 * results go are all read from it.
 */
package com.gartebex.ui.main.geocodingScreen

import android.content.res.Resources
import api.TaxiApi
import by.bertel.kareta.client.R
import com.gartebex.ui.common.base.BasePresenter
import com.gartebex.ui.main.MainPresenter
import com.gartebex.ui.navigation.GeocodingScreenData
import com.gartebex.ui.navigation.SearchOnMapScreen
import com.gartebex.ui.navigation.SearchOnMapScreenData
import di.App
import di.Settings
import geocoding.GeocodingView
import model.Address
import model.GeoPoint
import model.OrderDraft
import moxy.InjectViewState
import ru.terrakok.cicerone.Router
import java.io.IOException

@InjectViewState
class GeocodingPresenter(
    private val router: Router = App.router,
    private val api: TaxiApi = App.api,
    private val settings: Settings = App.settings,
    private val draft: OrderDraft = App.orderDraft,
    private val resources: Resources = App.instance.resources
) : BasePresenter<GeocodingView>() {

    private var data: GeocodingScreenData? = null
    /**
     * The text last handled; input equal to it is ignored, so a repeat does not search again.
     */
    private var text = ""

    private val startText get() = data?.addressText.orEmpty()

    fun setScreenData(data: GeocodingScreenData?) {
        this.data = data
    }

    fun previousScreenKey(): String? = data?.previousScreenKey

    /** A guest has no history or favourites, so gets the map tab alone. */
    fun showTabs(): Boolean = settings.isSignedIn

    /** The place of a saved address is not picked from the saved addresses. */
    fun showMyAddress(): Boolean = previousScreenKey() != MY_ADDRESS_KEY

    override fun onFirstViewAttach() {
        super.onFirstViewAttach()
        // Delete is offered only for a destination that exists in the draft.
        if (deletableIndex() == null) viewState.hideDeleteButton()
        text = startText
        viewState.setAddress(text, true)
        update()
    }

    fun onAddressTextChanged(text: String) {
        if (text == this.text) return
        this.text = text
        update()
    }

    /** Skip, which leaves the address as it is, shows until other text is typed; then Choose. */
    private fun update() {
        // Whether the address list shows depends on whether the field is empty; only non-empty
        // text is searched.
        viewState.showAddressList(text.isEmpty())
        if (text.isNotEmpty()) search()
        // With start text "Main St 1", leaving it as it is or clearing it shows Skip, while typing
        // "Main" shows Choose.
        if (text.isBlank() || text == startText) viewState.showSkipButton() else viewState.showChooseButton()
    }

    private fun search() {
        val addresses = try {
            // A network failure shows the error together with an empty list.
            api.searchAddresses(text, near())
        } catch (e: IOException) {
            viewState.showNetworkError()
            emptyList()
        }
        viewState.showAddresses(addresses)
    }

    /**
     * The phone's last fix comes first, then the draft's departure; with neither, the search is
     * given no point to be near.
     */
    private fun near(): GeoPoint? =
        MainPresenter.lastLocation?.let { GeoPoint(it.latitude, it.longitude) } ?: draft.departure?.location?.point

    fun onReloadClick() = search()

    fun onAddressSelected(address: Address) = pick(address)

    fun onAddressClicked(address: Address) = pick(address)

    fun onChooseClick() {
        val first = try {
            // Choose searches the current text again and picks the first result; a failed search
            // shows the network error and picks nothing.
            api.searchAddresses(text, near()).firstOrNull()
        } catch (e: IOException) {
            return viewState.showNetworkError()
        }
        if (first == null) viewState.showToast(resources.getString(R.string.geocoding_address_not_found))
        else pick(first)
    }

    fun onSkipClick() = exit()

    fun onBackPressed() = exit()

    fun onDeleteClick() {
        // Only a valid destination index is removed; the screen closes either way.
        deletableIndex()?.let { draft.destinations.removeAt(it) }
        exit()
    }

    fun onSearchOnMapClicked() {
        val data = data ?: return
        // The map opens at the address being edited, which is the departure or the destination at
        // the given index; otherwise it opens near the user.
        val edited = when (data.previousScreenKey) {
            DEPARTURE_KEY -> draft.departure
            in DESTINATION_KEYS -> data.destinationIndex?.let { draft.destinations.getOrNull(it) }
            else -> null
        }
        viewState.hideKeyboard()
        router.navigateTo(
            SearchOnMapScreen(
                SearchOnMapScreenData(data.previousScreenKey, edited?.location?.point ?: near(), data.destinationIndex)
            )
        )
    }

    /**
     * Null unless the screen came from a destination list and its index exists in the draft; for
     * example, index 2 with two destinations gives null.
     */
    private fun deletableIndex(): Int? = data?.takeIf { it.previousScreenKey in DESTINATION_KEYS }
        ?.destinationIndex?.takeIf { it in draft.destinations.indices }

    private fun pick(address: Address) {
        // Where the address goes depends on the key from the screen data.
        putAddress(draft, previousScreenKey(), data?.destinationIndex, address)
        exit()
    }

    private fun exit() {
        viewState.hideKeyboard()
        router.exit()
    }

    companion object {
        const val DEPARTURE_KEY = "addressDepartureFragment"
        const val PROCESSING_DESTINATION_KEY = "processingAddressDestinationFragment"

        /** The stop last picked for an order on its way, or the place for a saved address, until its screen takes it. */
        var pickedStop: Address? = null
        const val MY_ADDRESS_KEY = "myAddressGeocodingFragment"
        /**
         * Both keys write into the draft's destinations.
         */
        val DESTINATION_KEYS = setOf("addressDestinationFragment", "destinationAddressesFragment")

        /** Whether an address picked for this key goes into the order draft. */
        fun isOrderKey(key: String?) = key == DEPARTURE_KEY || key in DESTINATION_KEYS

        /** Puts a picked address into the draft as the key tells (see GeocodingScreenData); other keys leave it. */
        fun putAddress(draft: OrderDraft, key: String?, destinationIndex: Int?, address: Address) {
            // A destination index replaces that stop. Without an index the address is appended, so
            // a new stop goes last.
            when (key) {
                DEPARTURE_KEY -> draft.departure = address
                PROCESSING_DESTINATION_KEY, MY_ADDRESS_KEY -> pickedStop = address
                in DESTINATION_KEYS ->
                    if (destinationIndex == null) draft.destinations.add(address)
                    else draft.destinations[destinationIndex] = address
            }
        }
    }
}
