/*
 * Covers what follows a completed order: the receipt opened from an order-completed push, the
 * driver's star rating, the rating screen's questions, answers and comment, and the presenter's
 * sum left to pay after bonuses. The server's order is set up first, completed and partly paid by
 * bonuses. Rating and feedback are read back from that order on the server.
 */
package app

import android.content.Intent
import androidx.appcompat.widget.AppCompatRatingBar
import by.bertel.kareta.client.R
import com.gartebex.ui.main.MainActivity
import com.gartebex.ui.main.departureAddressMapScreen.DepartureMapFragment
import com.gartebex.ui.main.orderCompletion.OrderCompletionFragment
import com.gartebex.ui.main.orderCompletion.OrderCompletionPresenter
import di.App
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import android.content.DialogInterface
import android.widget.EditText
import androidx.appcompat.app.AlertDialog
import com.gartebex.ui.main.rating.RatingFragment
import com.gartebex.ui.navigation.RatingScreen
import org.robolectric.shadows.ShadowDialog
import state.OrderState
import java.math.BigDecimal

/** A completed order: its receipt with the bonuses used, the sum left to pay, and the driver's rating. */
class OrderCompletionTest : AppTest() {

    @Test
    fun theReceiptShowsItemsSumAndBonusesAndTheDriverIsRated() {
        signIn()
        val id = OrdersTest().placeOrder()
        // Gives the server's order option 1, listed on the receipt as Child seat for 2.00 BYN.
        server.orders.first { it.id == id }.draft.optionIds = setOf(1L)
        server.setOrderState(id, OrderState.COMPLETED.stateId!!)
        server.payWithBonuses(id, BigDecimal("3.00"))
        start(Intent(App.instance, MainActivity::class.java).putExtra("kind", "order-completed").putExtra("orderId", "$id"))
        assertTrue(screen() is OrderCompletionFragment)
        // Subtracting the visible texts from the expected list leaves only what is missing, so a
        // failure names the absent items. The sum 7.00 is the 5.00 tariff plus 2.00 for the
        // option, and 3.00 in bonuses leaves 4.00, shown split as 4, .00 and BYN.
        assertEquals(emptyList<String>(), listOf("Independence Avenue 1, Minsk", "Economy", "5.00 BYN", "Child seat", "2.00 BYN",
            "ORDER SUM", "7.00 BYN", "PAID BY BONUSES", "3.00 BYN", "4", ".00", "BYN") - texts())

        val stars = activity.findViewById<AppCompatRatingBar>(R.id.orderCompletionRatingBar)
        stars.rating = 4f
        // The listener is called with fromUser set to true, as a touch would, and the rating
        // reaches the server at once.
        stars.onRatingBarChangeListener.onRatingChanged(stars, 4f, true)
        assertEquals(4, server.orders.first { it.id == id }.rating)
        click(R.id.orderCompletionSendTextView)
        assertTrue(screen() is RatingFragment)
    }

    @Test
    fun theRatingAsksItsQuestionTakesAnswersAndACommentAndIsSent() {
        signIn()
        val id = OrdersTest().placeOrder()
        server.setOrderState(id, OrderState.COMPLETED.stateId!!)
        start()
        App.router.navigateTo(RatingScreen(id, "regularNavigation"))
        idle()
        // Reads the suggestion rows as text each time it is called, since the list changes with
        // the stars.
        val answers = { rows(R.id.ratingSuggestionsRecyclerView).map { (it as android.widget.TextView).text.toString() } }
        assertTrue(texts().contains("What did you like?"))
        // At the starting rating the screen asks the positive question, with Comment as the last
        // answer.
        assertEquals(listOf("Clean car", "Polite driver", "Smooth ride", "Comment"), answers())
        val stars = activity.findViewById<AppCompatRatingBar>(R.id.ratingBar)
        stars.rating = 2f
        stars.onRatingBarChangeListener.onRatingChanged(stars, 2f, true)
        idle()
        // Two stars switch to the negative question and its answers.
        assertTrue(texts().contains("What went wrong?"))
        assertEquals("Late", answers()[0])
        rows(R.id.ratingSuggestionsRecyclerView)[0].performClick()
        // Row 3 opens a dialog for a comment instead of only being picked as an answer.
        rows(R.id.ratingSuggestionsRecyclerView)[3].performClick()
        idle()
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        dialog.findViewById<EditText>(R.id.ratingDialogCommentEditText)!!.setText("Took the long way")
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle()
        // The comment entered replaces that row's label.
        assertEquals("Took the long way", answers()[3])
        click(R.id.ratingReadyTextView)
        val order = server.orders.first { it.id == id }
        assertEquals(2, order.rating)
        // Feedback holds the chosen answer and then the comment, and after sending the app goes
        // back to the departure map.
        assertEquals(listOf("Late", "Took the long way"), order.feedback)
        assertTrue(screen() is DepartureMapFragment)
    }

    @Test
    fun bonusesPayAtMostTheWholeSum() {
        // toPay takes the bonuses from the sum but not below zero, and a null bonus leaves the sum
        // unchanged: 10.00 minus 3.00 is 7.00, and 10.00 minus 15.00 gives 0.00.
        assertEquals(BigDecimal("7.00"), OrderCompletionPresenter.toPay(BigDecimal("10.00"), BigDecimal("3.00")))
        assertEquals(BigDecimal("0.00"), OrderCompletionPresenter.toPay(BigDecimal("10.00"), BigDecimal("15.00")))
        assertEquals(BigDecimal("10.00"), OrderCompletionPresenter.toPay(BigDecimal("10.00"), null))
    }
}
