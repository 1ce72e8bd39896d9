/*
 * Hands a found location to the screen once, without replaying it later.
 */
package servicenotsupported

import android.location.Location
import moxy.MvpView
import moxy.viewstate.strategy.alias.OneExecution

interface ServiceNotSupportedView : MvpView {
    @OneExecution
    fun onLocationReceived(location: Location)
}
