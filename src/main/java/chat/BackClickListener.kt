package chat

import android.view.View
import androidx.fragment.app.Fragment
import com.gartebex.ui.main.chat.ChatFragment

/** The toolbar's back arrow; the number tells which screen it belongs to. */
class BackClickListener(private val fragment: Fragment, private val id: Int) : View.OnClickListener {
    override fun onClick(v: View) {
        // Only 0 is handled, and its fragment must be a ChatFragment or the cast throws; other
        // numbers do nothing.
        when (id) {
            0 -> (fragment as ChatFragment).onBackPressed()
        }
    }
}
