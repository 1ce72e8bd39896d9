/*
 * Checks the payment method list, which the router opens directly with an optional order id. Rows
 * are found by title prefix. A tap either picks the method or opens a bottom sheet, read back as
 * Robolectric's latest dialog. Results are checked in App.orderDraft, on the server stub or by the
 * screen that follows. Without an order id the choice lands in the local draft; with one it goes
 * to the server for that order.
 */
package app

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import by.bertel.kareta.client.R
import com.gartebex.ui.main.departureAddressMapScreen.DepartureMapFragment
import com.gartebex.ui.main.paymentMethods.selection.PaymentSelectionFragment
import com.gartebex.ui.navigation.PaymentSelectionScreen
import com.google.android.material.bottomsheet.BottomSheetDialog
import di.App
import model.GeoPoint
import model.OrderAnswer
import model.OrderDraft
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.shadows.ShadowDialog

class PaymentSelectionTest : AppTest() {
    private val phone = "+375 29 123-45-67"

    /**
     * A null order id opens the list for the draft being composed rather than for an existing
     * order.
     */
    private fun open(orderId: Long? = null) {
        App.router.navigateTo(PaymentSelectionScreen(orderId))
        idle()
    }

    /**
     * Returns the titles in display order; cards appear as four dots followed by their last four
     * digits.
     */
    private fun titles() = rows(R.id.paymentSelectionRecyclerView).map { it.findViewById<TextView>(R.id.itemPaymentMethodTitleTextView).text.toString() }

    private fun tap(title: String) {
        // Matching by prefix lets a title with extra text after it, such as the account entry, be
        // tapped by its first word; the first matching row wins.
        rows(R.id.paymentSelectionRecyclerView).first { it.findViewById<TextView>(R.id.itemPaymentMethodTitleTextView).text.startsWith(title) }.performClick()
        idle()
    }

    /**
     * The cast fails if the newest dialog is not a bottom sheet, for example after a tap that
     * opened none.
     */
    private fun sheet() = ShadowDialog.getLatestDialog() as BottomSheetDialog

    private fun sheetText(id: Int) = sheet().findViewById<TextView>(id)!!.text.toString()

    private fun clickInSheet(id: Int) {
        sheet().findViewById<View>(id)!!.performClick()
        idle()
    }

    private fun shown(id: Int) = activity.findViewById<View>(id).visibility == View.VISIBLE

    @Test
    fun aGuestPaysCashAndCannotAddACard() {
        start()
        open()
        assertTrue(screen() is PaymentSelectionFragment)
        assertEquals(listOf("Cash"), titles())
        // A guest has no way to add a card, so the add control stays hidden.
        assertFalse(shown(R.id.paymentSelectionAddTextView))
    }

    @Test
    fun theSignedInSeeCashTheirCardsAndTheAccountAndMayAddACard() {
        start()
        signIn(phone)
        server.addCard(phone, "4242")
        open()
        val list = titles()
        // The expected order is cash, then cards, then the account entry.
        assertEquals(listOf("Cash", "•••• 4242"), list.take(2))
        assertTrue(list[2].startsWith("Account"))
        assertTrue(shown(R.id.paymentSelectionAddTextView) && shown(R.id.paymentSelectionAddImageView))

        click(R.id.paymentSelectionAddTextView)
        assertTrue(screen() is com.gartebex.ui.main.paymentMethods.additionCard.AdditionCardFragment)
    }

    @Test
    fun pullingDownLoadsTheMethodsAgain() {
        start()
        signIn(phone)
        open()
        // The card is added after the list has loaded, so it can only appear through the reload.
        server.addCard(phone, "4242")
        val layout = activity.findViewById<SwipeRefreshLayout>(R.id.paymentSelectionSwipeLayout)
        // Refreshing is switched on first, so seeing it off afterwards proves the screen ended the
        // refresh.
        layout.isRefreshing = true
        // The refresh listener sits in a private field and is read by reflection, so the test can
        // fire the same callback a pull gesture would.
        val listener = SwipeRefreshLayout::class.java.getDeclaredField("mListener").apply { isAccessible = true }
        (listener.get(layout) as SwipeRefreshLayout.OnRefreshListener).onRefresh()
        idle()
        assertTrue(titles().contains("•••• 4242"))
        assertFalse(layout.isRefreshing)
    }

    @Test
    fun aTapPaysTheNewOrderWithItAndGoesBack() {
        start()
        signIn(phone)
        open()
        tap("Account")
        // The account method's id is "account"; picking it without an order id fills the local
        // draft and returns to the map.
        assertEquals("account", App.orderDraft.paymentMethod?.id)
        assertTrue(screen() is DepartureMapFragment)
    }

    @Test
    fun forAnOrderTheChoiceGoesToTheServer() {
        start()
        signIn(phone)
        val draft = OrderDraft().apply {
            departure = server.addressAt(GeoPoint(53.9040, 27.5530))
            tariffId = 1
        }
        val orderId = (server.createOrder(App.settings.token!!, draft) as OrderAnswer.Created).orderId
        open(orderId)
        tap("Account")
        assertEquals("account", server.orders.first { it.id == orderId }.draft.paymentMethod?.id)
        // The local draft stays untouched when the choice belongs to an existing order.
        assertNull(App.orderDraft.paymentMethod)
        assertTrue(screen() is DepartureMapFragment)
    }

    @Test
    fun aCardsOptionsUseItForPayAsTheDefaultWhichComesFirst() {
        start()
        signIn(phone)
        server.addCard(phone, "4242")
        open()
        tap("•••• 4242")
        assertEquals("•••• 4242", sheetText(R.id.paymentOptionTypeTitleTextView))
        clickInSheet(R.id.paymentOptionTypeUseForPayView)
        // Card ids join "card-" to the card's last four digits.
        assertEquals("card-4242", App.orderDraft.paymentMethod?.id)
        assertTrue(screen() is DepartureMapFragment)

        open()
        // Using a card for payment makes it the default, which the list puts first the next time
        // it opens.
        assertEquals("•••• 4242", titles().first())
    }

    @Test
    fun aCardsOptionsDeleteIt() {
        start()
        signIn(phone)
        server.addCard(phone, "4242")
        open()
        tap("•••• 4242")
        clickInSheet(R.id.paymentOptionDeletePaymentMethodView)
        assertFalse(titles().contains("•••• 4242"))
        assertTrue(server.paymentMethods(App.settings.token).none { it.id == "card-4242" })
        assertTrue(screen() is PaymentSelectionFragment)
    }

    @Test
    fun aCardInDebtOpensTheDebtSheetInstead() {
        start()
        signIn(phone)
        server.addCard(phone, "1111", debt = 12.5)
        open()
        // A card in debt opens the debt sheet instead of the options sheet and sets no payment
        // method.
        tap("•••• 1111")
        assertEquals("•••• 1111", sheetText(R.id.payForDebtTitleTextView))
        // The debt amount, 12.5, is formatted through the payment_debt string.
        assertEquals(activity.getString(R.string.payment_debt, 12.5), sheetText(R.id.payForDebtAdditionalTitleTextView))
        assertNull(App.orderDraft.paymentMethod)

        clickInSheet(R.id.payForDebtTopUpPersonalAccountView)
        assertTrue(screen() is com.gartebex.ui.main.paymentMethods.replenishment.selection.ReplenishmentSelectionFragment)
        // Going back returns to the list, where the same card reopens the debt sheet for its
        // delete option.
        App.router.exit()
        idle()
        tap("•••• 1111")
        clickInSheet(R.id.payForDebtDeletePaymentMethodView)
        assertFalse(titles().contains("•••• 1111"))
    }

    @Test
    fun deletingTheDefaultPutsCashFirstAgain() {
        start()
        signIn(phone)
        server.addCard(phone, "4242")
        // The card is made the default on the server before the list opens, so it starts first.
        server.setDefaultPaymentMethod(App.settings.token!!, "card-4242")
        open()
        assertEquals("•••• 4242", titles().first())
        tap("•••• 4242")
        clickInSheet(R.id.paymentOptionDeletePaymentMethodView)
        assertEquals("Cash", titles().first())
    }

    @Test
    fun withoutTheNetworkItsMessageShows() {
        start()
        // With the server unreachable, the list loads nothing and shows the network error text.
        server.isReachable = false
        open()
        assertTrue(texts().contains(activity.getString(R.string.error_network)))
        assertTrue(titles().isEmpty())
    }
}
