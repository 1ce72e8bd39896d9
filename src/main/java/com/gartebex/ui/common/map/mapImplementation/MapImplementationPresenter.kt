/*
 * Concrete MapPresenter with Moxy view-state injection and no behaviour of its own.
 */
package com.gartebex.ui.common.map.mapImplementation

import com.gartebex.ui.common.map.MapPresenter
import moxy.InjectViewState

@InjectViewState
class MapImplementationPresenter : MapPresenter()
