package overlay

import android.location.Location

/** A screen that hosts the service-not-supported overlay and takes the location it finds. */
interface ServiceNotSupportedListenerOwner {
    /**
     * May return null, and then there is no one to hand the location to.
     */
    fun getServiceNotSupportedListener(): ServiceNotSupportedListener?
}

interface ServiceNotSupportedListener {
    fun onLocationReceived(location: Location)
}
