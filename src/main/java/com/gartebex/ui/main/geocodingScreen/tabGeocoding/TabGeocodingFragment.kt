/*
 * Shows one tab of geocoded addresses in a list and sends taps on them to the parent
 * GeocodingFragment's presenter. The factory puts the screen key, tab type and map-search flag
 * into arguments, and onCreate passes them to TabGeocodingPresenter. The presenter then calls
 * showAddresses with a list. The tab type picks the icon the adapter shows beside each entry.
 */
package com.gartebex.ui.main.geocodingScreen.tabGeocoding

import addresses.AddressAdapter
import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import base.BaseFragment
import by.bertel.kareta.client.R
import com.gartebex.ui.main.geocodingScreen.GeocodingFragment
import geocodingtab.TabGeocodingView
import model.Address
import moxy.presenter.InjectPresenter

class TabGeocodingFragment : BaseFragment(), TabGeocodingView {

    @InjectPresenter
    lateinit var presenter: TabGeocodingPresenter

    override fun getLayoutId(): Int = R.layout.fragment_geocoding_tab

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The arguments are read before any view exists, so the presenter has isNeedSearchOnMap by
        // the time onViewCreated builds the adapter. With no arguments, the key and type become
        // null and the map-search flag defaults to true.
        presenter.onArgumentsReceived(
                arguments?.getString("screenKey"),
                arguments?.getInt("tabType"),
                arguments?.getBoolean("isNeedSearchOnMap") ?: true
        )
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        requireView().findViewById<RecyclerView>(R.id.baseTabAddressesRecyclerView).apply {
            setHasFixedSize(true)
            layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
            // Both click lambdas cast parentFragment to GeocodingFragment, so this fragment must
            // be hosted as a child of one. The first lambda is the search-on-map action and the
            // second receives the tapped address.
            adapter = AddressAdapter(presenter.isNeedSearchOnMap(), {
                val geocodingFragment = parentFragment as GeocodingFragment
                geocodingFragment.presenter.onSearchOnMapClicked()
            }) { address ->
                val geocodingFragment = parentFragment as GeocodingFragment
                geocodingFragment.presenter.onAddressClicked(address)
            }.apply {
                // The list starts empty with no icon until the presenter delivers addresses.
                updateAddresses(arrayListOf<Address>(), null)
            }
        }
    }

    /**
     * The when expression yields the icon resource, or null for the map tab, and run passes it to
     * the adapter as this. The else branch returns before run, so an unknown type leaves the list
     * unchanged.
     */
    override fun showAddresses(screenKey: String?, tabType: Int?, addressList: List<Address>) {
        // Tab type selects the icon shown next to each address; unknown types are ignored
        when (tabType) {
            TabGeocodingPresenter.MAP_TAB -> {
                null
            }
            TabGeocodingPresenter.HISTORY_TAB -> {
                R.drawable.ic_address_history
            }
            TabGeocodingPresenter.FAVORITES_TAB -> {
                R.drawable.ic_favorite_primary_color
            }
            else -> return
        }.run {
            (requireView().findViewById<RecyclerView>(R.id.baseTabAddressesRecyclerView).adapter as AddressAdapter)
                    .updateAddresses(addressList, this)
        }
    }

    object TabGeocodingFragmentFactory {
        /**
         * The bundle keys must match the ones read in onCreate.
         */
        fun create(
                type: Int,
                screenKey: String?,
                isNeedSearchOnMap: Boolean
        ): TabGeocodingFragment =
                TabGeocodingFragment().apply {
                    arguments = Bundle().apply {
                        putString("screenKey", screenKey)
                        putInt("tabType", type)
                        putBoolean("isNeedSearchOnMap", isNeedSearchOnMap)
                    }
                }
    }
}
