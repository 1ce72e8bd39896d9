/*
 * Moxy contract for the waiting screen: it shows the car found for an order and one-shot messages
 * by int id.
 */
package waiting

import model.CarInfoWithOrderId
import moxy.MvpView
import moxy.viewstate.strategy.alias.OneExecution

interface OrderWaitingView : MvpView {
    fun showCarInfo(carInfoWithOrderId: CarInfoWithOrderId)

    @OneExecution
    fun showMessage(idMessage: Int)
}
