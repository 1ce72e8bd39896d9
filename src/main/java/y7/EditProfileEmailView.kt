/*
 * Moxy contract for the email edit screen: it shows the email and hides the keyboard once per
 * command.
 */
package y7

import moxy.MvpView
import moxy.viewstate.strategy.alias.OneExecution

interface EditProfileEmailView : MvpView {
    fun showEmail(email: String)

    @OneExecution
    fun hideKeyboard()
}
