/*
 * Looks up the SMS code PinView cached by the given ConfirmRegistrationFragment and calls
 * showKeyboard on it each time the runnable runs.
 */
package ui.confirmregistration

import by.bertel.kareta.client.R
import com.gartebex.ui.customView.PinView
import com.gartebex.ui.main.confirmRegistration.ConfirmRegistrationFragment
import utils.showKeyboard

class PinViewFocusRunnable(@JvmField val fragment: ConfirmRegistrationFragment) : Runnable {

    override fun run() {
        (fragment.findCachedViewById(R.id.confirmRegistrationSMSCodePinview) as PinView).showKeyboard()
    }
}
