/*
 * Hosts the map screen as a Moxy fragment inflated from fragment_map_implementation, and exposes
 * its injected presenter through the MapView contract.
 */
package com.gartebex.ui.common.map.mapImplementation

import basemap.BaseMvpFragment
import com.gartebex.ui.common.map.MapPresenter
import mapview.MapView
import moxy.presenter.InjectPresenter
import by.bertel.kareta.client.R

class MapImplementationFragment: BaseMvpFragment(), MapView {

    @InjectPresenter lateinit var presenter: MapImplementationPresenter
    /**
     * This getter runs on every read, so it must not be read before Moxy has injected the lateinit
     * presenter.
     */
    override val mapPresenter: MapPresenter get() = presenter

    override val layoutId: Int = R.layout.fragment_map_implementation

    override fun onDestroyView() {
        super.onDestroyView()
    }

}
