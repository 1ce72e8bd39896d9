package com.gartebex.ui.common.serviceNotSupported

/** The overlay shown over a map where the service does not work. */
class ServiceNotSupportedOverlayFragment : BaseServiceNotSupportedOverlayFragment()
