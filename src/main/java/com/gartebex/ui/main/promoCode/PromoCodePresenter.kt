/*
 * Sends a typed promo code to the server and turns the answer into what the view shows: an
 * invalid-code error, a message, or one of two bonus dialogs. Errors in applying the code stay on
 * this screen as a message. A network failure shows the network error text, and a server error
 * shows that error's own message. The dialog's buttons either start over at the default screen or
 * open the bonus program.
 */
package com.gartebex.ui.main.promoCode

import a8.PromoCodeView
import api.TaxiApi
import api.TaxiApiException
import by.bertel.kareta.client.R
import com.gartebex.ui.common.base.BasePresenter
import com.gartebex.ui.navigation.PromoCodeScreen
import com.gartebex.ui.navigation.Screens
import di.App
import di.Settings
import model.PromoAnswer
import moxy.InjectViewState
import ru.terrakok.cicerone.Router
import java.io.IOException

@InjectViewState
class PromoCodePresenter(
    private val router: Router = App.router,
    private val api: TaxiApi = App.api,
    private val settings: Settings = App.settings
) : BasePresenter<PromoCodeView>() {

    fun applyPromoCode(code: String) {
        viewState.hideKeyboard()
        val answer = try {
            api.applyPromoCode(settings.token.orEmpty(), code)
        } catch (e: IOException) {
            // Returning here means no answer is handled.
            return viewState.showMessage(App.instance.getString(R.string.error_network))
        } catch (e: TaxiApiException) {
            return viewState.showMessage(e.message.orEmpty())
        }
        // Invalid is one object and is compared as such. The other answers are matched by type and
        // carry their text or bonus value.
        when (answer) {
            PromoAnswer.Invalid -> viewState.showInvalidCodeError()
            is PromoAnswer.Message -> viewState.showMessage(answer.text)
            is PromoAnswer.Bonus -> viewState.showBonusDialog(answer.value)
            is PromoAnswer.RegistrationBonus -> viewState.showRegistrationBonusDialog(answer.value)
        }
    }

    /** "To order": the order over the map, as a new start. */
    fun onPositiveButtonClicked() = router.newRootScreen(Screens.defaultScreen())

    /** "To bonuses" or "Join the program": the bonus program, as the sliding menu opens it. */
    fun onNegativeButtonClicked() {
        // A failed call puts the fail screen in place of this one. Otherwise a null type opens the
        // registration, and BASIC or VIP opens that program's screen.
        Screens.orFail(router, PromoCodeScreen().screenKey) { api.bonuses(settings.token.orEmpty()) }?.let { router.navigateTo(Screens.bonuses(it.type)) }
    }
}
