/*
 * Adding a card: loads the redirect URL, and shows messages by string id once each.
 */
package t7

import androidx.annotation.StringRes
import moxy.MvpView
import moxy.viewstate.strategy.alias.OneExecution

interface AdditionCardView : MvpView {
    fun loadRedirectUrl(redirectUrl: String)

    @OneExecution
    fun showMessage(@StringRes messageStringId: Int)
}
