package com.gartebex.ui.main.paymentMethods.selection

import api.TaxiApi
import com.gartebex.ui.common.base.BasePresenter
import com.gartebex.ui.navigation.AdditionCardScreen
import com.gartebex.ui.navigation.ReplenishmentSelectionScreen
import di.App
import di.Settings
import model.OrderDraft
import moxy.InjectViewState
import payment.PaymentType
import paymentselection.PaymentSelectionView
import ru.terrakok.cicerone.Router
import java.io.IOException

/**
 * Payment methods to choose from, for the order being drafted or, given an order id, for one
 * already sent.
 */
@InjectViewState
class PaymentSelectionPresenter(
    private val router: Router = App.router,
    private val api: TaxiApi = App.api,
    private val settings: Settings = App.settings,
    private val draft: OrderDraft = App.orderDraft
) : BasePresenter<PaymentSelectionView>() {

    private var orderId: Long? = null

    private val token get() = settings.token.orEmpty()

    override fun onFirstViewAttach() {
        // Only a signed-in user can add a card.
        if (settings.isSignedIn) viewState.showAddButton()
    }

    /** Each time the list shows, back from a new card or a paid debt too, it loads again. */
    override fun attachView(view: PaymentSelectionView) {
        super.attachView(view)
        loadPaymentMethods()
    }

    /** 0, what a missing "orderId" reads as, is the new order. */
    fun loadOrder(orderId: Long) {
        this.orderId = orderId.takeIf { it != 0L }
    }

    fun loadPaymentMethods() {
        try {
            viewState.showPaymentMethods(api.paymentMethods(settings.token))
        } catch (e: IOException) {
            viewState.showNetworkError()
        }
        // Runs after success and failure alike, so the refresh spinner always stops.
        viewState.hideRefreshing()
    }

    /** A card with a debt offers its debt sheet, another card its options; cash and the account are used at once. */
    fun selectPaymentMethod(paymentMethod: PaymentType.PaymentMethodType) = when {
        // The debt is checked before the type, so a card in debt never gets its usual options.
        paymentMethod.debt > 0 -> viewState.showDebtPaymentOptions(paymentMethod)
        paymentMethod is PaymentType.CardPayment -> viewState.showPaymentMethodOptions(paymentMethod)
        else -> use(paymentMethod)
    }

    /** "Use for pay": the card becomes the default and pays for this order. */
    fun changeDefaultPayment(paymentMethod: PaymentType.PaymentMethodType) {
        if (call { api.setDefaultPaymentMethod(token, paymentMethod.id) }) use(paymentMethod)
    }

    fun deletePaymentMethod(paymentMethod: PaymentType.PaymentMethodType) {
        if (!call { api.deletePaymentMethod(token, paymentMethod.id) }) return
        // A deleted card is taken off the draft too, so the draft doesn't keep pointing at it.
        if (draft.paymentMethod?.id == paymentMethod.id) draft.paymentMethod = null
        loadPaymentMethods()
    }

    /** The card's debt is paid through the personal account. */
    fun topUpAccountDebt(paymentMethod: PaymentType.PaymentMethodType) =
        router.navigateTo(ReplenishmentSelectionScreen(paymentMethod as? PaymentType.CardPayment))

    /** The bank's page binds a new card. */
    fun onAddPaymentClick() {
        // The card reference is fetched before navigating; a network failure stays on this list.
        call { router.navigateTo(AdditionCardScreen(api.cardAdditionRef(token))) }
    }

    fun onBackPressed() = router.exit()

    private fun use(paymentMethod: PaymentType.PaymentMethodType) {
        val orderId = orderId
        // A new order just keeps the choice in the draft; an order already sent is changed on the
        // server, and the screen closes only if that worked.
        if (orderId == null) draft.paymentMethod = paymentMethod
        else if (!call { api.updateOrderPayment(token, orderId, paymentMethod.id) }) return
        router.exit()
    }

    /** False when the server can't be reached; the view then says so. */
    private fun call(request: () -> Unit) = try {
        // Only IOException is caught; any other exception reaches the caller.
        request()
        true
    } catch (e: IOException) {
        viewState.showNetworkError()
        false
    }
}
