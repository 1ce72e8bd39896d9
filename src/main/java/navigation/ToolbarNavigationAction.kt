package navigation

import android.view.View
import androidx.fragment.app.Fragment
import com.gartebex.ui.main.orderCompletion.OrderCompletionFragment

class ToolbarNavigationAction(private val fragment: Fragment, private val id: Int) : View.OnClickListener {
    override fun onClick(v: View) {
        when (id) {
            11 -> (fragment as OrderCompletionFragment).presenter.onBackClick()
        }
    }
}
