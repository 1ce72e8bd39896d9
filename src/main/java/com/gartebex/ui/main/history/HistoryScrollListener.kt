package com.gartebex.ui.main.history

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

/** Asks for the next page once the last order comes into sight. */
class HistoryScrollListener(private val fragment: HistoryFragment) : RecyclerView.OnScrollListener() {
    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
        // This throws ClassCastException unless the list uses a LinearLayoutManager or one of its
        // subclasses.
        val layoutManager = recyclerView.layoutManager as LinearLayoutManager
        // This also fires on every scroll step while the last row stays visible. An empty list
        // counts as well, since the last visible position is then -1, the same as itemCount - 1.
        if (layoutManager.findLastVisibleItemPosition() == layoutManager.itemCount - 1) fragment.presenter.onListEndReached()
    }
}
