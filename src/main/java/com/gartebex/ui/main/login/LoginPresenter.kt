/*
 * Drives phone sign-in by showing a country from a bundled list and checking the typed number
 * against that country's mask. It then fetches a reCAPTCHA site key for the view, and after the
 * view's token asks the server to send a code. Last, it opens the confirmation screen with the
 * phone, the screen to return to and the blocked time. The number is kept between onNextClicked
 * and onRecaptchaToken, so the token must come after a valid number.
 */
package com.gartebex.ui.main.login

import android.content.res.Resources
import android.os.Handler
import android.os.Looper
import api.TaxiApi
import auth.LoginView
import by.bertel.kareta.client.R
import com.gartebex.ui.common.base.BasePresenter
import com.gartebex.ui.navigation.AgreementScreen
import com.gartebex.ui.navigation.ConfirmRegistrationScreen
import com.gartebex.ui.navigation.ConfirmRegistrationScreenData
import com.gartebex.ui.navigation.Screens
import com.google.gson.Gson
import di.App
import model.CountryInfo
import moxy.InjectViewState
import phone.PhoneNumberWatcher
import ru.terrakok.cicerone.Router
import java.util.concurrent.Executor

@InjectViewState
class LoginPresenter(
    private val router: Router = App.router,
    private val api: TaxiApi = App.api,
    resources: Resources = App.instance.resources
) : BasePresenter<LoginView>() {

    /** Runs the answers of the reCAPTCHA check on the main thread. */
    val executor: Executor = Executor { Handler(Looper.getMainLooper()).post(it) }

    /**
     * Parsed once per presenter from the raw countries resource with Gson; its first entry is the
     * default region.
     */
    private val countries: List<CountryInfo> = resources.openRawResource(R.raw.countries).reader()
        .use { Gson().fromJson(it, Array<CountryInfo>::class.java).toList() }

    private var region: CountryInfo = countries.first()
    private var backToScreenKey: String? = null
    private var phone: String = ""

    override fun onFirstViewAttach() {
        super.onFirstViewAttach()
        viewState.showCountry(region)
    }

    fun setBackToScreen(key: String) {
        backToScreenKey = key
    }

    fun setRegion(isoCode: String) {
        // first throws when no country has that ISO code.
        region = countries.first { it.isoCode == isoCode }
    }

    fun onCountryPickerClicked() = viewState.showCountryPicker(countries)

    fun onCountrySelected(country: CountryInfo) = viewState.showCountry(country)

    /** The number is "+code digits"; it is valid when the digits fill the country's mask. */
    fun onNextClicked(number: String) {
        // For "+44 20 7946 0000" only "2079460000" counts, ten digits, so the country code before
        // the first space is left out.
        val digits = number.substringAfter(' ').filter { it.isDigit() }
        if (digits.length != PhoneNumberWatcher.digitCount(region.phoneFormat)) {
            viewState.showInvalidNumberError()
            return
        }
        // Kept for onRecaptchaToken, which sends this exact text, spaces included.
        phone = number
        viewState.hideKeyboard()
        // orFail returns null after it opens the fail screen, and then the view gets no key.
        viewState.onSiteKeyReceived(Screens.orFail(router, AGREEMENT_KEY) { api.recaptchaSiteKey() } ?: return)
    }

    fun onRecaptchaToken(token: String) {
        // The server answers with a blocked time, which goes on to the confirmation screen.
        val blockedTime = Screens.orFail(router, AGREEMENT_KEY) { api.requestCode(phone, token) } ?: return
        router.navigateTo(ConfirmRegistrationScreen(ConfirmRegistrationScreenData(phone, backToScreenKey, blockedTime)))
    }

    fun onBackPressed() = router.exit()

    companion object {
        /** A failed sign-in call returns through the fail screen to the agreement, where the sign-in starts. */
        private val AGREEMENT_KEY = AgreementScreen().screenKey
    }
}
