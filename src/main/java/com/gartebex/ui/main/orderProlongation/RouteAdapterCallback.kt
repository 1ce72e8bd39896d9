/*
 * Lets the route list read the stops and report moved rows to the fragment's presenter.
 */
package com.gartebex.ui.main.orderProlongation

class RouteAdapterCallback(private val fragment: OrderProlongationFragment) {
    fun stops() = fragment.presenter.stops()

    fun onMoved(fromPosition: Int, toPosition: Int) = fragment.presenter.onStopMoved(fromPosition, toPosition)
}
