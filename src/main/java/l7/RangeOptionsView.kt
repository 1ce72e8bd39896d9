/*
 * Options screen: the options with their currency sign, the comment text to set or clear, the
 * close button's visibility, and one-off keyboard hiding.
 */
package l7

import model.OrderOption
import moxy.MvpView
import moxy.viewstate.strategy.alias.OneExecution

interface RangeOptionsView : MvpView {
    fun showOptions(sign: String, optionsOrder: MutableList<OrderOption>)
    fun clearCommentText()
    fun setCommentText(commentOrder: String)

    @OneExecution
    fun hideKeyboard()

    fun showCloseButton()
    fun hideCloseButton()
}
