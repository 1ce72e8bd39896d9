/*
 * The top-up screen: it shows the payment method's name, and shows messages by string id once
 * each.
 */
package u7

import androidx.annotation.StringRes
import moxy.MvpView
import moxy.viewstate.strategy.alias.OneExecution

interface ReplenishmentView : MvpView {
    fun setPaymentMethodName(namePaymentMethod: String)

    @OneExecution
    fun showMessage(@StringRes messageStringId: Int)
}
