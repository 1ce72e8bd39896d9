package com.gartebex.ui.main.bonuses.typeVip.bonusHistory

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

/** Asks for the next page of transactions once the list shows its last row. */
class TransactionScrollListener(private val fragment: BonusHistoryFragment) : RecyclerView.OnScrollListener() {
    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
        val manager = recyclerView.layoutManager as LinearLayoutManager
        // An empty list asks for nothing; the first page comes from the presenter. Repeated scroll
        // events at the end stop once isLastPage is set.
        if (manager.itemCount > 0 && manager.findLastVisibleItemPosition() == manager.itemCount - 1)
            fragment.presenter.loadMoreTransactions()
    }
}
