package com.gartebex.ui.main.confirmRegistration

import android.view.View
import com.google.android.material.bottomsheet.BottomSheetDialog

/** Closes the error sheet and, when the error ends the sign-in, leaves the screen. */
class ErrorDialogDismissListener(
    private val dialog: BottomSheetDialog,
    private val isEndFinish: Boolean,
    private val fragment: ConfirmRegistrationFragment
) : View.OnClickListener {
    override fun onClick(v: View) {
        dialog.dismiss()
        // Only an error that ends the sign-in leaves the screen; otherwise the code can be entered
        // again.
        if (isEndFinish) fragment.presenter.goBack()
    }
}
