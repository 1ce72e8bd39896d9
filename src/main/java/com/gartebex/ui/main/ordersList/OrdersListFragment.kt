/*
 * Lists short order summaries in a pull-to-refresh list under a toolbar whose menu icon reports
 * clicks to the presenter. The presenter supplies both the orders and their click handler in
 * showOrders, and ends a refresh with hideRefreshing. The sliding menu of MainActivity is enabled
 * only while this fragment is started, between onStart and onStop.
 */
package com.gartebex.ui.main.ordersList

import android.os.Bundle
import android.view.View
import base.BaseFragment
import by.bertel.kareta.client.R
import com.gartebex.ui.main.MainActivity
import kotlinx.android.synthetic.main.fragment_home_screen.*
import model.ShortOrderInfo
import moxy.presenter.InjectPresenter
import ui.orders.OrdersListView
import ui.orders.ShortOrderAdapter
import utils.setOnClick

class OrdersListFragment : BaseFragment(), OrdersListView {
    companion object {
        const val INITIAL_INDEX = 0
    }

    @InjectPresenter
    lateinit var presenter: OrdersListPresenter

    override fun getLayoutId(): Int = R.layout.fragment_home_screen

    override fun showOrders(shortOrderInfoList: List<ShortOrderInfo>, onOrderClick: (ShortOrderInfo) -> Unit) {
        // A new adapter replaces the old one on every call, so the list is rebuilt rather than
        // updated.
        ordersListRecyclerView.adapter = ShortOrderAdapter(
            shortOrderInfoList,
            onOrderClick,
        )
    }

    override fun hideRefreshing() {
        ordersListSwipeLayout.isRefreshing = false
    }

    /**
     * Casts the host to MainActivity. Hosting this fragment in any other activity throws
     * ClassCastException here and in onStart and onStop.
     */
    override fun openDrawer() = (activity as MainActivity).findViewById<androidx.drawerlayout.widget.DrawerLayout>(R.id.activityMainDrawerLayout).openDrawer(androidx.core.view.GravityCompat.START)

    override fun onStart() {
        super.onStart()
        (activity as MainActivity).setSlidingMenuEnabled(true)
    }

    override fun onStop() {
        super.onStop()
        (activity as MainActivity).setSlidingMenuEnabled(false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initToolbar(toolbar, R.drawable.ic_menu) {
            presenter.onMenuClick()
        }
        // The add-order image triggers refreshOrders, while the swipe gesture below goes through
        // onRefresh.
        ordersListAddOrderImageView.setOnClick {
            presenter.refreshOrders()
        }
        ordersListSwipeLayout.setOnRefreshListener {
            presenter.onRefresh()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
