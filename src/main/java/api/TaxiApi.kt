package api

import model.Address
import model.DriverLocation
import model.GeoPoint
import model.MyAddress
import model.OrderAnswer
import model.OrderDraft
import model.OrderOption
import model.OrderInfo
import model.OrderInfoFinished
import model.RatingQuestion
import model.ShortOrderInfo
import model.PromoAnswer
import model.Profile
import model.RouteInfo
import model.TariffEstimate
import payment.PaymentType
import java.math.BigDecimal

/** The calls the app makes to the taxi service's server. Each throws IOException when the server can't be reached. */
interface TaxiApi {
    /**
     * This is needed first: requestCode takes a reCAPTCHA token made with this key.
     */
    fun recaptchaSiteKey(): String

    /** Sends a sign-in code to the phone; returns the seconds before another can be asked for. */
    fun requestCode(phone: String, recaptchaToken: String): Int

    /**
     * A repeat of requestCode that takes no reCAPTCHA token.
     */
    fun resendCode(phone: String, byCall: Boolean): Int

    /** Returns the session token, or null for a wrong code. */
    fun confirmCode(phone: String, code: String): String?

    fun profile(token: String): Profile

    fun updatePhoto(token: String, photoUri: String)

    fun updateName(token: String, name: String)

    fun updateEmail(token: String, email: String)

    fun hasActiveOrders(token: String): Boolean

    fun deleteProfile(token: String)

    /** Returns false for an unknown code. */
    fun registerReferralCode(token: String, code: String): Boolean

    /**
     * phone may be null, and this call takes no token.
     */
    fun callDispatcher(phone: String?)

    /** The address at a point; its title is empty where there is no street or place there. */
    fun addressAt(point: GeoPoint): Address

    /** Addresses whose name holds the text, the nearest to the point first. */
    fun searchAddresses(query: String, near: GeoPoint?): List<Address>

    /** The addresses of the user's past orders, the latest first; none for a guest. */
    fun addressHistory(token: String?): List<Address>

    /**
     * A null token is allowed here, as in addressHistory.
     */
    fun favoriteAddresses(token: String?): List<MyAddress>

    /** Free cars near the point. */
    fun nearbyDrivers(point: GeoPoint): List<DriverLocation>

    fun isServiceAvailable(point: GeoPoint): Boolean

    /** The road through the points, in their order. */
    fun route(points: List<GeoPoint>): RouteInfo

    /** The tariffs served at the point, each priced for the route when there is one. */
    fun estimates(point: GeoPoint, route: RouteInfo?): List<TariffEstimate>

    /**
     * The token is not nullable, so unlike the history and payment lookups, a guest cannot order.
     */
    fun createOrder(token: String, order: OrderDraft): OrderAnswer

    /** The options a tariff offers, none selected. */
    fun options(tariffId: Long): List<OrderOption>

    fun addMyAddress(token: String, name: String, address: Address)

    /**
     * The saved address is found by the id it carries.
     */
    fun updateMyAddress(token: String, myAddress: MyAddress)

    fun deleteMyAddress(token: String, id: Long)

    /** The departure of one of the user's orders, and a change of its details. */
    fun orderAddress(token: String, orderId: Long): Address

    fun updateOrderAddress(token: String, orderId: Long, details: Address.Details)

    /** The ways the user can pay, the default first; a guest pays cash. */
    fun paymentMethods(token: String?): List<PaymentType.PaymentMethodType>

    fun setDefaultPaymentMethod(token: String, id: String)

    fun deletePaymentMethod(token: String, id: String)

    fun applyPromoCode(token: String, code: String): PromoAnswer

    /**
     * Changes how one order is paid, not the default set by setDefaultPaymentMethod.
     */
    fun updateOrderPayment(token: String, orderId: Long, paymentMethodId: String)

    /** The user's orders not yet completed or cancelled, the latest first. */
    fun currentOrders(token: String): List<ShortOrderInfo>

    /** One of the user's orders as it stands. */
    fun order(token: String, orderId: Long): OrderInfo

    /** Cancels the order; refused once a car is on the way and waiting. */
    fun cancelOrder(token: String, orderId: Long)

    /** The price the client offers above the route's, or null for the route's price. */
    fun setFixedPrice(token: String, orderId: Long, price: BigDecimal?)

    /** The options of the order's tariff, those the order has selected. */
    fun orderOptions(token: String, orderId: Long): List<OrderOption>

    /**
     * A Set, so each option id is sent at most once.
     */
    fun updateOrderOptions(token: String, orderId: Long, optionIds: Set<Long>)

    fun updateOrderComment(token: String, orderId: Long, comment: String)

    /** The order's stops after its departure; the price follows the new route. */
    fun updateOrderDestinations(token: String, orderId: Long, destinations: List<Address>)

    /** The client's stars for the driver of a completed order, with the answers chosen and a comment. */
    fun rateOrder(token: String, orderId: Long, rating: Int, suggestionIds: List<Long> = emptyList(), comment: String = "")

    /** What the service asks about a ride rated so. */
    fun ratingQuestion(rating: Int): RatingQuestion

    /** The user's completed and cancelled orders, the latest first, page by page (from 0). */
    fun orderHistory(token: String, page: Int): List<ShortOrderInfo>

    /** A finished order with how it was paid. */
    fun finishedOrder(token: String, orderId: Long): OrderInfoFinished

    /** Takes a finished order out of the history. */
    fun deleteOrder(token: String, orderId: Long)

    /** Tells the driver waiting for the order that the client is coming out. */
    fun reportComingOut(token: String, orderId: Long)

    /** The personal account's balance, and what the client owes on it and on the cards. */
    fun balance(token: String): Double

    /**
     * These amounts are Double, while prices and bonuses elsewhere are BigDecimal. Convert before
     * comparing them.
     */
    fun debt(token: String): Double

    /** The bank's page to bind a new card, and whether the bank bound it once the page returned. */
    fun cardAdditionRef(token: String): model.CardAdditionRef

    fun cardAdditionResult(token: String, refId: String): Boolean

    /** Tops the personal account up from a card, which pays the debts first; false when the bank refuses. */
    fun topUp(token: String, cardId: String, sum: Double): Boolean
    /** The user's part in the bonus program. */
    fun bonuses(token: String): model.Bonuses

    /** The months of the user's bonus history, "yyyy-MM", from its first to the current one. */
    fun bonusMonths(token: String): List<String>

    /** Each day of the month "yyyy-MM", with the bonuses earned and spent on it. */
    fun bonusDayStats(token: String, month: String): List<model.DayStat>

    /** A page (from 0) of the month's bonus transactions, the latest first; none past the last page. */
    fun bonusTransactions(token: String, month: String, page: Int): List<model.Transaction>
}

/** The orders a page of the history holds. */
const val HISTORY_PAGE_SIZE = 10

/** A refusal that the server explains in its own words. */
class TaxiApiException(message: String) : Exception(message)
