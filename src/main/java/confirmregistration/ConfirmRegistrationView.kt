/*
 * View contract for confirming a phone by code: the number, the wait time, and showing or hiding
 * the counter and the call and SMS buttons. Keyboard, error and dialog commands are OneExecution
 * and are not replayed.
 */
package confirmregistration

import moxy.MvpView
import moxy.viewstate.strategy.alias.OneExecution

interface ConfirmRegistrationView : MvpView {
    fun showBlockedTime(blockedTime: Int)
    fun showWaitCount()
    fun showCallButton()
    fun showPhoneNumber(phoneNumber: String)
    fun showSmsButton()
    fun hideWaitCount()
    fun hideCallButton()
    fun hideSmsButton()

    @OneExecution
    fun hideKeyboard()

    @OneExecution
    fun showConfirmError()

    @OneExecution
    fun showErrorDialog(infoText: String, isEndFinish: Boolean)
}
