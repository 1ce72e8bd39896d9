package com.gartebex.ui.main.orderCompletion

import api.TaxiApi
import by.bertel.kareta.client.R
import com.gartebex.ui.common.base.BasePresenter
import com.gartebex.ui.navigation.RatingScreen
import com.gartebex.ui.navigation.Screens
import completion.OrderCompletionView
import di.App
import di.Settings
import moxy.InjectViewState
import ru.terrakok.cicerone.Router
import utils.splitPrice
import java.io.IOException

/** A finished order: its route and receipt, the sum left to pay after bonuses, and the driver's rating. */
@InjectViewState
class OrderCompletionPresenter(
    private val router: Router = App.router,
    private val api: TaxiApi = App.api,
    private val settings: Settings = App.settings
) : BasePresenter<OrderCompletionView>() {

    /**
     * All three stay at their defaults until loadOrder and setRating set them.
     */
    private var orderId = 0L
    private var navigationType = REGULAR_NAVIGATION
    private var rating = 0

    fun loadOrder(idRoute: Long, navigationType: String) {
        orderId = idRoute
        this.navigationType = navigationType
        try {
            val info = api.order(settings.token.orEmpty(), orderId)
            viewState.showOrderInfo(info)
            // With a total of 10.00 and bonuses of 3.00 the sum to pay is 7.00; bonuses of 15.00
            // give 0, and null bonuses give 10.00.
            val (whole, fraction) = splitPrice(toPay(info.payment.total, info.bonuses))
            viewState.showIntPartOfPrice(whole)
            viewState.showFractionalPartOfPrice(fraction)
            viewState.showCurrencySign(App.instance.getString(R.string.currency_sign))
        } catch (e: IOException) {
            // On a network error the screen is left.
            router.exit()
        }
    }

    fun setRating(rating: Int) {
        this.rating = rating
        viewState.showRating(rating)
    }

    fun saveRating() {
        try {
            // The rating sent is 0 unless setRating came first.
            api.rateOrder(settings.token.orEmpty(), orderId, rating)
        } catch (e: IOException) {
            // A failed rating is dropped without a word.
            return
        }
    }

    /** Goes on to say more about the ride than the stars. */
    fun onSendClick() = router.navigateTo(RatingScreen(orderId, navigationType))

    fun onBackClick() {
        // A regular arrival starts over from the default screen; any other arrival goes back.
        if (navigationType == REGULAR_NAVIGATION) router.newRootScreen(Screens.defaultScreen()) else router.exit()
    }

    companion object {
        const val REGULAR_NAVIGATION = "regularNavigation"

        /** What is left to pay once bonuses paid their part, which is at most the whole sum. */
        fun toPay(total: java.math.BigDecimal, bonuses: java.math.BigDecimal?) =
            total - (bonuses ?: java.math.BigDecimal.ZERO).min(total)
    }
}
