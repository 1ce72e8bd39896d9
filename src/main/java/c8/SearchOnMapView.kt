/*
 * Declares the commands a Moxy presenter sends to a map screen: showing or hiding pins, toolbar,
 * locate-me, destination label and done button, and setting the address, pin position and message.
 */
package c8

import moxy.MvpView

interface SearchOnMapView : MvpView {
    fun showLargePinAnimated()
    fun onMapIdle()
    fun hideDestinationLabel()
    fun hideDestinationDoneButton()
    fun hideLocateMe()
    fun showDestinationDoneButton()
    fun showLargePin()
    fun showLocateMe()
    fun showOverMessageInfo()
    fun showSmallPin()
    fun showToolbar()
    fun hideToolbar()
    fun setDestinationAddress(addressName: String)
    fun updatePinPosition(pinX: Int, pinY: Int)
    fun showOverMessage(message: String)
}
