package z6

import android.view.View
import base.BaseFragment
import utils.hideKeyboard

/** A screen's toolbar button; the number tells which: 2 is back, once the keyboard of the screen's view closed. */
class BackButtonListener(private val id: Int, private val fragment: BaseFragment, private val view: View) : View.OnClickListener {
    override fun onClick(v: View) {
        // Other ids do nothing; the keyboard is closed before the screen is left.
        when (id) {
            2 -> {
                view.hideKeyboard()
                fragment.navigateBack()
            }
        }
    }
}
