/*
 * Moxy contract for the main screen. Dialing, closing the sliding menu and the dispatcher-call
 * dialog, error and success each run once under OneExecution. The chat banner is shown and hidden
 * through plain commands.
 */
package views

import moxy.MvpView
import moxy.viewstate.strategy.alias.OneExecution

interface MainView : MvpView {
    @OneExecution
    fun dialPhone(inputPhone: String)

    fun onCallDispatcherClicked()

    @OneExecution
    fun showCallDispatcherDialog()

    @OneExecution
    fun closeSlidingMenu()

    @OneExecution
    fun showCallDispatcherError()

    @OneExecution
    fun showCallDispatcherSuccess()

    fun showChatMessageView()

    fun hideChatMessageView()
}
