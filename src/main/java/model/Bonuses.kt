package model

import java.math.BigDecimal

/** The user's part in the bonus program: its type (null before joining), balance, invited friends and own referral code. */
data class Bonuses(val type: Type?, val balance: BigDecimal, val friendsCount: Int, val referralCode: String) {
    /**
     * A user not yet in the program has no type at all, rather than BASIC.
     */
    enum class Type { BASIC, VIP }
}

/** One day of a month's bonus history: what was earned (and earned extra) and spent on it. */
data class DayStat(
    val year: Int,
    val date: String,
    val day: Float,
    val earnedBonuses: BigDecimal,
    val extraEarnedBonuses: BigDecimal,
    val spentBonuses: BigDecimal
)

/** Bonuses earned (a positive amount) or spent (a negative one) on a day "yyyy-MM-dd". */
data class Transaction(val date: String, val amount: BigDecimal, val isExtra: Boolean = false)
