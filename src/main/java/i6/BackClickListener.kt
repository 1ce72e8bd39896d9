package i6

import android.view.View
import androidx.fragment.app.Fragment
import base.BaseFragment
import com.gartebex.ui.main.agreement.AgreementFragment

/** The toolbar's back arrow; the number tells which screen it belongs to. */
class BackClickListener(private val fragment: Fragment, private val id: Int) : View.OnClickListener {
    override fun onClick(v: View) {
        // Id 0 goes back through the agreement presenter and id 2 through BaseFragment. Other ids
        // do nothing.
        when (id) {
            0 -> (fragment as AgreementFragment).presenter.goBack()
            2 -> (fragment as BaseFragment).navigateBack()
        }
    }
}
