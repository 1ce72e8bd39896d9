/*
 * Commands the promo-code screen receives. All five are OneExecution, so Moxy delivers each one
 * once and does not replay it after the view reattaches.
 */
package a8

import moxy.MvpView
import moxy.viewstate.strategy.alias.OneExecution
import java.math.BigDecimal

interface PromoCodeView : MvpView {
    @OneExecution
    fun showMessage(message: String)

    @OneExecution
    fun showBonusDialog(value: BigDecimal)

    @OneExecution
    fun showInvalidCodeError()

    @OneExecution
    fun showRegistrationBonusDialog(value: BigDecimal)

    @OneExecution
    fun hideKeyboard()
}
