package model

import payment.PaymentType

/** The order the client is putting together, shared by the screens that fill it in. */
class OrderDraft {
    var departure: Address? = null
    /**
     * A val list that is cleared in place and never replaced, so a held reference stays current.
     */
    val destinations = mutableListOf<Address>()
    var tariffId: Long? = null
    var paymentMethod: PaymentType.PaymentMethodType? = null
    var comment: String = ""
    var optionIds: Set<Long> = emptySet()

    /** When the car is wanted, in epoch milliseconds; null for now. */
    var time: Long? = null

    /** The price the client saw for the chosen tariff. */
    var price: Double? = null

    /** The client's bonuses the order takes: null until the client chose, zero for none. */
    var bonuses: java.math.BigDecimal? = null

    /**
     * The departure, when set, comes first, then the destinations in order. No departure and two
     * stops give two points.
     */
    val points: List<GeoPoint> get() = listOfNotNull(departure?.location?.point) + destinations.map { it.location.point }

    /**
     * Resets everything but paymentMethod, so the chosen payment stays for the next order.
     */
    fun clear() {
        departure = null
        destinations.clear()
        tariffId = null
        comment = ""
        optionIds = emptySet()
        time = null
        price = null
        bonuses = null
    }
}

/** What the server says to a new order: its id, or why it was refused. */
sealed class OrderAnswer {
    data class Created(val orderId: Long) : OrderAnswer()
    /**
     * These refusals carry no data; only Created has an id.
     */
    object Debt : OrderAnswer()
    object NotEnoughMoney : OrderAnswer()
    object PriceChanged : OrderAnswer()
}
