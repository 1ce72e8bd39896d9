/*
 * Moxy contract for the name edit screen: it shows the name and hides the keyboard once per
 * command.
 */
package z7

import moxy.MvpView
import moxy.viewstate.strategy.alias.OneExecution

interface EditProfileNameView : MvpView {
    fun showName(name: String)

    @OneExecution
    fun hideKeyboard()
}
