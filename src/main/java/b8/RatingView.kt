package b8

import model.Suggestion
import moxy.MvpView

interface RatingView : MvpView {
    fun setRating2(rating: Int)
    fun showSuggestions(question: String, suggestions: List<Suggestion>)
}
