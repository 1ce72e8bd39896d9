/*
 * Drives the sign-in flow through the running app: the user agreement, phone entry on
 * LoginFragment, the code check on ConfirmRegistrationFragment, and where the app goes once the
 * code is accepted. Each screen test calls start() first, then works on the views of the screen
 * that screen() returns. After each action it calls idle() so that the clicks and screen changes
 * have run before the asserts. The right code is read with server.lastCode for the number as the
 * confirm screen shows it, so no test depends on a fixed code. The last test calls
 * PhoneNumberWatcher.format directly, with no screen.
 */
package app

import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import by.bertel.kareta.client.R
import com.gartebex.ui.customView.PinView
import com.gartebex.ui.main.departureAddressMapScreen.DepartureMapFragment
import com.gartebex.ui.main.confirmRegistration.ConfirmRegistrationFragment
import com.gartebex.ui.main.login.LoginFragment
import com.gartebex.ui.main.profileScreen.ProfileFragment
import com.gartebex.ui.navigation.LoginScreen
import com.google.android.material.bottomsheet.BottomSheetDialog
import di.App
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.shadows.ShadowDialog
import phone.PhoneNumberWatcher

class SignInTest : AppTest() {

    /**
     * Looks the id up in the view of the current screen; screen() must not be null, so call this
     * only once a screen shows.
     */
    private fun view(id: Int): View = screen()!!.requireView().findViewById(id)

    /**
     * Takes the national digits only, since the country code sits in its own field, then presses
     * next and lets what that starts run.
     */
    private fun typePhone(digits: String) {
        (view(R.id.loginPhoneNumberEditText) as EditText).setText(digits)
        view(R.id.loginNextImageView).performClick()
        idle()
    }

    /**
     * Setting the whole code on the PinView is what submits it; the tests press no button after
     * it.
     */
    private fun typeCode(code: String) {
        (view(R.id.confirmRegistrationSMSCodePinview) as PinView).setText(code)
        idle()
    }

    @Test
    fun acceptingTheAgreementOpensLogin() {
        start()
        click(R.id.toolbarRequestRegistrationFrameLayout)
        assertTrue(texts().any { it.contains("user agreement") && it.contains("privacy policy") })
        view(R.id.agreementAcceptTextView).performClick()
        idle()
        assertTrue(screen() is LoginFragment)
    }

    @Test
    fun aPickedCountryGivesItsCodeAndItsMask() {
        start()
        App.router.navigateTo(LoginScreen(null))
        idle()
        // +375 is the code shown before any country is picked.
        assertEquals("+375", (view(R.id.loginCountryPhoneCodeEditText) as TextView).text.toString())
        view(R.id.loginDropDownView).performClick()
        val list = (ShadowDialog.getLatestDialog() as AlertDialog).findViewById<RecyclerView>(R.id.dialogPickCountryRecyclerView)!!
        // The list only gets view holders once it is measured and laid out; without this,
        // findViewHolderForAdapterPosition gives null.
        list.measure(0, 0)
        list.layout(0, 0, 1000, 1000)
        list.findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        idle()
        assertEquals("+7", (view(R.id.loginCountryPhoneCodeEditText) as TextView).text.toString())
        (view(R.id.loginPhoneNumberEditText) as EditText).setText("9161234567")
        // The mask of the picked country groups the ten digits 9161234567 as 3-3-2-2.
        assertEquals("916 123-45-67", (view(R.id.loginPhoneNumberEditText) as EditText).text.toString())
    }

    @Test
    fun anIncompleteNumberIsRefused() {
        start()
        App.router.navigateTo(LoginScreen(null))
        idle()
        // Five digits are too few for the mask, so the error message shows and the screen stays.
        typePhone("29123")
        idle(1)
        assertTrue(texts().contains(activity.getString(R.string.login_registration_invalid_number_message)))
        assertTrue(screen() is LoginFragment)
    }

    @Test
    fun theRightCodeSignsInAndReturnsWhereSignInStarted() {
        start()
        signIn("+375 33 000-00-00")
        click(R.id.slidingMenuProfileTextView)
        view(R.id.profilePhoneTextView).performClick()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        idle()
        typePhone("291234567")
        assertTrue(screen() is ConfirmRegistrationFragment)
        // The nine digits 291234567 come back with +375 in front and the mask's spaces and dashes.
        assertTrue(texts().contains("+375 29 123-45-67"))

        typeCode(server.lastCode("+375 29 123-45-67")!!)
        assertEquals("+375 29 123-45-67", App.settings.phone)
        assertTrue(screen() is ProfileFragment)
        assertTrue(texts().contains("+375 29 123-45-67"))
    }

    @Test
    fun withoutAPlaceToReturnTheCodeLeadsToTheDefaultScreen() {
        start()
        App.router.navigateTo(LoginScreen(null))
        idle()
        typePhone("291234567")
        typeCode(server.lastCode("+375 29 123-45-67")!!)
        // LoginScreen(null) gives no place to return, so an accepted code leads to the map screen.
        assertTrue(screen() is DepartureMapFragment)
    }

    @Test
    fun aWrongCodeShowsItsErrorAndTooManyEndTheSignIn() {
        start()
        App.router.navigateTo(LoginScreen(null))
        idle()
        typePhone("291234567")
        // Picks whichever of two codes differs from the real one, so the code is wrong in every
        // run.
        val wrong = if (server.lastCode("+375 29 123-45-67") == "0000") "1111" else "0000"
        typeCode(wrong)
        assertFalse(App.settings.isSignedIn)
        val sheet = ShadowDialog.getLatestDialog() as BottomSheetDialog
        assertEquals(activity.getString(R.string.dialog_error_confirm_info),
            sheet.findViewById<TextView>(R.id.confirmErrorDialogInfoTextView)!!.text.toString())
        // A wrong code empties the PinView, so the next attempt starts from nothing.
        assertEquals("", (view(R.id.confirmRegistrationSMSCodePinview) as PinView).text.toString())

        // Two more wrong codes make three in all, and the third shows its own sheet, not the first
        // one.
        typeCode(wrong)
        typeCode(wrong)
        val last = ShadowDialog.getLatestDialog() as BottomSheetDialog
        assertNotEquals(sheet, last)
        last.findViewById<View>(R.id.confirmErrorDialogDismissImageView)!!.performClick()
        idle()
        assertTrue(screen() is LoginFragment)
    }

    @Test
    fun aNewCodeCanBeAskedForOnceTheCountdownEnds() {
        start()
        App.router.navigateTo(LoginScreen(null))
        idle()
        typePhone("291234567")
        assertTrue(texts().contains(activity.getString(R.string.request_wait_info, "00:30")))
        assertFalse(view(R.id.confirmRegistrationRequestSMSTextView).isShown)
        // 25 idle steps take the countdown from 00:30 to 00:05, and 5 more end it and show both
        // ways to ask for a new code.
        idle(25)
        assertTrue(texts().contains(activity.getString(R.string.request_wait_info, "00:05")))
        idle(5)
        assertTrue(view(R.id.confirmRegistrationRequestSMSTextView).isShown)
        assertTrue(view(R.id.confirmRegistrationRequestCallTextView).isShown)
        view(R.id.confirmRegistrationRequestCallTextView).performClick()
        idle()
        // Asking for a call hides that option, and the code sent after it still signs in.
        assertFalse(view(R.id.confirmRegistrationRequestCallTextView).isShown)
        typeCode(server.lastCode("+375 29 123-45-67")!!)
        assertTrue(App.settings.isSignedIn)
    }

    @Test
    fun theMaskTakesDigitsOnlyUpToItsLength() {
        // Only digits are kept and they fill the mask's nine X places in order: the eleven digits
        // 29123456789 lose their last two, 291 stops at 29 1 with no separators after it, and text
        // with no digits gives an empty string.
        assertEquals("29 123-45-67", PhoneNumberWatcher.format("XX XXX-XX-XX", "+29-1234567 89"))
        assertEquals("29 1", PhoneNumberWatcher.format("XX XXX-XX-XX", "291"))
        assertEquals("", PhoneNumberWatcher.format("XX XXX-XX-XX", "abc"))
    }
}
