package k6

import android.view.View
import androidx.fragment.app.Fragment
import base.BaseFragment
import com.gartebex.ui.main.orderCreation.destinationAddresses.DestinationAddressesFragment

/** A click on a screen's toolbar; the number tells which screen it belongs to. */
class BackClickListener(private val fragment: Fragment, private val id: Int) : View.OnClickListener {
    override fun onClick(v: View) {
        when (id) {
            // Ids 0, 1 and 2 go back through BaseFragment, id 6 through the stops presenter. Other
            // ids do nothing.
            0, 1, 2 -> (fragment as BaseFragment).navigateBack()
            6 -> (fragment as DestinationAddressesFragment).presenter.goBack()
        }
    }
}
