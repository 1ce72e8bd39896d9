/*
 * Callbacks from the tariff list to the order screen: the estimates keyed by tariff id in
 * insertion order, an updated estimate with its route and price, and the chosen tariff.
 */
package e6

import model.PickupPoint
import model.RouteInfo
import model.TariffEstimate
import java.util.LinkedHashMap

/** What the tariff list tells the order screen. */
interface OrderCreationCallbacks {
    fun showTariffEstimates(tariffIdToEstimate: LinkedHashMap<Long, TariffEstimate>)
    fun onEstimateUpdated(routeInfo: RouteInfo?, pickupPoint: PickupPoint?, estimates: List<TariffEstimate>?, price: Double?)
    fun onTariffChosen(tariffId: Long)
}
