/*
 * Loads the addresses for one tab of the address search screen, chosen by tabType, which is set
 * from the fragment's arguments before the view attaches. The history comes as addresses.
 * Favourites come as saved addresses and are reduced to their destination. The screen key and tab
 * type go back to the view with the list.
 */
package com.gartebex.ui.main.geocodingScreen.tabGeocoding

import api.TaxiApi
import com.gartebex.ui.common.base.BasePresenter
import di.App
import di.Settings
import geocodingtab.TabGeocodingView
import moxy.InjectViewState
import java.io.IOException

@InjectViewState
class TabGeocodingPresenter(
    private val api: TaxiApi = App.api,
    private val settings: Settings = App.settings
) : BasePresenter<TabGeocodingView>() {

    private var screenKey: String? = null
    private var tabType: Int? = null
    private var needSearchOnMap = true

    fun onArgumentsReceived(screenKey: String?, tabType: Int?, isNeedSearchOnMap: Boolean) {
        this.screenKey = screenKey
        this.tabType = tabType
        // Stored for the view to read through isNeedSearchOnMap.
        needSearchOnMap = isNeedSearchOnMap
    }

    fun isNeedSearchOnMap(): Boolean = needSearchOnMap

    /** The map tab has no addresses of its own; a tab that can't be loaded shows none. */
    override fun onFirstViewAttach() {
        super.onFirstViewAttach()
        val addresses = try {
            when (tabType) {
                HISTORY_TAB -> api.addressHistory(settings.token)
                FAVORITES_TAB -> api.favoriteAddresses(settings.token).map { it.destination }
                else -> emptyList()
            }
        } catch (e: IOException) {
            emptyList()
        }
        viewState.showAddresses(screenKey, tabType, addresses)
    }

    /**
     * Tab numbers passed in the arguments; MAP_TAB and any unknown number fall through to the
     * empty list.
     */
    companion object {
        const val MAP_TAB = 0
        const val HISTORY_TAB = 1
        const val FAVORITES_TAB = 2
    }
}
