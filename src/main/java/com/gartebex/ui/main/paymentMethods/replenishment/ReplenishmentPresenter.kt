/*
 * Parses the typed sum and asks the server to top up the account from the given card. It leaves
 * the screen on success and shows a refusal otherwise.
 */
package com.gartebex.ui.main.paymentMethods.replenishment

import api.TaxiApi
import by.bertel.kareta.client.R
import com.gartebex.ui.common.base.BasePresenter
import di.App
import di.Settings
import moxy.InjectViewState
import payment.PaymentType
import ru.terrakok.cicerone.Router
import u7.ReplenishmentView
import java.io.IOException

/** Tops the personal account up from a card by the sum typed; the bank may refuse. */
@InjectViewState
class ReplenishmentPresenter(
    private val router: Router = App.router,
    private val api: TaxiApi = App.api,
    private val settings: Settings = App.settings
) : BasePresenter<ReplenishmentView>() {

    fun topUp(method: PaymentType.CardPayment?, sum: String) {
        // Text that doesn't parse, such as "12,5" or an empty field, makes the tap do nothing.
        val amount = sum.toDoubleOrNull() ?: return
        try {
            // With no card, this also returns without sending a request.
            if (api.topUp(settings.token.orEmpty(), method?.id ?: return, amount)) router.exit()
            else viewState.showMessage(R.string.replenishment_refused)
        } catch (e: IOException) {
            viewState.showMessage(R.string.error_network)
        }
    }
}
