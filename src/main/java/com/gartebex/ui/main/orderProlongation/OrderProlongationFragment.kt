/*
 * Shows an order's route as its first address plus a one-line summary of the remaining stops. It
 * also wires the route list, the delete button and the stops area to handlers. In onCreate, before
 * any view exists, the OrderInfo parcel under the "orderProlongationData" argument goes to the
 * presenter. showRoute is the OrderProlongationView callback that fills the text views once the
 * layout is inflated. The adapter callback, the drag callback and the delete listener each receive
 * this fragment.
 */
package com.gartebex.ui.main.orderProlongation

import android.os.Bundle
import android.view.View
import base.BaseFragment
import by.bertel.kareta.client.R
import kotlinx.android.synthetic.main.fragment_order_prolongation.*
import model.DestinationAddress
import model.OrderInfo
import moxy.presenter.InjectPresenter
import prolongation.OrderProlongationView
import prolongation.RouteAdapter
import utils.setOnClick
import utils.setVisible

class OrderProlongationFragment : BaseFragment(), OrderProlongationView {
    companion object {
        const val INITIAL_INDEX = 0
    }

    @InjectPresenter
    lateinit var presenter: OrderProlongationPresenter

    override fun getLayoutId(): Int = R.layout.fragment_order_prolongation

    /**
     * Expects a non-empty route, because route.first() throws on an empty list. Both address lines
     * use the same formatter, so the city count decides full or short addresses for every stop.
     */
    override fun showRoute(route: List<DestinationAddress>) {
        val routeAreas = route.map { it.city?.name }
        // Counts the distinct named cities: a route through two or more shows full addresses.
        val areasCount = routeAreas.filterNotNull().distinct().size
        // Full address when the route has more than one city; the area name is added in brackets
        fun formatAddress(address: DestinationAddress): String {
            return buildString {
                append(if (areasCount > 1) address.fullAddress else address.address)
                val areaName = address.area?.name
                // isNotBlank and isBlank test the text built so far. The bracketed area follows
                // only a non-blank address, and a blank address falls back to the point_to_maps
                // string.
                if (isNotBlank() && !areaName.isNullOrBlank()) {
                    append(" ($areaName)")
                }
                if (isBlank()) {
                    append(getString(R.string.point_to_maps))
                }
            }
        }
        orderProlongationFirstAddressTextView.text = formatAddress(route.first())
        // Stops after the first collapse into one line. For a route A, B, C, D the sublist is B,
        // C, D and gives "B → ... → D". For A, B it gives just "B". A one-point route yields an
        // empty sublist and null.
        val secondAddress: String? = route.subList(fromIndex = INITIAL_INDEX + 1, toIndex = route.size).let {
            if (it.isEmpty()) {
                null
            } else {
                val first = formatAddress(address = it.first())
                val last = formatAddress(address = it.last())
                when (it.size) {
                    1 -> last
                    2 -> "$first → $last"
                    else -> "$first → ... → $last"
                }
            }
        }
        // A null or empty summary hides the frame, the number and the text of the second line
        // together.
        val hasSecondAddress = !secondAddress.isNullOrEmpty()
        orderProlongationSecondAddressFrameView.setVisible(hasSecondAddress)
        orderProlongationSecondAddressNumberTextView.setVisible(hasSecondAddress)
        orderProlongationSecondAddressTextView.setVisible(hasSecondAddress)
        orderProlongationSecondAddressTextView.text = secondAddress
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.getParcelable<OrderInfo>("orderProlongationData")?.let {
            presenter.setOrderData(it)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Safe call, so the adapter is attached only if the synthetic view lookup finds the list.
        orderProlongationRecyclerView?.let { recyclerView ->
            val callback = RouteAdapterCallback(this)
            val dragCallback = RouteDragCallback(recyclerView, this)
            val routeAdapter = RouteAdapter(callback, dragCallback).also { it.attachToRecyclerView(recyclerView) }
            recyclerView.adapter = routeAdapter
        }
        orderProlongationDeleteRouteButton.setOnClick(DeleteRouteClickListener(this))
        orderProlongationSecondAddressFrameView.setOnClick { presenter.onStopsClicked() }
    }

    /**
     * Returning true marks the back press as handled here, after the presenter has been asked to
     * navigate.
     */
    override fun onBackPressed(): Boolean {
        presenter.navigateBack(5)
        return true
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
