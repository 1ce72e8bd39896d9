package i5

import android.view.View
import androidx.fragment.app.Fragment
import com.gartebex.ui.main.addressDetails.AddressDetailsEditFragment
import utils.hideKeyboard

/** The toolbar's back arrow: the keyboard of the screen's view closes, then the screen. */
class BackNavigationListener(private val view: View, private val fragment: Fragment) : View.OnClickListener {
    override fun onClick(v: View) {
        // The keyboard closes first. The cast fails unless the fragment is an
        // AddressDetailsEditFragment.
        view.hideKeyboard()
        (fragment as AddressDetailsEditFragment).presenter.goBack()
    }
}
