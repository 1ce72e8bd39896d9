/*
 * Moxy view with one command that opens a chat by its path.
 */
package chat

import moxy.MvpView
import moxy.viewstate.strategy.alias.OneExecution

interface ChatView : MvpView {
    /**
     * OneExecution runs initChat once and does not replay it to a view that attaches again.
     */
    @OneExecution
    fun initChat(chatPath: String)
}
