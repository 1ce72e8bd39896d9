package listener

import di.Settings

/** The order settings: whether an order is made on one screen over the map, or on the map and then its form. */
class OrderSettings(private val settings: Settings) {
    /**
     * Read from settings on each call, so a change shows on the next call.
     */
    fun isOneScreenOrder() = settings.isOneScreenOrder
}
