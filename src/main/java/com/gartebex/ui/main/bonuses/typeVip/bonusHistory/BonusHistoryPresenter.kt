/*
 * Pages through the bonus history month by month. The list of months loads first and its last
 * entry is shown; each shown month then loads its day statistics and its transactions page by
 * page. Every call goes through load, so a failed call gives null and the method stops without
 * changing state. month, page, isLastPage and transactions describe the month on screen and are
 * reset together in showMonth.
 */
package com.gartebex.ui.main.bonuses.typeVip.bonusHistory

import api.TaxiApi
import com.gartebex.ui.common.base.BasePresenter
import com.gartebex.ui.navigation.BonusHistoryScreen
import com.gartebex.ui.navigation.BonusInfoScreen
import com.gartebex.ui.navigation.Screens
import di.App
import di.Settings
import model.Transaction
import moxy.InjectViewState
import o6.BonusHistoryView
import ru.terrakok.cicerone.Router

/** A month of the bonus history at a time, from the first month of it to the current one; its transactions come a page at a time. */
@InjectViewState
class BonusHistoryPresenter(
    private val router: Router = App.router,
    private val api: TaxiApi = App.api,
    private val settings: Settings = App.settings
) : BasePresenter<BonusHistoryView>() {

    private val token get() = settings.token.orEmpty()
    /**
     * Months in the order the server lists them; the last index is the one opened first.
     */
    private var months = listOf<String>()
    private var month = 0
    private var page = 0
    private var isLastPage = false
    private val transactions = ArrayList<Transaction>()

    override fun onFirstViewAttach() {
        super.onFirstViewAttach()
        months = load { api.bonusMonths(token) } ?: return
        showMonth(months.lastIndex)
    }

    /**
     * The day statistics load before month changes, so a failed load keeps the previous month both
     * on screen and in the fields.
     */
    private fun showMonth(index: Int) {
        val dayStats = load { api.bonusDayStats(token, months[index]) } ?: return
        month = index
        // The flags tell the view whether it is at the first or the last month, where the arrow in
        // that direction has nowhere to go.
        viewState.updateMonthArrows(month == 0, month == months.lastIndex)
        viewState.showDayStats(ArrayList(dayStats))
        transactions.clear()
        // Set to -1 because loadMoreTransactions increments before asking, so the first request is
        // for page 0.
        page = -1
        isLastPage = false
        loadMoreTransactions()
    }

    fun loadMoreTransactions() {
        if (isLastPage) return
        val next = load { api.bonusTransactions(token, months[month], ++page) } ?: return
        // An empty page marks the end, and later calls return at once until another month resets
        // the flag.
        isLastPage = next.isEmpty()
        transactions += next
        // The view gets a copy, so later additions do not change the list it already holds.
        viewState.showTransactions(ArrayList(transactions))
    }

    fun onPreviousMonthClicked() {
        if (month > 0) showMonth(month - 1)
    }

    fun onNextMonthClicked() {
        if (month < months.lastIndex) showMonth(month + 1)
    }

    fun onInfoClicked() = router.navigateTo(BonusInfoScreen())

    private fun <T> load(call: () -> T) = Screens.orFail(router, BonusHistoryScreen().screenKey, call)
}
