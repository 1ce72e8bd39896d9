/*
 * Collects a rating for a finished order and sends it. setOrderData has to come first, because it
 * stores the order id and the way back and loads any rating the order already has. Each change of
 * stars fetches the question for that rating, which replaces the suggestions and clears the
 * comment. Ready sends the stars, the ids of the chosen suggestions and the comment. A network
 * error or a server error only shows a message, and the screen stays open.
 */
package com.gartebex.ui.main.rating

import api.TaxiApi
import api.TaxiApiException
import b8.RatingView
import by.bertel.kareta.client.R
import com.gartebex.ui.common.base.BasePresenter
import com.gartebex.ui.navigation.Screens
import di.App
import di.Settings
import model.Suggestion
import moxy.InjectViewState
import ru.terrakok.cicerone.Router
import java.io.IOException

/** The driver's stars, the answers to the question they raise, and a comment, sent when ready. */
@InjectViewState
class RatingPresenter(
    private val router: Router = App.router,
    private val api: TaxiApi = App.api,
    private val settings: Settings = App.settings
) : BasePresenter<RatingView>() {

    /**
     * Stays 0 until setOrderData sets it.
     */
    private var orderId = 0L
    /**
     * Any other value makes ready go back one screen in place of starting over.
     */
    private var navigationType = "regularNavigation"
    /**
     * Stays at 5 unless the order already carries a rating.
     */
    private var rating = 5
    private var suggestions = listOf<Suggestion>()
    private var comment = ""

    fun setOrderData(orderId: Long, navigationType: String) {
        this.orderId = orderId
        this.navigationType = navigationType
        api.order(settings.token.orEmpty(), orderId).rating?.let { rating = it }
        viewState.setRating(rating)
        showQuestion()
    }

    fun onRatingChanged(rating: Int) {
        // Zero stars count as 1, so a rating of 0 sends 1 and asks the question for 1.
        this.rating = rating.coerceAtLeast(1)
        showQuestion()
    }

    private fun showQuestion() {
        val question = api.ratingQuestion(rating)
        suggestions = question.suggestions
        // A new question drops the comment typed for the previous one.
        comment = ""
        viewState.showSuggestions(question.question, suggestions)
    }

    fun onSuggestionClicked(suggestion: Suggestion) {
        // The choice is kept on the suggestion objects and read only when ready is pressed.
        suggestion.isSelected = !suggestion.isSelected
    }

    fun onCommentEntered(comment: String) {
        this.comment = comment
    }

    fun onReadyClicked() {
        try {
            // Comment-type suggestions are left out of the ids, because their text goes in as the
            // comment.
            api.rateOrder(settings.token.orEmpty(), orderId, rating, suggestions.filter { it.isSelected && !it.isComment }.map { it.id }, comment)
        } catch (e: IOException) {
            return viewState.showMessage(R.string.error_network)
        } catch (e: TaxiApiException) {
            return viewState.showMessage(R.string.order_locked)
        }
        // "regularNavigation" starts over at the default screen; any other type goes back one
        // screen.
        if (navigationType == "regularNavigation") router.newRootScreen(Screens.defaultScreen()) else router.exit()
    }

    fun onBackPressed() = router.exit()
}
