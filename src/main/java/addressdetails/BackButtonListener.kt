package addressdetails

import android.view.View
import com.gartebex.ui.main.myAddresses.details.MyAddressDetailsFragment
import utils.hideSoftKeyboard

/** The saved address's toolbar: back hides the keyboard of the view first (0). */
class BackButtonListener(private val view: View, private val fragment: MyAddressDetailsFragment, private val id: Int) :
    View.OnClickListener {
    override fun onClick(v: View) {
        when (id) {
            0 -> {
                // The keyboard is hidden before the presenter handles back. Any id other than 0
                // does nothing.
                view.hideSoftKeyboard()
                fragment.presenter.onBackPressed()
            }
        }
    }
}
