/*
 * View contract for editing an order's comment. The keyboard and message commands are
 * OneExecution, so they run once and are not replayed.
 */
package comment

import moxy.MvpView
import moxy.viewstate.strategy.alias.OneExecution

interface EditOrderCommentView : MvpView {
    fun clearComment()
    fun setComment(commentOrder: String)

    @OneExecution
    fun showKeyboard()

    fun showEditMode()
    fun hideEditMode()

    @OneExecution
    fun showMessage(idMessage: Int)
}
