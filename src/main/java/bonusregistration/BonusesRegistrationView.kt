/*
 * Commands for the bonus registration screen, both OneExecution: hiding the keyboard and showing a
 * string resource message.
 */
package bonusregistration

import androidx.annotation.StringRes
import moxy.MvpView
import moxy.viewstate.strategy.alias.OneExecution

interface BonusesRegistrationView : MvpView {
    @OneExecution
    fun hideKeyboard()

    @OneExecution
    fun showMessage(@StringRes messageId: Int)
}
