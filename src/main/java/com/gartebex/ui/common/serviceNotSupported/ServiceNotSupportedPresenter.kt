/*
 * Moxy presenter for the service-not-supported overlay. On locate-me it passes MainPresenter's
 * last known location to the view, and does nothing when there is none yet.
 */
package com.gartebex.ui.common.serviceNotSupported

import com.gartebex.ui.common.base.BasePresenter
import com.gartebex.ui.main.MainPresenter
import moxy.InjectViewState
import servicenotsupported.ServiceNotSupportedView

@InjectViewState
class ServiceNotSupportedPresenter : BasePresenter<ServiceNotSupportedView>() {
    fun onLocateMeClicked() {
        MainPresenter.lastLocation?.let { viewState.onLocationReceived(it) }
    }
}
