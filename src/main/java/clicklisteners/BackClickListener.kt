package clicklisteners

import android.view.View
import androidx.fragment.app.Fragment
import com.gartebex.ui.main.bonuses.registration.BonusesRegistrationFragment

/** The toolbar's back arrow; the number tells which screen it belongs to. */
class BackClickListener(private val fragment: Fragment, private val id: Int) : View.OnClickListener {
    override fun onClick(v: View) {
        // Only 1 is handled, and its fragment must be a BonusesRegistrationFragment; other numbers
        // do nothing.
        when (id) {
            1 -> (fragment as BonusesRegistrationFragment).presenter.goBack()
        }
    }
}
