/*
 * Error screen commands: show a message resource, and a one-off retry or activity restart.
 */
package failscreen

import androidx.annotation.StringRes
import moxy.MvpView
import moxy.viewstate.strategy.alias.OneExecution

interface FailScreenView : MvpView {
    @OneExecution
    fun retry()

    fun showMessage(@StringRes messageRes: Int)

    @OneExecution
    fun restartActivity()
}
