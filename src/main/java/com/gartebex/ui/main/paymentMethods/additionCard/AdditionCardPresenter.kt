package com.gartebex.ui.main.paymentMethods.additionCard

import api.TaxiApi
import by.bertel.kareta.client.R
import com.gartebex.ui.common.base.BasePresenter
import di.App
import di.Settings
import model.CardAdditionRef
import moxy.InjectViewState
import ru.terrakok.cicerone.Router
import t7.AdditionCardView
import java.io.IOException

/** The bank's page binds a new card; once it sends the WebView to its return address, the server tells the result. */
@InjectViewState
class AdditionCardPresenter(
    private val router: Router = App.router,
    private val api: TaxiApi = App.api,
    private val settings: Settings = App.settings
) : BasePresenter<AdditionCardView>() {

    var cardAdditionRef: CardAdditionRef? = null
        set(value) {
            field = value
            // Setting the reference starts the bank's page; null loads nothing.
            value?.let { viewState.loadRedirectUrl(it.redirectUrl) }
        }

    /** Each address the WebView goes to; the return address ends the page's work. */
    fun onPageStarted(url: String) {
        val ref = cardAdditionRef ?: return
        // A prefix match, so the return address with a path or query added still counts.
        if (!url.startsWith(ref.returnUrl)) return
        try {
            // Only a positive result closes the screen; a refusal leaves the page open with a
            // message.
            if (api.cardAdditionResult(settings.token.orEmpty(), ref.id)) router.exit()
            else viewState.showMessage(R.string.card_addition_refused)
        } catch (e: IOException) {
            viewState.showMessage(R.string.error_network)
        }
    }

    fun goBack() = router.exit()
}
