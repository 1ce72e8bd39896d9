package completion

import android.widget.RatingBar
import com.gartebex.ui.main.orderCompletion.OrderCompletionFragment

/** Only the user's own changes rate the driver, not the stars set back on the screen. */
class RatingChangeListener(private val fragment: OrderCompletionFragment) : RatingBar.OnRatingBarChangeListener {
    override fun onRatingChanged(ratingBar: RatingBar, rating: Float, fromUser: Boolean) {
        // fromUser is false when the stars are set from code, as by showRating, so showing a
        // rating never rates again.
        if (fromUser) OrderCompletionFragment.applyRating(fragment, rating)
    }
}
