package model

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize
import payment.PaymentType
import java.math.BigDecimal

/** One of the user's orders as the list of current orders shows it; date is the booked time in epoch milliseconds. */
@Parcelize
data class ShortOrderInfo(
    val id: Long,
    val stateId: Int?,
    val date: Long?,
    val car: Car?,
    val addresses: List<StopAddress>
) : Parcelable {
    @Parcelize
    data class Car(val carInfo: CarInfo?) : Parcelable

    @Parcelize
    data class StopAddress(val address: String) : Parcelable
}

/**
 * The car of an order. Brand and location may be absent, and location defaults to null.
 */
@Parcelize
data class CarInfo(
    val regNumber: String,
    val brand: String?,
    val manufacturer: String,
    val model: String,
    val color: String,
    val location: GeoPoint? = null
) : Parcelable

/** The car that waits for the client of an order. */
@Parcelize
data class CarInfoWithOrderId(
    val orderId: Long,
    val carColor: String?,
    val carBrand: String?,
    val registrationNumber: String?
) : Parcelable

/** An order's comment, to change it. */
@Parcelize
data class EditCommentData(val orderId: Long, val comment: String) : Parcelable

/** An order whose options are to be changed. */
@Parcelize
data class EditOptionsData(val orderId: Long) : Parcelable

/** An order as its screens show it: state, car, payment, price, options and route. */
@Parcelize
data class OrderInfo(
    val id: Long,
    val stateId: Int,
    val time: Long?,
    val car: CarInfo?,
    val driverPhone: String?,
    val dispatcherPhone: String,
    val paymentName: String,
    val isCashPayment: Boolean,
    val comment: String,
    val cost: OrderCost,
    val bonuses: BigDecimal?,
    val orderCheck: OrderCheck,
    val payment: Payment,
    val addressesList: List<Address>,
    val rating: Int? = null
) : Parcelable {
    /**
     * Another name for addressesList; both return the same list.
     */
    val addresses: List<Address> get() = addressesList

    /**
     * The charged options. orderOpts may be null as well as empty, so readers must handle both.
     */
    @Parcelize
    data class OrderCheck(val orderOpts: List<Opt>?) : Parcelable

    /**
     * One charged option: its price and the text shown for it.
     */
    @Parcelize
    data class Opt(val price: BigDecimal, val text: String) : Parcelable

    /** The receipt: what the ride and each option cost, and the sum. */
    @Parcelize
    data class Payment(val items: List<Item>?, val total: BigDecimal) : Parcelable

    /**
     * One line of the receipt: its price and what it was for.
     */
    @Parcelize
    data class Item(val price: BigDecimal, val name: String) : Parcelable
}

/** The price the route costs, and the higher one the client fixed to find a car sooner. */
@Parcelize
data class OrderCost(val cost: BigDecimal, val fixedCost: BigDecimal?) : Parcelable

@Parcelize
data class CheckItem(val price: BigDecimal, val name: String) : Parcelable {
    /**
     * The same price under another name; both always agree.
     */
    val value: BigDecimal get() = price
}

/** A completed or cancelled order as its history shows it, with how it was paid. */
data class OrderInfoFinished(val order: OrderInfo, val paymentType: PaymentType.PaymentMethodType) {
    /**
     * What the order came to: the receipt's total, not the route's cost.
     */
    val orderSum: BigDecimal get() = order.payment.total
    /**
     * No bonuses count as zero, so sums need no null check.
     */
    val usedBonuses: BigDecimal get() = order.bonuses ?: BigDecimal.ZERO
}
