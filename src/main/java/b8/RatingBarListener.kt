/*
 * Passes only star changes made by the user to the presenter, truncated by toInt; for example, 3.5
 * becomes 3. Changes set in code are ignored.
 */
package b8

import android.widget.RatingBar
import com.gartebex.ui.main.rating.RatingFragment

class RatingBarListener(private val fragment: RatingFragment) : RatingBar.OnRatingBarChangeListener {
    override fun onRatingChanged(ratingBar: RatingBar, rating: Float, fromUser: Boolean) {
        if (fromUser) fragment.presenter.onRatingChanged(rating.toInt())
    }
}
