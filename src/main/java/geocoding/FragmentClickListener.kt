package geocoding

import android.view.View
import androidx.fragment.app.Fragment
import com.gartebex.ui.main.geocodingScreen.GeocodingFragment

/** A click on the address search screen; the number tells which control: 0 is the toolbar's back. */
class FragmentClickListener(private val fragment: Fragment, private val id: Int) : View.OnClickListener {
    override fun onClick(v: View) {
        when (id) {
            // Other ids do nothing. The cast fails unless the fragment is a GeocodingFragment.
            0 -> (fragment as GeocodingFragment).presenter.onBackPressed()
        }
    }
}
