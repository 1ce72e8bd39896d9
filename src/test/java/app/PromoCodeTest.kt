/*
 * Exercises the promo code screen, opened over the profile, with codes and their answers set in
 * server.promoCodes. apply() types a code and presses the button. The answer arrives as an
 * AlertDialog whose message, title, extra views and buttons are checked. Pressing or cancelling
 * that dialog should free the form again. A bonus answer leads to the map and a registration bonus
 * to the bonus registration screen.
 */
package app

import android.content.Context
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import by.bertel.kareta.client.R
import com.gartebex.ui.main.departureAddressMapScreen.DepartureMapFragment
import com.gartebex.ui.main.bonuses.registration.BonusesRegistrationFragment
import com.gartebex.ui.main.promoCode.PromoCodeFragment
import com.gartebex.ui.main.promoCode.PromoCodeInputFilter
import com.gartebex.ui.main.profileScreen.ProfileFragment
import com.gartebex.ui.navigation.ProfileScreen
import com.gartebex.ui.navigation.PromoCodeScreen
import di.App
import model.PromoAnswer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import utils.ViewUtils
import java.math.BigDecimal

class PromoCodeTest : AppTest() {

    /** Opened over the profile, so that back and "to order" lead to different screens. */
    private fun open() {
        start()
        signIn()
        App.router.navigateTo(ProfileScreen())
        App.router.navigateTo(PromoCodeScreen())
        idle()
    }

    /**
     * This is the code field; its input filter rewrites whatever is typed.
     */
    private fun field() = activity.findViewById<EditText>(R.id.fragmentPromoCodeEnterPromoEditText)

    private fun button() = activity.findViewById<TextView>(R.id.fragmentPromoCodeEnterPromoButton)

    private fun apply(code: String) {
        field().setText(code)
        click(R.id.fragmentPromoCodeEnterPromoButton)
    }

    private fun dialog() = ShadowDialog.getLatestDialog() as AlertDialog

    private fun dialogText(id: Int) = dialog().findViewById<TextView>(id)!!.text.toString()

    private fun press(button: Int) {
        dialog().getButton(button).performClick()
        idle()
    }

    /**
     * A reset form has an empty field and a clickable button again.
     */
    private fun assertFormReset() {
        assertEquals("", field().text.toString())
        assertTrue(button().isClickable)
    }

    @Test
    fun theCodeKeepsLettersAndDigitsInUpperCaseUpToItsLength() {
        open()
        assertTrue(screen() is PromoCodeFragment)
        assertEquals(activity.getString(R.string.activate_promo), activity.findViewById<TextView>(R.id.toolbarTitleTextView).text.toString())
        field().setText("ab-12 c!")
        // The hyphen, space and "!" are dropped and letters are raised to upper case, so "ab-12
        // c!" becomes "AB12C".
        assertEquals("AB12C", field().text.toString())
        field().setText("x".repeat(PromoCodeInputFilter.MAX_LENGTH - 1))
        field().text.append("yz")
        // With MAX_LENGTH − 1 characters present, appending "yz" keeps only "Y", so the code never
        // grows past MAX_LENGTH.
        assertEquals("X".repeat(PromoCodeInputFilter.MAX_LENGTH - 1) + "Y", field().text.toString())
    }

    @Test
    fun anUnknownCodeShowsTheInvalidCodeDialogAndOkResetsTheForm() {
        open()
        // The keyboard is shown first, so its being hidden afterwards proves that applying a code
        // closes it.
        ViewUtils.showKeyboard(field())
        apply("NOPE")
        val keyboard = activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        assertFalse(shadowOf(keyboard).isSoftInputVisible)
        // The button stays unclickable while the answer dialog is open, until the dialog is
        // dismissed.
        assertFalse(button().isClickable)
        assertEquals(activity.getString(R.string.invalid_promo_code), dialogText(android.R.id.message))
        press(AlertDialog.BUTTON_POSITIVE)
        assertFormReset()
    }

    @Test
    fun theServersMessageShowsInADialogAndClosingItResetsTheForm() {
        open()
        // A Message answer carries the server's own text, which the dialog shows as it is.
        server.promoCodes["HELLO"] = PromoAnswer.Message("This code has been used already")
        apply("HELLO")
        assertEquals("This code has been used already", dialogText(android.R.id.message))
        // Cancelling the dialog, not only pressing its positive button, resets the form.
        dialog().cancel()
        idle()
        assertFormReset()
    }

    @Test
    fun aBonusShowsItsAmountAndToOrderStartsTheOrderAnew() {
        open()
        server.promoCodes["BONUS5"] = PromoAnswer.Bonus(BigDecimal("5"))
        apply("BONUS5")
        assertEquals(activity.getString(R.string.success_promo), dialogText(R.id.alertTitle))
        // The bonus of 5 is shown with two decimals, "5.00", both in the message and in the
        // balance view.
        assertEquals(activity.getString(R.string.promo_bonus_amount, "5.00"), dialogText(android.R.id.message))
        assertEquals("5.00", dialogText(R.id.bonusBalanceIntPartOfBalanceTextView))
        assertEquals(activity.getString(R.string.promo_to_bonuses), dialog().getButton(AlertDialog.BUTTON_NEGATIVE).text.toString())
        // The positive button leads to ordering, here the map screen rather than the profile
        // underneath.
        press(AlertDialog.BUTTON_POSITIVE)
        assertTrue(screen() is DepartureMapFragment)
    }

    @Test
    fun leavingWithADialogOpenNeitherResetsTheGoneFormNorChoosesForTheUser() {
        open()
        apply("NOPE")
        // Leaving while the dialog is still open must not touch the gone form, and the app returns
        // to the profile.
        App.router.exit()
        idle()
        assertTrue(screen() is ProfileFragment)
        App.router.navigateTo(PromoCodeScreen())
        idle()
        server.promoCodes["BONUS5"] = PromoAnswer.Bonus(BigDecimal("5"))
        apply("BONUS5")
        App.router.exit()
        idle()
        // Still being on the profile shows that closing the screen did not act as the dialog's
        // positive button.
        assertTrue(screen() is ProfileFragment)
    }

    @Test
    fun aRegistrationBonusOffersTheProgramAndItsOtherButtonOpensItsRegistration() {
        open()
        server.promoCodes["JOIN10"] = PromoAnswer.RegistrationBonus(BigDecimal("10.5"))
        apply("JOIN10")
        // An amount of 10.5 appears as "10.50" in the registration message.
        assertEquals(activity.getString(R.string.promo_bonus_amount_to_registration, "10.50"), dialogText(android.R.id.message))
        assertEquals(activity.getString(R.string.promo_to_registration), dialog().getButton(AlertDialog.BUTTON_NEGATIVE).text.toString())
        press(AlertDialog.BUTTON_NEGATIVE)
        assertTrue(screen() is BonusesRegistrationFragment)
    }

    @Test
    fun withoutTheNetworkItsMessageShowsAndTheFormIsFreedAgain() {
        open()
        server.isReachable = false
        apply("HELLO")
        assertEquals(activity.getString(R.string.error_network), dialogText(android.R.id.message))
        press(AlertDialog.BUTTON_POSITIVE)
        assertFormReset()
    }
}
