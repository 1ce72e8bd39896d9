package com.gartebex.ui.common.map

import com.gartebex.ui.common.base.BasePresenter
import moxy.MvpView

/** The presenter of a screen drawn over a map; the screen hands it its map before the view attaches. */
abstract class MapScreenPresenter<V : MvpView> : BasePresenter<V>() {
    /**
     * Must be set before first use; reading it unset throws.
     */
    lateinit var map: MapPresenter
}
