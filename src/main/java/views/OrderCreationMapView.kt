/*
 * Extends the shared order-draft view with the order-creation map's own commands. These set
 * locate-me, the bottom and comment texts and the reset. One-shot commands ask for location
 * permission or settings, refresh the tariffs, or describe the tariff at a position.
 */
package views

import com.gartebex.ui.common.map.OrderDraftView
import model.TariffEstimate
import moxy.viewstate.strategy.alias.OneExecution

interface OrderCreationMapView : OrderDraftView {
    fun enableLocateMe()
    fun disableLocateMe()
    fun setOrderBottomText(text: String?)
    fun resetState()

    @OneExecution
    fun askLocationPermissions()

    @OneExecution
    fun openLocationSettings()

    fun setCommentText(text: String)

    @OneExecution
    fun refreshTariffs()

    @OneExecution
    fun showTariffDescription(position: Int, tariffs: List<TariffEstimate>)
}
