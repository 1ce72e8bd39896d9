package com.gartebex.ui.common.serviceNotSupported

import android.location.Location
import android.os.Bundle
import android.view.View
import base.BaseFragment
import kotlinx.android.synthetic.main.view_service_not_supported.*
import overlay.ServiceNotSupportedListenerOwner
import servicenotsupported.ServiceNotSupportedView
import servicenotsupported.LocateMeClickListener
import utils.showView
import moxy.presenter.InjectPresenter
import by.bertel.kareta.client.R

abstract class BaseServiceNotSupportedOverlayFragment : BaseFragment(), ServiceNotSupportedView {

    companion object {

        const val DEFAULT_VALUE = 0
    }

    @InjectPresenter lateinit var presenter: ServiceNotSupportedPresenter

    // Forwards the location to the listener provided by the parent fragment, if any
    override fun onLocationReceived(location: Location) {
        (parentFragment as? ServiceNotSupportedListenerOwner)?.getServiceNotSupportedListener()?.onLocationReceived(location)
    }

    override fun getLayoutId(): Int = R.layout.view_service_not_supported

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // The click listener is set before the icon is made visible, so the icon never shows
        // without an action; DEFAULT_VALUE (0) is passed through to LocateMeClickListener.
        locateMeImageView.setOnClickListener(LocateMeClickListener(this, DEFAULT_VALUE))
        showView(locateMeImageView)
        // Super is called after the view setup here, so base-class work in onViewCreated sees the
        // icon already wired and shown.
        super.onViewCreated(view, savedInstanceState)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

}
