// Stand-in for the taxi service's server (it dispatches drivers, so it is not rebuilt here): keeps its data in
// memory and answers the app's calls from what it was given. A test drives it through its own calls below.
package server

import api.TaxiApi
import api.TaxiApiException
import model.Profile
import java.io.IOException
import java.util.UUID
import kotlin.random.Random

class TaxiServerStandIn : TaxiApi {

    private class Account(val phone: String) {
        var name: String? = null
        var photoUri: String? = null
        var activeOrders = 0
        var referralCode: String? = null
    }

    private val siteKey = "site-key-" + UUID.randomUUID()
    private val codes = mutableMapOf<String, String>()
    private val wrongAttempts = mutableMapOf<String, Int>()
    private val sessions = mutableMapOf<String, Account>()
    private val accounts = mutableMapOf<String, Account>()
    private val referralCodes = mutableSetOf<String>()

    /** While false every call fails as with no network. */
    var isReachable = true

    val dispatcherCalls = mutableListOf<String?>()

    // region the server's own side, for the start and for tests

    /** The last code sent to the phone, as its owner would read it in the SMS. */
    fun lastCode(phone: String): String? = codes[phone]

    fun addReferralCode(code: String) {
        referralCodes += code
    }

    fun setActiveOrders(phone: String, count: Int) {
        account(phone).activeOrders = count
    }

    fun setName(phone: String, name: String?) {
        account(phone).name = name
    }

    fun referralCodeOf(phone: String): String? = accounts[phone]?.referralCode

    // endregion

    private fun account(phone: String) = accounts.getOrPut(phone) { Account(phone) }

    private fun reach() {
        if (!isReachable) throw IOException("The server can't be reached")
    }

    private fun session(token: String): Account {
        reach()
        return sessions[token] ?: throw TaxiApiException("Not signed in")
    }

    override fun recaptchaSiteKey(): String {
        reach()
        return siteKey
    }

    override fun requestCode(phone: String, recaptchaToken: String): Int {
        reach()
        if (recaptchaToken != RECAPTCHA_TOKEN_PREFIX + siteKey) throw TaxiApiException("reCAPTCHA failed")
        return sendCode(phone)
    }

    override fun resendCode(phone: String, byCall: Boolean): Int {
        reach()
        return sendCode(phone)
    }

    private fun sendCode(phone: String): Int {
        codes[phone] = Random.nextInt(10_000).toString().padStart(4, '0')
        wrongAttempts[phone] = 0
        return RESEND_DELAY_SECONDS
    }

    override fun confirmCode(phone: String, code: String): String? {
        reach()
        val expected = codes[phone] ?: throw TaxiApiException("No code was sent to $phone")
        if (code != expected) {
            val attempts = (wrongAttempts[phone] ?: 0) + 1
            wrongAttempts[phone] = attempts
            if (attempts >= MAX_ATTEMPTS) {
                codes.remove(phone)
                throw TaxiApiException("Too many wrong codes, ask for a new one")
            }
            return null
        }
        codes.remove(phone)
        val token = UUID.randomUUID().toString()
        sessions[token] = account(phone)
        return token
    }

    override fun profile(token: String): Profile = session(token).let { Profile(it.name, it.phone, it.photoUri) }

    override fun updatePhoto(token: String, photoUri: String) {
        session(token).photoUri = photoUri
    }

    override fun hasActiveOrders(token: String) = session(token).activeOrders > 0

    override fun deleteProfile(token: String) {
        val account = session(token)
        if (account.activeOrders > 0) throw TaxiApiException("The profile has active orders")
        accounts.remove(account.phone)
        sessions.values.removeAll { it === account }
    }

    override fun registerReferralCode(token: String, code: String): Boolean {
        val account = session(token)
        if (code !in referralCodes) return false
        account.referralCode = code
        return true
    }

    override fun callDispatcher(phone: String?) {
        reach()
        dispatcherCalls += phone
    }

    companion object {
        const val RESEND_DELAY_SECONDS = 30
        const val MAX_ATTEMPTS = 3

        /** The phone's reCAPTCHA answers a site key with this prefix before it. */
        const val RECAPTCHA_TOKEN_PREFIX = "recaptcha-"
    }
}
