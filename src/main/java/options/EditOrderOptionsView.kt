/*
 * Shows an order's options with their sign text, and shows messages by string id once each.
 */
package options

import model.OrderOption
import moxy.MvpView
import moxy.viewstate.strategy.alias.OneExecution

interface EditOrderOptionsView : MvpView {
    fun showOptions(sign: String, optionsOrder: List<OrderOption>)

    @OneExecution
    fun showMessage(idMessage: Int)
}
