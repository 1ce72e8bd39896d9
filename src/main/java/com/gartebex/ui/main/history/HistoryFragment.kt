/*
 * Shows the order history list and forwards taps on orders to HistoryPresenter. The presenter
 * supplies the orders when the view is created and later tells the view to redraw everything, drop
 * a row, or show a network error toast.
 */
package com.gartebex.ui.main.history

import android.os.Bundle
import android.view.View
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.RecyclerView
import base.BaseFragment
import by.bertel.kareta.client.R
import utils.showMessageToast
import historylist.HistoryAdapter
import historylist.HistoryView
import moxy.presenter.InjectPresenter
import navigation.ToolbarNavigationAction

class HistoryFragment : BaseFragment(), HistoryView {

    @InjectPresenter
    lateinit var presenter: HistoryPresenter

    /**
     * The adapter is created once with the fragment and outlives view recreation. Stable IDs are
     * switched on before it is attached to any RecyclerView.
     */
    private val adapter: HistoryAdapter = HistoryAdapter {
        presenter.onOrderClicked(it)
    }.also { it.setHasStableIds(true) }

    override fun getLayoutId(): Int = R.layout.fragment_history

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        setupToolbar(requireView().findViewById<Toolbar>(R.id.toolbar), ToolbarNavigationAction(this, 2))

        val historyRecyclerView = requireView().findViewById<RecyclerView>(R.id.fragmentHistoryRecyclerView)

        // The orders are set before the adapter is attached, so the first layout already has data.
        adapter.setOrders(presenter.getOrders())
        historyRecyclerView.adapter = adapter
        historyRecyclerView.setHasFixedSize(true)
        historyRecyclerView.addOnScrollListener(HistoryScrollListener(this))
    }

    /**
     * No new data is passed here. The adapter redraws from the list it already holds.
     */
    override fun refreshList() {
        adapter.notifyDataSetChanged()
    }

    /**
     * The row is only removed visually. The adapter's own data must already be missing that item,
     * or positions fall out of step.
     */
    override fun removeItem(position: Int) {
        adapter.notifyItemRemoved(position)
    }

    override fun showNetworkError() {
        showMessageToast(R.string.error_network)
    }
}
