/*
 * Routes order-creation callbacks into the fragment: estimates for display go to the tariff
 * description view, while estimate updates and tariff choices go to the presenter.
 */
package com.gartebex.ui.main.orderCreation

import by.bertel.kareta.client.R
import com.gartebex.ui.customView.tariffDescription.TariffDescriptionView
import e6.OrderCreationCallbacks
import model.PickupPoint
import model.RouteInfo
import model.TariffEstimate
import java.util.LinkedHashMap

class OrderCreationCallbackImpl(private val fragment: OrderCreationMapFragment) :
    OrderCreationCallbacks {

    override fun showTariffEstimates(tariffIdToEstimate: LinkedHashMap<Long, TariffEstimate>) {
        // With no fragment view the ?. chain stops and the estimates are dropped.
        fragment.view
            ?.findViewById<TariffDescriptionView>(R.id.fragmentOrderCreationTariffDescriptionView)
            ?.setEstimates(tariffIdToEstimate)
    }

    override fun onEstimateUpdated(
        routeInfo: RouteInfo?,
        pickupPoint: PickupPoint?,
        estimates: List<TariffEstimate>?,
        price: Double?
    ) {
        fragment.presenter.updateEstimates(routeInfo, pickupPoint, estimates, price)
    }

    override fun onTariffChosen(tariffId: Long) {
        // The comment resets to empty on every tariff choice, as TariffSelectedHandler also does.
        fragment.presenter.viewState.setCommentText("")
        fragment.presenter.selectTariff(tariffId)
    }

}
