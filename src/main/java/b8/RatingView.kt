/*
 * Commands for the rating screen. setRating and showSuggestions have no mark, while showMessage is
 * OneExecution and takes a string resource id.
 */
package b8

import androidx.annotation.StringRes
import model.Suggestion
import moxy.MvpView
import moxy.viewstate.strategy.alias.OneExecution

interface RatingView : MvpView {
    fun setRating(rating: Int)
    fun showSuggestions(question: String, suggestions: List<Suggestion>)

    @OneExecution
    fun showMessage(@StringRes messageStringId: Int)
}
