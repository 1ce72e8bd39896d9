/*
 * Commands for a basic bonus screen: showing a balance, and sending share text once.
 */
package bonusbasic

import moxy.MvpView
import moxy.viewstate.strategy.alias.OneExecution
import java.math.BigDecimal

interface BonusesTypeBasicView : MvpView {
    fun showBalance(bonusBalance: BigDecimal)

    @OneExecution
    fun shareText(shareMessage: String)
}
