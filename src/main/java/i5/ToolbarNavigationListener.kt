package i5

import android.view.View
import androidx.fragment.app.Fragment
import com.gartebex.ui.main.paymentMethods.additionCard.AdditionCardFragment
import utils.hideKeyboard

/** A screen's toolbar navigation; the number tells which screen: its view's keyboard closes, then the screen. */
class ToolbarNavigationListener(private val id: Int, private val fragment: Fragment, private val view: View) : View.OnClickListener {
    override fun onClick(v: View) {
        // The keyboard closes for every id. Only id 3 goes back, and for it the fragment must be
        // an AdditionCardFragment.
        view.hideKeyboard()
        when (id) {
            3 -> (fragment as AdditionCardFragment).presenter.goBack()
        }
    }
}
