package registration

import android.view.View
import androidx.fragment.app.Fragment
import com.gartebex.ui.main.confirmRegistration.ConfirmRegistrationFragment

/** The toolbar's navigation click; the number tells which screen it belongs to. */
class ToolbarNavigationAction(private val fragment: Fragment, private val id: Int) : View.OnClickListener {
    override fun onClick(v: View) {
        // Only id 1 acts, and other ids do nothing. A fragment of another class throws on the
        // cast.
        when (id) {
            1 -> (fragment as ConfirmRegistrationFragment).presenter.goBack()
        }
    }
}
