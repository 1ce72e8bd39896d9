package bonus.payment

import android.view.View
import com.google.android.material.bottomsheet.BottomSheetBehavior
import utils.ViewUtils

/** The keyboard closes with the sheet when it is swiped away. */
class BottomSheetStateCallback : BottomSheetBehavior.BottomSheetCallback() {
    override fun onStateChanged(bottomSheet: View, newState: Int) {
        // Only the hidden state closes the keyboard. Dragging or collapsing the sheet keeps it
        // open.
        if (newState == BottomSheetBehavior.STATE_HIDDEN) ViewUtils.hideKeyboard(bottomSheet)
    }

    override fun onSlide(bottomSheet: View, slideOffset: Float) = Unit
}
