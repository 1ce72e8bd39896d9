/*
 * Shows the order's destination route, and shows messages by string id once each.
 */
package prolongation

import model.DestinationAddress
import moxy.MvpView
import moxy.viewstate.strategy.alias.OneExecution

interface OrderProlongationView : MvpView {
    fun showRoute(route: List<DestinationAddress>)

    @OneExecution
    fun showMessage(idMessage: Int)
}
