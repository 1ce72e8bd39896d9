/*
 * Expands a BottomSheetDialog fully as soon as it shows. The dialog passed in must be a
 * BottomSheetDialog, or the cast throws ClassCastException.
 */
package addresses

import android.content.DialogInterface
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog

/** A bottom sheet opens whole, not half way. */
class BottomSheetShowListener : DialogInterface.OnShowListener {
    override fun onShow(dialog: DialogInterface) {
        (dialog as BottomSheetDialog).behavior.state = BottomSheetBehavior.STATE_EXPANDED
    }
}
