/*
 * The bonus sheet's commands. BonusPaymentPresenter calls setBalance, setMinBonus, setMaxBonus,
 * setupBonusControls and showBonusInputs in that order, then setBalanceForPay.
 */
package bonus.payment

import androidx.annotation.StringRes
import java.math.BigDecimal

interface BonusPaymentView {
    fun close()
    fun setMaxBonus(maximumValue: BigDecimal)
    fun setMinBonus(minimumValue: BigDecimal)
    fun setupBonusControls()
    fun setBalanceForPay(balanceForPay: BigDecimal)
    fun setBalance(balance: BigDecimal)
    fun showMessage(@StringRes messageId: Int)
    fun setMinusBonusVisible(visible: Boolean)
    fun setPlusBonusVisible(visible: Boolean)
    fun hideKeyboard()
    fun showBonusInputs()
}
