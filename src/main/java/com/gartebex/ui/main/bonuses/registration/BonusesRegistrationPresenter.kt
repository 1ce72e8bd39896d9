/*
 * Sends a referral code typed by the user and reports the outcome as a message. A blank code is
 * refused before any call is made. A false answer means the code is unknown. A true answer means
 * success, after which the screen closes.
 */
package com.gartebex.ui.main.bonuses.registration

import api.TaxiApi
import bonusregistration.BonusesRegistrationView
import by.bertel.kareta.client.R
import com.gartebex.ui.common.base.BasePresenter
import com.gartebex.ui.navigation.BonusesRegistrationScreen
import com.gartebex.ui.navigation.Screens
import di.App
import di.Settings
import moxy.InjectViewState
import ru.terrakok.cicerone.Router

@InjectViewState
class BonusesRegistrationPresenter(
    private val router: Router = App.router,
    private val api: TaxiApi = App.api,
    private val settings: Settings = App.settings
) : BasePresenter<BonusesRegistrationView>() {

    fun registerReferralCode(code: String) {
        viewState.hideKeyboard()
        when {
            code.isBlank() -> viewState.showMessage(R.string.bonuses_registration_empty_code)
            // A null from orFail ends the method with no message. The code is trimmed before
            // sending, so surrounding spaces don't count.
            !(Screens.orFail(router, BonusesRegistrationScreen().screenKey) { api.registerReferralCode(settings.token.orEmpty(), code.trim()) } ?: return) ->
                viewState.showMessage(R.string.bonuses_registration_unknown_code)
            else -> {
                viewState.showMessage(R.string.bonuses_registration_success)
                router.exit()
            }
        }
    }

    fun goBack() = router.exit()
}
