/*
 * The bonus screen shows the balance, the friends count and the referral code, and shares a
 * message once.
 */
package n6

import moxy.MvpView
import moxy.viewstate.strategy.alias.OneExecution
import java.math.BigDecimal

interface BonusesTypeVipView : MvpView {
    fun showBonusBalance(bonusBalance: BigDecimal)

    fun showFriendsCount(count: Int)

    fun showReferralCode(referralCode: String)

    /**
     * Runs once and is not replayed when the view attaches again.
     */
    @OneExecution
    fun shareReferralMessage(shareMessage: String)
}
