/*
 * Drives the orders list against the in-process server stub. Each test signs in, places orders
 * with placeOrder, then changes them on the server through assignCar or setOrderState and reads
 * what the list, its adapter or the waiting screen shows. Rows come back as text lists from
 * rowTexts. The list only picks up server changes after its presenter refreshes and idle() has
 * run.
 */
package app

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import by.bertel.kareta.client.R
import com.gartebex.ui.main.orderWaitingScreen.OrderWaitingFragment
import com.gartebex.ui.main.orderProcessing.OrderProcessingFragment
import com.gartebex.ui.main.ordersList.OrdersListFragment
import di.App
import model.CarInfo
import model.OrderAnswer
import model.OrderDraft
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import state.OrderState
import utils.formatAsCarRegNumber

/** The user's current orders and an order's car, as the server moves the order on. */
class OrdersTest : AppTest() {

    /**
     * Its plate "1234AB7" is in raw form; the list is expected to show it as "1234 AB-7".
     */
    private val car = CarInfo("1234AB7", "Skoda Octavia", "Skoda", "Octavia", "White")

    /** An order from the first known place, as the order screen would send it. */
    fun placeOrder(vararg stops: Int): Long {
        val draft = OrderDraft().apply {
            departure = server.places[0]
            stops.forEach { destinations += server.places[it] }
            tariffId = 1
            // An order with no stops gets no price; otherwise it takes the price of the first
            // estimate for the route.
            price = if (stops.isEmpty()) null else server.estimates(points[0], server.route(points))[0].price
        }
        // The cast assumes the server accepts the draft; any other answer fails the test with a
        // ClassCastException.
        return (server.createOrder(App.settings.token!!, draft) as OrderAnswer.Created).orderId
    }

    private fun openMyOrders() {
        start()
        click(R.id.slidingMenuMyOrdersTextView)
        assertTrue(screen() is OrdersListFragment)
    }

    /**
     * mapNotNull drops views a row does not contain, so each row yields only the texts it has, in
     * this fixed order: state, plate, single address, address list.
     */
    private fun rowTexts() = rows(R.id.ordersListRecyclerView).map { row ->
        listOf(R.id.itemOrderStateTextView, R.id.itemRegNumTextView, R.id.itemOrdersOneAddressTextView, R.id.addressListTextView)
            .mapNotNull { row.findViewById<TextView>(it)?.text?.toString() }
    }

    @Test
    fun theMenuListsCurrentOrdersAndRefreshShowsTheCarAssigned() {
        signIn()
        val id = placeOrder(2)
        openMyOrders()
        // A searching order has no car yet, so its plate text is empty.
        assertEquals(listOf(listOf(activity.getString(R.string.order_state_search), "", "Independence Avenue 1", "Railway Station")), rowTexts())

        server.assignCar(id, car)
        (screen() as OrdersListFragment).presenter.onRefresh()
        idle()
        assertEquals(listOf(activity.getString(R.string.order_state_set), "1234 AB-7"), rowTexts()[0].take(2))

        // A completed order drops out of the current list, so after the refresh no rows remain.
        server.setOrderState(id, OrderState.COMPLETED.stateId!!)
        (screen() as OrdersListFragment).presenter.onRefresh()
        idle()
        assertEquals(0, rowTexts().size)
    }

    @Test
    fun aRecycledRowKeepsNoCarOrTimeOfTheOrderItShowedBefore() {
        signIn()
        server.assignCar(placeOrder(), car)
        val timed = placeOrder()
        // Setting the time 3,600,000 ms (one hour) ahead gives this order a scheduled time.
        server.orders.first { it.id == timed }.draft.time = System.currentTimeMillis() + 3_600_000
        placeOrder()
        openMyOrders()
        val list = activity.findViewById<RecyclerView>(R.id.ordersListRecyclerView)
        val adapter = list.adapter!!
        // One holder is rebound to different positions to show whether binding clears views that
        // the previous order left visible.
        val row = adapter.onCreateViewHolder(list, 0)
        val shown = { id: Int -> row.itemView.findViewById<View>(id).visibility == View.VISIBLE }
        // The assertions expect position 2 to be the order with the car, 1 the timed one and 0 the
        // plain one.
        adapter.onBindViewHolder(row, 2)
        assertTrue(shown(R.id.itemCarContLinearLayout))
        adapter.onBindViewHolder(row, 1)
        assertEquals(listOf(false, true), listOf(shown(R.id.itemCarContLinearLayout), shown(R.id.itemTimeTextView)))
        adapter.onBindViewHolder(row, 0)
        assertFalse(shown(R.id.itemTimeTextView))
    }

    @Test
    fun theWaitingCarIsShownAndComingOutIsSent() {
        signIn()
        val id = placeOrder()
        server.assignCar(id, car)
        server.setOrderState(id, OrderState.WAITING.stateId!!)
        openMyOrders()
        rows(R.id.ordersListRecyclerView)[0].performClick()
        idle()
        assertTrue(screen() is OrderWaitingFragment)
        assertTrue(texts().containsAll(listOf("White", "Skoda Octavia", "1234AB7")))
        click(R.id.taxiWaitingReportExitButton)
        // Pressing the exit report marks the client as coming out on the server's order.
        assertTrue(server.orders.first { it.id == id }.isClientComingOut)
        assertTrue(screen() is OrderProcessingFragment)
    }

    @Test
    fun eachStateHasItsIconAndTextAndUnknownIdsHaveNone() {
        assertEquals(OrderState.WAITING, OrderState.fromId(5))
        assertEquals(R.drawable.car_icon, OrderState.fromId(5).imageResource)
        assertEquals(R.string.order_state_search, OrderState.fromId(1).stateText)
        assertEquals(OrderState.UNKNOWN, OrderState.fromId(null))
        assertEquals(null, OrderState.fromId(42).stateText)
        // Four digits, two letters and a final digit gain a space and a hyphen; a plate already in
        // another form is left as it is.
        assertEquals("1234 AB-7", "1234AB7".formatAsCarRegNumber())
        assertEquals("AB 1234", "AB 1234".formatAsCarRegNumber())
    }
}
