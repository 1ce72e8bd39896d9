/*
 * Order history list: refresh, one-off removal of the item at a position, and a network error.
 */
package historylist

import moxy.MvpView
import moxy.viewstate.strategy.alias.OneExecution

interface HistoryView : MvpView {
    fun refreshList()

    @OneExecution
    fun removeItem(position: Int)

    @OneExecution
    fun showNetworkError()
}
