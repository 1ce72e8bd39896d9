/*
 * The bonus history screen: it shows the month arrows, the month's transactions and the day
 * statistics.
 */
package o6

import model.DayStat
import model.Transaction
import moxy.MvpView

interface BonusHistoryView : MvpView {
    fun updateMonthArrows(previousDisabled: Boolean, nextDisabled: Boolean)

    fun showTransactions(transactionArrayList: ArrayList<Transaction>)

    fun showDayStats(resultDayStatList: ArrayList<DayStat>)
}
