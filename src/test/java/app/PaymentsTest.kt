/*
 * Runs three payment flows end to end against the server stub: spending bonuses while ordering,
 * binding a card through a web page, and paying a debt by topping up the account. order() builds a
 * new order from the map, after which the bonus sheet or the debt dialog is the latest dialog, and
 * the sheet helpers read and tap views inside it. The bank's answer is controlled by
 * server.bankApproves, which refuses until a test sets it.
 */
package app

import android.view.View
import android.webkit.WebView
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import by.bertel.kareta.client.R
import com.gartebex.ui.main.paymentMethods.additionCard.AdditionCardFragment
import com.gartebex.ui.main.paymentMethods.replenishment.ReplenishmentFragment
import com.gartebex.ui.main.paymentMethods.replenishment.selection.ReplenishmentSelectionFragment
import com.gartebex.ui.main.paymentMethods.selection.PaymentSelectionFragment
import com.gartebex.ui.navigation.PaymentSelectionScreen
import di.App
import model.GeoPoint
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.math.BigDecimal

/** Bonuses spent on an order, a new card bound on the bank's page, a debt paid by topping the account up. */
class PaymentsTest : AppTest() {
    private val phone = "+375 29 123-45-67"

    /**
     * Sets the departure by moving the map camera and accepting it, then presses the order button;
     * whatever that triggers appears as a dialog.
     */
    private fun order() {
        start()
        map().moveCamera(GeoPoint(53.9040, 27.5530))
        click(R.id.departureMapFragmentAcceptImageView)
        idle(1)
        click(R.id.fragmentOrderCreationButtonLinearLayout)
    }

    /**
     * Looks up views in the most recent dialog and fails the test if the view is absent.
     */
    private fun sheet(id: Int): View = ShadowDialog.getLatestDialog().findViewById(id)!!

    private fun sheetText(id: Int) = (sheet(id) as TextView).text.toString()

    private fun tapInSheet(id: Int) {
        sheet(id).performClick()
        idle()
    }

    private fun shown(id: Int) = sheet(id).visibility == View.VISIBLE

    private fun text(id: Int) = activity.findViewById<TextView>(id).text.toString()

    /**
     * Opens the debt sheet for the second row, the card listed after cash, so a card in debt must
     * exist before this is called; then starts the account top-up from that sheet.
     */
    private fun openDebt() {
        start()
        App.router.navigateTo(PaymentSelectionScreen())
        idle()
        rows(R.id.paymentSelectionRecyclerView)[1].performClick()
        idle()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.payForDebtTopUpPersonalAccountView)!!.performClick()
        idle()
    }

    /**
     * The sum can only be typed on the screen reached from the selection screen, before the top-up
     * is pressed.
     */
    private fun topUp(sum: String) {
        click(R.id.replenishmentSelectionGoToPayTextView)
        activity.findViewById<EditText>(R.id.replenishmentSumEditText).setText(sum)
        click(R.id.replenishmentTopUpAccountTextView)
        idle(1)
    }

    @Test
    fun bonusesPayPartOfTheNewOrder() {
        // signIn returns the token that setBonuses takes; the bonus balance here is 7.5.
        server.setBonuses(signIn(phone), null, "7.5")
        order()
        // A balance of 7.5 gives a minimum of 1 and a maximum of 7.5, and the amount to spend
        // starts at the maximum.
        assertEquals(listOf("7.5", "1", "7.5", "7.5"), listOf(R.id.bonusPaymentIntPartOfBalanceTextView, R.id.bonusPaymentSetMinBonusTextView,
            R.id.bonusPaymentSetMaxBonusTextView, R.id.bonusPaymentBonusForPayEditText).map { sheetText(it) })
        tapInSheet(R.id.bonusPaymentUseBonusesTextView)
        assertEquals(BigDecimal("7.5"), server.orders.single().bonusesPaid)
        // stripTrailingZeros turns a zero such as 0.00 into plain 0. BigDecimal.equals also
        // compares scale, so this is needed to match ZERO.
        assertEquals(BigDecimal.ZERO, server.bonuses(App.settings.token!!).balance.stripTrailingZeros())
    }

    @Test
    fun theBonusAmountStaysBetweenTheMinimumAndTheMaximum() {
        server.setBonuses(signIn(phone), null, "2.5")
        order()
        // The amount starts at the 2.5 maximum, so plus is hidden and minus is shown.
        assertTrue(!shown(R.id.bonusPaymentPlusBonusImageView) && shown(R.id.bonusPaymentMinusBonusImageView))
        tapInSheet(R.id.bonusPaymentMinusBonusImageView)
        assertEquals("1.5", sheetText(R.id.bonusPaymentBonusForPayEditText))
        tapInSheet(R.id.bonusPaymentMinusBonusImageView)
        // The second step down stops at the minimum of 1 rather than going to 0.5, and minus is
        // hidden there.
        assertEquals("1", sheetText(R.id.bonusPaymentBonusForPayEditText))
        assertTrue(!shown(R.id.bonusPaymentMinusBonusImageView) && shown(R.id.bonusPaymentPlusBonusImageView))
        tapInSheet(R.id.bonusPaymentSetMaxBonusLinearLayout)
        assertEquals("2.5", sheetText(R.id.bonusPaymentBonusForPayEditText))
        tapInSheet(R.id.bonusPaymentEraseBonusOptionalImageView)
        // Erasing the amount relabels the button as ordering without bonuses, and the order then
        // records no bonus payment.
        assertEquals(activity.getString(R.string.next_to_order_without_bonus_pay), sheetText(R.id.bonusPaymentUseBonusesTextView))
        tapInSheet(R.id.bonusPaymentUseBonusesTextView)
        assertEquals(null, server.orders.single().bonusesPaid)
    }

    @Test
    fun aNewCardIsBoundOnTheBanksPageOnceTheBankApproves() {
        start()
        signIn(phone)
        App.router.navigateTo(PaymentSelectionScreen())
        idle()
        click(R.id.paymentSelectionAddTextView)
        val ref = (screen() as AdditionCardFragment).presenter.cardAdditionRef!!
        val web = activity.findViewById<WebView>(R.id.additionalCardWebView)
        assertEquals(ref.redirectUrl, shadowOf(web).lastLoadedUrl)
        // Simulates the bank page sending the web view to the return address, which makes the
        // screen ask the server about the binding.
        val returns = { shadowOf(web).webViewClient.onPageStarted(web, ref.returnUrl, null); idle(1) }
        returns()
        // The first return comes while the bank still refuses, so the refusal text shows and the
        // screen stays.
        assertTrue(texts().contains(activity.getString(R.string.card_addition_refused)))
        server.bankApproves = true
        returns()
        assertTrue(screen() is PaymentSelectionFragment)
        assertTrue(rows(R.id.paymentSelectionRecyclerView).any { it.findViewById<TextView>(R.id.itemPaymentMethodTitleTextView).text == "•••• 1000" })
    }

    @Test
    fun aCardsDebtIsPaidByToppingTheAccountUp() {
        server.addCard(signIn(phone), "1111", debt = 12.5)
        server.bankApproves = true
        openDebt()
        assertTrue(screen() is ReplenishmentSelectionFragment)
        // Topping up 20 against a 12.5 debt leaves 7.5 on the account.
        assertEquals("0.0₽", text(R.id.replenishmentSelectionBalanceTextView))
        topUp("20")
        assertEquals(activity.getString(R.string.successful_debt_pay),
            ShadowDialog.getLatestDialog().findViewById<TextView>(android.R.id.message)!!.text.toString())
        assertEquals("7.5₽", text(R.id.replenishmentSelectionBalanceTextView))
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        idle()
        assertTrue(screen() is PaymentSelectionFragment)
    }

    @Test
    fun theOrdersDebtDialogLeadsToATopUpThatTheBankRefusesByDefault() {
        server.setDebt(signIn(phone), 12.0)
        server.addCard(phone, "1111")
        order()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        idle()
        assertTrue(screen() is ReplenishmentSelectionFragment)
        // The pay button stays invisible until a row is picked.
        assertEquals(View.INVISIBLE, activity.findViewById<View>(R.id.replenishmentSelectionGoToPayTextView).visibility)
        rows(R.id.replenishmentSelectionRecyclerView)[0].performClick()
        idle()
        topUp("20")
        assertTrue(screen() is ReplenishmentFragment)
        assertTrue(texts().contains(activity.getString(R.string.replenishment_refused)))
        // A refused top-up changes neither the debt of 12 nor the zero balance.
        assertEquals(12.0, server.debt(App.settings.token!!), 0.0)
        assertEquals(0.0, server.balance(App.settings.token!!), 0.0)
        App.router.exit()
        idle()
        // The last row leads to adding a new card.
        rows(R.id.replenishmentSelectionRecyclerView).last().performClick()
        idle()
        assertTrue(screen() is AdditionCardFragment)
    }
}
