package model

/** A class of car and its price: a fixed start plus a rate per kilometre, and a minimum. */
data class Tariff(
    val id: Long,
    val name: String,
    val description: String,
    val startPrice: Double,
    val pricePerKm: Double,
    val minPrice: Double
)

/** What a tariff would cost for the route; price is null until there is a route to price. */
data class TariffEstimate(val tariff: Tariff, val price: Double?) {
    /**
     * The id of the tariff this estimate prices.
     */
    val tariffId: Long get() = tariff.id
}

/** The road between an order's addresses. */
data class RouteInfo(val points: List<GeoPoint>, val distanceMetres: Double)

/** A place where cars pick clients up, such as a station's taxi rank. */
data class PickupPoint(val id: Long, val name: String, val point: GeoPoint)
