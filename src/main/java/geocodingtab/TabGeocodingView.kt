/*
 * Tab screen that shows addresses for its screen key and tab type.
 */
package geocodingtab

import model.Address
import moxy.MvpView

interface TabGeocodingView : MvpView {
    fun showAddresses(screenKey: String?, tabType: Int?, addressList: List<Address>)
}
