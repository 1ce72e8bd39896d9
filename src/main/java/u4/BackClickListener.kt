package u4

import android.view.View
import androidx.fragment.app.Fragment
import base.BaseFragment
import com.gartebex.ui.main.aboutApp.AboutAppFragment
import com.gartebex.ui.main.orderOptions.RangeOptionsFragment

/** A click on a screen's control; the number tells which screen and control it is. */
class BackClickListener(private val fragment: Fragment, private val id: Int) : View.OnClickListener {
    override fun onClick(v: View) {
        // Ids 2 and 9 both go back the plain way, and other ids do nothing. A fragment of the
        // wrong class throws on the cast.
        when (id) {
            1 -> (fragment as AboutAppFragment).presenter.goBack()
            2, 9 -> (fragment as BaseFragment).navigateBack()
            7 -> (fragment as RangeOptionsFragment).presenter.onBackPressed()
        }
    }
}
