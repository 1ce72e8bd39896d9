package api

import model.Profile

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
}

/** A refusal that the server explains in its own words. */
class TaxiApiException(message: String) : Exception(message)
