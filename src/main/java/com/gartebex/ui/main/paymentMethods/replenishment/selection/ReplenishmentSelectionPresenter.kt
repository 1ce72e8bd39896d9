package com.gartebex.ui.main.paymentMethods.replenishment.selection

import api.TaxiApi
import by.bertel.kareta.client.R
import com.gartebex.ui.common.base.BasePresenter
import com.gartebex.ui.navigation.AdditionCardScreen
import com.gartebex.ui.navigation.ReplenishmentScreen
import di.App
import di.Settings
import moxy.InjectViewState
import payment.PaymentType
import ru.terrakok.cicerone.Router
import v7.ReplenishmentSelectionView
import java.io.IOException

/** The card that pays the debt through the personal account, the account's balance, and the news once the debt is paid. */
@InjectViewState
class ReplenishmentSelectionPresenter(
    private val router: Router = App.router,
    private val api: TaxiApi = App.api,
    private val settings: Settings = App.settings
) : BasePresenter<ReplenishmentSelectionView>() {

    /** The card chosen; at first the one in debt, if any. */
    var paymentMethod: PaymentType.CardPayment? = null

    private var cards = emptyList<PaymentType.CardPayment>()
    /**
     * Whether the last load found a debt; false before the first load.
     */
    private var inDebt = false
    private val token get() = settings.token.orEmpty()

    /** Each time the screen shows, back from a new card or a top-up too, it loads again. */
    override fun attachView(view: ReplenishmentSelectionView) {
        super.attachView(view)
        try {
            cards = api.paymentMethods(token).filterIsInstance<PaymentType.CardPayment>()
            viewState.showPaymentMethods(cards)
            viewState.showBalance(api.balance(token).toFloat())
            val debt = api.debt(token) > 0
            // Success shows only when a debt seen before is gone now, not when there was none to
            // start with.
            if (inDebt && !debt) viewState.showSuccessDialog()
            inDebt = debt
            showSelection()
        } catch (e: IOException) {
            viewState.showMessage(R.string.error_network)
        }
    }

    fun selectPaymentMethod(method: PaymentType.PaymentMethodType) {
        // Only cards are listed, so the method must be a card, else the cast throws.
        paymentMethod = method as PaymentType.CardPayment
        showSelection()
    }

    private fun showSelection() {
        // Matched by id, not by object; -1 when the chosen card is not in the list, which hides
        // the pay button.
        val position = cards.indexOfFirst { it.id == paymentMethod?.id }
        viewState.updateSelection(position)
        if (position < 0) viewState.hideGoToPayButton() else viewState.showGoToPayButton()
    }

    fun onNewCardClick() = try {
        router.navigateTo(AdditionCardScreen(api.cardAdditionRef(token)))
    } catch (e: IOException) {
        viewState.showMessage(R.string.error_network)
    }

    fun onGoToPayClick() {
        router.navigateTo(ReplenishmentScreen(paymentMethod ?: return))
    }

    fun onSuccessDialogConfirmed() = router.exit()
}
