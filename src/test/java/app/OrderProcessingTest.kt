/*
 * Covers the screen of an order already placed. Each test signs in, places an order with
 * OrdersTest's placeOrder, changes it on the server with assignCar, setOrderState or moveCar, and
 * starts MainActivity with a kind extra and an orderId extra. Assertions check the bottom sheet's
 * texts, the map's route and markers, the dialogs, and the server's copy of the order, which the
 * screen's buttons change. ProcessingDestinationsTest covers the stops list of a running order,
 * whose edits go to the server rather than to the local draft.
 */
package app

import android.content.DialogInterface
import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.gartebex.ui.main.orderProcessing.destinationAddresses.ProcessingDestinationAddressFragment
import j7.AddressListAdapter
import androidx.appcompat.app.AlertDialog
import by.bertel.kareta.client.R
import com.gartebex.ui.main.MainActivity
import com.gartebex.ui.main.departureAddressMapScreen.DepartureMapFragment
import com.gartebex.ui.main.orderOptions.editOrderComment.EditOrderCommentFragment
import com.gartebex.ui.main.orderProcessing.OrderProcessingFragment
import com.gartebex.ui.main.orderProcessing.OrderProcessingPresenter
import com.google.android.material.bottomsheet.BottomSheetBehavior
import di.App
import model.CarInfo
import model.GeoPoint
import model.OrderInfo
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import state.OrderState
import utils.splitPrice
import java.math.BigDecimal

/** An order in progress, opened as its notification opens it, while the server moves it on. */
class OrderProcessingTest : AppTest() {

    /**
     * The plate is written without spaces here; the screen is expected to show it as "No. 1234
     * AB-7".
     */
    private val car = CarInfo("1234AB7", "Skoda Octavia", "Skoda", "Octavia", "White")

    private fun openOrder(id: Long) {
        // The order id is passed as a string extra.
        start(Intent(App.instance, MainActivity::class.java).putExtra("kind", "order-assigned").putExtra("orderId", "$id"))
        assertTrue(screen() is OrderProcessingFragment)
    }

    /**
     * Reads the server's own order, so changes made through it bypass the app; first throws if no
     * order has this id.
     */
    private fun order(id: Long) = server.orders.first { it.id == id }

    /** The change menu of an order with a car on its way. */
    private fun openChangeMenu(): android.app.Dialog {
        signIn()
        // An OrdersTest instance is created here only to use its placeOrder helper.
        val id = OrdersTest().placeOrder()
        server.assignCar(id, car)
        openOrder(id)
        click(R.id.orderStatusButtonChangeOrderTextView)
        return ShadowDialog.getLatestDialog()
    }

    /**
     * Checks this view's own visibility only, unlike isShown, which also requires every parent to
     * be visible.
     */
    private fun visible(id: Int) = activity.findViewById<View>(id).visibility == View.VISIBLE

    private fun dialogButton(which: Int) {
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(which).performClick()
        idle()
    }

    @Test
    fun theOrderShowsItsStateCarPriceOptionsAndRoute() {
        signIn()
        val id = OrdersTest().placeOrder(2)
        // The option is set on the server's order after placing, so the screen sees it only from
        // the data it loads.
        order(id).draft.optionIds = setOf(1L)
        server.assignCar(id, car)
        openOrder(id)
        click(R.id.orderStatusHeaderView)
        // Tapping the header expands the bottom sheet.
        assertEquals(BottomSheetBehavior.STATE_EXPANDED, BottomSheetBehavior.from(activity.findViewById<View>(R.id.orderStatusBottomSheetLinearLayout)).state)
        val texts = texts()
        val cost = server.order(App.settings.token!!, id).cost.cost
        // Subtracting the screen texts removes every expected string that is shown, so an empty
        // remainder means all of them appear and a failure lists the missing ones; the price is
        // matched as the two parts splitPrice returns.
        assertEquals(emptyList<String>(), listOf(activity.getString(R.string.order_state_set), "Skoda Octavia", "White", "No. 1234 AB-7",
            splitPrice(cost).first, splitPrice(cost).second, "BYN", "Child seat", "Independence Avenue 1", "Railway Station") - texts)
        assertEquals(2, map().route.size)
        // Once the server moves the car, the car marker is expected to take the new position.
        server.moveCar(id, GeoPoint(53.9, 27.55))
        idle(5)
        assertEquals(GeoPoint(53.9, 27.55), map().markers.getValue("car").position)
        val zoom = map().zoom
        // Zoom plus raises the map zoom by exactly one level.
        click(R.id.orderStatusZoomPlusImageView)
        assertEquals(zoom + 1, map().zoom)
    }

    @Test
    fun theDriverOrTheDispatcherIsDialled() {
        signIn()
        val id = OrdersTest().placeOrder()
        server.assignCar(id, car)
        openOrder(id)
        click(R.id.orderStatusCallImageView)
        // The call icon leads through dialogs answered negative and then positive, ending in a
        // dial intent for the driver's phone.
        dialogButton(DialogInterface.BUTTON_NEGATIVE)
        dialogButton(DialogInterface.BUTTON_POSITIVE)
        // The started activity carries the dial intent inside its EXTRA_INTENT extra.
        val dial = shadowOf(activity).nextStartedActivity.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_DIAL, dial.action)
        assertEquals("tel:${server.order(App.settings.token!!, id).driverPhone}", dial.data.toString())
    }

    @Test
    fun aSearchingOrderIsCancelledAfterItsConfirm() {
        signIn()
        val id = OrdersTest().placeOrder()
        openOrder(id)
        // An order still searching for a car has no car block.
        assertFalse(visible(R.id.itemCarContLinearLayout))
        click(R.id.orderStatusButtonDeleteOrderTextView)
        // Cancelling takes effect only after the confirm; the server then shows CANCELLED and the
        // app returns to the departure map.
        dialogButton(DialogInterface.BUTTON_POSITIVE)
        assertEquals(OrderState.CANCELLED.stateId, order(id).stateId)
        assertTrue(screen() is DepartureMapFragment)
    }

    @Test
    fun theChangeMenuOffersWhatTheStateAllowsAndOpensTheComment() {
        val menu = openChangeMenu()
        val shown = { viewId: Int -> menu.findViewById<View>(viewId).visibility == View.VISIBLE }
        // With a car assigned, payment, address details and comment are offered, while options and
        // destinations are hidden.
        assertEquals(listOf(true, true, false, true, false), listOf(R.id.dialogChangeOrderParamsChangePaymentMethodTextView,
            R.id.dialogChangeOrderParamsAddressDetailsTextView, R.id.dialogChangeOrderParamsChangeOptionsTextView,
            R.id.dialogChangeOrderParamsChangeCommentTextView, R.id.dialogChangeOrderParamsDestinationAddressesTextView).map(shown))
        menu.findViewById<View>(R.id.dialogChangeOrderParamsChangeCommentTextView).performClick()
        idle()
        assertTrue(screen() is EditOrderCommentFragment)
    }

    @Test
    fun anOrderWithNoOptionsListShowsItsRoute() {
        signIn()
        val id = OrdersTest().placeOrder(2)
        order(id).draft.optionIds = setOf(1L)
        openOrder(id)
        click(R.id.orderStatusHeaderView)
        val info = server.order(App.settings.token!!, id)
        (screen() as OrderProcessingFragment).showOrderInfo(info.copy(orderCheck = OrderInfo.OrderCheck(null)))
        idle()
        // With no options list in the check, the route still shows and the option does not.
        assertTrue(texts().contains("Railway Station"))
        assertFalse(texts().contains("Child seat"))
    }

    @Test
    fun theChangeMenuClosesWhenThePhoneTurns() {
        val menu = openChangeMenu()
        assertTrue(menu.isShowing)
        // Recreating the activity must close the menu and bring the order screen back.
        controller.recreate()
        idle()
        assertFalse(menu.isShowing)
        assertTrue(screen() is OrderProcessingFragment)
    }

    @Test
    fun theFixedPriceGoesUpAndBackByItsStep() {
        signIn()
        val id = OrdersTest().placeOrder()
        openOrder(id)
        assertTrue(visible(R.id.orderStatusFixPriceSceneRoot))
        // Fixing the price opens the plus and minus controls.
        click(R.id.orderStatusFixedPriceImageView)
        idle(1)
        val cost = server.order(App.settings.token!!, id).cost.cost
        click(R.id.orderStatusPlusPriceImageView)
        // One plus adds PRICE_STEP to the server's fixed price, and the label shows the cost plus
        // 0.50 to two decimals, so a cost of 12.00 reads "12.50 BYN".
        assertEquals(cost + OrderProcessingPresenter.PRICE_STEP, order(id).fixedPrice)
        assertEquals("${(cost + BigDecimal("0.50")).setScale(2)} BYN", activity.findViewById<TextView>(R.id.orderStatusPriceTextView).text.toString())
        click(R.id.orderStatusMinusPriceImageView)
        // Stepping back down to the calculated cost clears the fixed price instead of storing that
        // cost.
        assertNull(order(id).fixedPrice)
    }

    @Test
    fun aFinishedOrderIsLockedAndOnlyCarStatesAllowChanges() {
        signIn()
        val id = OrdersTest().placeOrder()
        server.setOrderState(id, OrderState.COMPLETED.stateId!!)
        openOrder(id)
        // A completed order hides both the change button and the delete button.
        assertFalse(visible(R.id.orderStatusButtonChangeOrderTextView))
        assertFalse(visible(R.id.orderStatusButtonDeleteOrderTextView))
        // canChange is true for the first six states in declaration order and false for the last
        // three.
        assertEquals(listOf(true, true, true, true, true, true, false, false, false),
            OrderState.values().map { OrderProcessingPresenter.canChange(it) })
        // Only the first four states have their ids in OrderStateConstants.stateIds.
        assertEquals(listOf(true, true, true, true, false, false, false, false, false),
            OrderState.values().map { it.stateId in state.OrderStateConstants.stateIds })
        // splitPrice keeps two decimals, with the dot in the second part; 0.049 becomes ".05"
        // rather than being cut to ".04".
        assertEquals("12" to ".50", splitPrice(BigDecimal("12.5")))
        assertEquals("0" to ".05", splitPrice(BigDecimal("0.049")))
    }
}

/** The stops of an order on its way, changed from its prolongation. */
class ProcessingDestinationsTest : AppTest() {

    @Test
    fun stopsAreReorderedDeletedAndAddedOnTheServer() {
        signIn()
        // The order has two stops, Railway Station then Victory Square, as the assertions below
        // imply.
        val id = OrdersTest().placeOrder(2, 4)
        server.assignCar(id, CarInfo("1234AB7", null, "Skoda", "Octavia", "White"))
        server.setOrderState(id, OrderState.WORK.stateId!!)
        start(Intent(App.instance, MainActivity::class.java).putExtra("kind", "order-assigned").putExtra("orderId", "$id"))
        click(R.id.orderStatusButtonChangeOrderTextView)
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.dialogChangeOrderParamsDestinationAddressesTextView).performClick()
        idle()
        // The second address frame on the prolongation screen opens the stops list.
        click(R.id.orderProlongationSecondAddressFrameView)
        assertTrue(screen() is ProcessingDestinationAddressFragment)
        // Reads the stops from the server on each call, because edits on this screen go to the
        // server, not to App.orderDraft.
        val stops = { server.orders.first { it.id == id }.draft.destinations.map { it.place.title } }
        val adapter = { activity.findViewById<RecyclerView>(R.id.fragmentDestinationAddressesRecyclerView).adapter as AddressListAdapter }
        // Moving position 0 to 1 swaps the two stops on the server.
        adapter().onItemMove(0, 1)
        assertEquals(listOf("Victory Square", "Railway Station"), stops())
        adapter().onItemDismiss(0)
        idle()
        assertEquals(listOf("Railway Station"), stops())
        // Dismissing the last remaining stop is refused: the server keeps it and the list still
        // has one row.
        adapter().onItemDismiss(0)
        idle()
        assertEquals(listOf("Railway Station"), stops())
        assertEquals(1, rows(R.id.fragmentDestinationAddressesRecyclerView).size)

        click(R.id.fragmentDestinationAddressesAddAddressImageView)
        activity.findViewById<EditText>(R.id.geocodingAddressEditText).setText("Victory")
        idle()
        rows(R.id.geocodingRecyclerView).first().performClick()
        idle()
        // A stop added from the search is appended after the existing one.
        assertEquals(listOf("Railway Station", "Victory Square"), stops())
        assertEquals(2, rows(R.id.fragmentDestinationAddressesRecyclerView).size)
        // The close icon returns to the order screen.
        click(R.id.fragmentDestinationAddressesCloseAddressImageView)
        assertTrue(screen() is OrderProcessingFragment)
    }
}
