/*
 * Sends a toolbar click by the number it was built with: 2 and 3 go back, 11 asks the completion
 * presenter, and other numbers do nothing.
 */
package navigation

import android.view.View
import androidx.fragment.app.Fragment
import base.BaseFragment
import com.gartebex.ui.main.orderCompletion.OrderCompletionFragment

class ToolbarNavigationAction(private val fragment: Fragment, private val id: Int) : View.OnClickListener {
    override fun onClick(v: View) {
        when (id) {
            // The fragment must be a BaseFragment for these numbers, or the cast throws.
            2, 3 -> (fragment as BaseFragment).navigateBack()
            11 -> (fragment as OrderCompletionFragment).presenter.onBackClick()
        }
    }
}
