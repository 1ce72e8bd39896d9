/*
 * Follows a running order with three stops through its prolongation screen. The header shows the
 * first and last stops with the middle elided, a move made through the presenter is checked on the
 * server and in the header, and deleting the route empties the server's stops. The test then
 * reopens the menu item and adds a stop by search, which must end up as the order's only stop.
 */
package app

import android.content.Intent
import android.view.View
import android.widget.EditText
import by.bertel.kareta.client.R
import com.gartebex.ui.main.MainActivity
import com.gartebex.ui.main.orderProcessing.OrderProcessingFragment
import com.gartebex.ui.main.orderProcessing.destinationAddresses.ProcessingDestinationAddressFragment
import com.gartebex.ui.main.orderProlongation.OrderProlongationFragment
import di.App
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.shadows.ShadowDialog
import state.OrderState

/** An order on its way whose route goes on further, opened from the order's change menu; with no stops left, the stops' list opens. */
class OrderProlongationTest : AppTest() {

    @Test
    fun theRouteReadsAsFirstPointAndTheRestIsReorderedOrDeleted() {
        signIn()
        // Three stops, Railway Station, Airport and Victory Square, which the header reads as
        // first → ... → last.
        val id = OrdersTest().placeOrder(2, 3, 4)
        server.setOrderState(id, OrderState.WORK.stateId!!)
        start(Intent(App.instance, MainActivity::class.java).putExtra("kind", "order-assigned").putExtra("orderId", "$id"))
        click(R.id.orderStatusButtonChangeOrderTextView)
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.dialogChangeOrderParamsDestinationAddressesTextView).performClick()
        idle()
        val fragment = screen() as OrderProlongationFragment
        assertTrue(texts().containsAll(listOf("Independence Avenue 1", "Railway Station → ... → Victory Square")))
        // Moving 0 to 2 exchanges the two ends: Railway, Airport, Victory becomes Victory,
        // Airport, Railway, not a shift that would put Airport first.
        fragment.presenter.onStopMoved(0, 2)
        idle()
        assertEquals(listOf("Victory Square", "Airport", "Railway Station"), server.orders.first { it.id == id }.draft.destinations.map { it.place.title })
        assertTrue(texts().contains("Victory Square → ... → Railway Station"))

        // Deleting the route clears every stop on the server at once and hides the second address.
        click(R.id.orderProlongationDeleteRouteButton)
        assertTrue(server.orders.first { it.id == id }.draft.destinations.isEmpty())
        assertFalse(activity.findViewById<View>(R.id.orderProlongationSecondAddressFrameView).isShown)
        activity.onBackPressed()
        idle()
        assertTrue(screen() is OrderProcessingFragment)

        click(R.id.orderStatusButtonChangeOrderTextView)
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.dialogChangeOrderParamsDestinationAddressesTextView).performClick()
        idle()
        assertTrue(screen() is ProcessingDestinationAddressFragment)
        click(R.id.fragmentDestinationAddressesAddAddressImageView)
        activity.findViewById<EditText>(R.id.geocodingAddressEditText).setText("Victory")
        idle()
        rows(R.id.geocodingRecyclerView).first().performClick()
        idle()
        // The searched place becomes the order's only stop.
        assertEquals(listOf("Victory Square"), server.orders.first { it.id == id }.draft.destinations.map { it.place.title })
    }
}
