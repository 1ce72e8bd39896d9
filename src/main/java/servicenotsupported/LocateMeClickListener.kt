package servicenotsupported

import android.view.View
import androidx.fragment.app.Fragment
import com.gartebex.ui.common.serviceNotSupported.BaseServiceNotSupportedOverlayFragment

/** A click on the overlay; the number tells which control it is. */
class LocateMeClickListener(private val fragment: Fragment, private val id: Int) : View.OnClickListener {
    override fun onClick(v: View) {
        // Only id 0 acts. The fragment must be the overlay fragment, or the cast throws.
        when (id) {
            0 -> (fragment as BaseServiceNotSupportedOverlayFragment).presenter.onLocateMeClicked()
        }
    }
}
