package api

import model.Address
import model.DriverLocation
import model.GeoPoint
import model.MyAddress
import model.OrderAnswer
import model.OrderDraft
import model.OrderOption
import model.PromoAnswer
import model.Profile
import model.RouteInfo
import model.TariffEstimate
import payment.PaymentType

/** The calls the app makes to the taxi service's server. Each throws IOException when the server can't be reached. */
interface TaxiApi {
    fun recaptchaSiteKey(): String

    /** Sends a sign-in code to the phone; returns the seconds before another can be asked for. */
    fun requestCode(phone: String, recaptchaToken: String): Int

    fun resendCode(phone: String, byCall: Boolean): Int

    /** Returns the session token, or null for a wrong code. */
    fun confirmCode(phone: String, code: String): String?

    fun profile(token: String): Profile

    fun updatePhoto(token: String, photoUri: String)

    fun hasActiveOrders(token: String): Boolean

    fun deleteProfile(token: String)

    /** Returns false for an unknown code. */
    fun registerReferralCode(token: String, code: String): Boolean

    fun callDispatcher(phone: String?)

    /** The address at a point; its title is empty where there is no street or place there. */
    fun addressAt(point: GeoPoint): Address

    /** Addresses whose name holds the text, the nearest to the point first. */
    fun searchAddresses(query: String, near: GeoPoint?): List<Address>

    /** The addresses of the user's past orders, the latest first; none for a guest. */
    fun addressHistory(token: String?): List<Address>

    fun favoriteAddresses(token: String?): List<MyAddress>

    /** Free cars near the point. */
    fun nearbyDrivers(point: GeoPoint): List<DriverLocation>

    fun isServiceAvailable(point: GeoPoint): Boolean

    /** The road through the points, in their order. */
    fun route(points: List<GeoPoint>): RouteInfo

    /** The tariffs served at the point, each priced for the route when there is one. */
    fun estimates(point: GeoPoint, route: RouteInfo?): List<TariffEstimate>

    fun createOrder(token: String, order: OrderDraft): OrderAnswer

    /** The options a tariff offers, none selected. */
    fun options(tariffId: Long): List<OrderOption>

    fun addMyAddress(token: String, name: String, address: Address)

    /** The departure of one of the user's orders, and a change of its details. */
    fun orderAddress(token: String, orderId: Long): Address

    fun updateOrderAddress(token: String, orderId: Long, details: Address.Details)

    /** The ways the user can pay, the default first; a guest pays cash. */
    fun paymentMethods(token: String?): List<PaymentType.PaymentMethodType>

    fun setDefaultPaymentMethod(token: String, id: String)

    fun deletePaymentMethod(token: String, id: String)

    fun applyPromoCode(token: String, code: String): PromoAnswer

    fun updateOrderPayment(token: String, orderId: Long, paymentMethodId: String)
}

/** A refusal that the server explains in its own words. */
class TaxiApiException(message: String) : Exception(message)
