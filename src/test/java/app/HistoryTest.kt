/*
 * Checks the order history reached from the drawer, and the details screen of one order, against
 * the test server. Orders are placed through OrdersTest and then marked completed on the server,
 * because the history leaves out unfinished orders. The list tests scroll and lay out the
 * RecyclerView by hand and read the adapter's item ids, which equal the order ids, newest first.
 * The details tests read back what the repeat and reverse buttons write into the shared order
 * draft in App, and what a delete leaves on the server.
 */
package app

import android.widget.ImageButton
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.RecyclerView
import by.bertel.kareta.client.R
import com.gartebex.ui.main.history.HistoryFragment
import com.gartebex.ui.main.history.historyDetails.HistoryDetailsFragment
import com.gartebex.ui.main.orderCreation.OrderCreationMapFragment
import di.App
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import state.OrderState
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/** Finished orders from the drawer, and one of them in full. */
class HistoryTest : AppTest() {

    /**
     * Places an order with the given stops and marks it completed, returning its id; in the
     * details test the departure is places[0] and the stops 1 and 2 are places[1] and places[2].
     */
    private fun finishedOrder(vararg stops: Int) =
        OrdersTest().placeOrder(*stops).also { server.setOrderState(it, OrderState.COMPLETED.stateId!!) }

    private fun openHistory() {
        click(R.id.slidingMenuHistoryTextView)
        assertTrue(screen() is HistoryFragment)
    }

    /** The history's orders, scrolled to the end as the user would. */
    private fun scrolledOrderIds(): List<Long> {
        val list = activity.findViewById<RecyclerView>(R.id.fragmentHistoryRecyclerView)
        // Each pass scrolls to the current last row, lays the list out by hand at 1080 by 1920 so
        // the end rows get bound, and idles so a page loaded on reaching the end gets added; two
        // passes bring in all twelve orders of the paging test.
        repeat(2) {
            list.scrollToPosition(list.adapter!!.itemCount - 1)
            list.measure(0, 0)
            list.layout(0, 0, 1080, 1920)
            idle()
        }
        // The adapter's item ids are compared with order ids, so they must be the orders' ids.
        return (0 until list.adapter!!.itemCount).map { list.adapter!!.getItemId(it) }
    }

    @Test
    fun theHistoryLoadsPageByPageOnScrollAndShowsANetworkError() {
        signIn()
        val finished = (1..12).map { finishedOrder(1) }
        OrdersTest().placeOrder(1)
        start()
        openHistory()
        // Twelve finished orders come back newest first across pages, and the thirteenth,
        // unfinished order is absent.
        assertEquals(finished.reversed(), scrolledOrderIds())

        server.isReachable = false
        // Leaves the history through the router, so the next menu click loads it afresh, now with
        // the server unreachable.
        App.router.exit()
        click(R.id.slidingMenuHistoryTextView)
        // This failed load shows a network error toast rather than the fail screen.
        assertEquals(activity.getString(R.string.error_network), ShadowToast.getTextOfLatestToast())
    }

    private fun openDetails() {
        openHistory()
        rows(R.id.fragmentHistoryRecyclerView).first().performClick()
        idle()
        assertTrue(screen() is HistoryDetailsFragment)
    }

    @Test
    fun theDetailsShowTheOrderAndRepeatOrReverseItsRoute() {
        signIn()
        finishedOrder(1, 2)
        start()
        openDetails()
        // The details show the creation time in English, formatted d MMMM yyyy, HH:mm after For,
        // and the title of the last stop, places[2].
        assertTrue(texts().containsAll(listOf("For " + SimpleDateFormat("d MMMM yyyy, HH:mm", Locale.ENGLISH).format(Date(server.orders.last().created)), server.places[2].place.title)))
        // The expected sum is read from the server's own copy of the order, so the test does not
        // fix a price.
        val toPay = server.order(App.settings.token!!, server.orders.last().id).payment.total.toPlainString()
        assertEquals(listOf("Cash", toPay), listOf(R.id.historyDetailsTitlePaymentTypeTextView, R.id.historyDetailsUsedToPayTextView)
            .map { activity.findViewById<TextView>(it).text.toString() })
        click(R.id.historyDetailsRepeatRouteTextView)
        assertTrue(screen() is OrderCreationMapFragment)
        // Repeat keeps the route as it was: departure places[0], then places[1] and places[2] as
        // destinations.
        assertEquals(server.places[0], App.orderDraft.departure)
        assertEquals(listOf(server.places[1], server.places[2]), App.orderDraft.destinations)

        App.router.exit()
        idle()
        openDetails()
        // Reverse makes the last stop the departure and turns the order of the rest around, ending
        // at the old departure.
        click(R.id.historyDetailsReversRouteTextView)
        assertEquals(server.places[2], App.orderDraft.departure)
        assertEquals(listOf(server.places[1], server.places[0]), App.orderDraft.destinations)
    }

    @Test
    fun aDeletedOrderLeavesTheHistoryAfterItsConfirm() {
        signIn()
        val kept = finishedOrder(1)
        finishedOrder(2)
        start()
        openDetails()
        click(R.id.historyDetailsDeleteOrderTextView)
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        idle()
        assertTrue(screen() is HistoryFragment)
        // The first row opened is the newest order, so the second one placed is deleted and only
        // the first remains, both on the server's first history page and in the list.
        assertEquals(listOf(kept), server.orderHistory(App.settings.token!!, 0).map { it.id })
        assertEquals(1, rows(R.id.fragmentHistoryRecyclerView).size)
        assertEquals(listOf(kept), scrolledOrderIds())
    }

    @Test
    fun theToolbarArrowsGoFromTheDetailsToTheHistoryAndOnToTheMap() {
        signIn()
        finishedOrder(1)
        start()
        // Records the class of the screen the app starts on, so the last arrow's target need not
        // be named.
        val map = screen()!!.javaClass
        openDetails()
        // The first ImageButton in each toolbar is taken as its back arrow; it is pressed once per
        // expected screen, going back one screen each time.
        listOf(HistoryFragment::class.java, map).forEach { expected ->
            val toolbar = screen()!!.requireView().findViewById<Toolbar>(R.id.toolbar)
            (0 until toolbar.childCount).map { toolbar.getChildAt(it) }.first { it is ImageButton }.performClick()
            idle()
            assertEquals(expected, screen()!!.javaClass)
        }
    }
}
