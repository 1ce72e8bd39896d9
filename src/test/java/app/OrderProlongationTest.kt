package app

import android.view.View
import by.bertel.kareta.client.R
import com.gartebex.ui.main.orderProlongation.OrderProlongationFragment
import com.gartebex.ui.navigation.OrderProlongationScreen
import di.App
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import state.OrderState

/** An order on its way whose route goes on further. */
class OrderProlongationTest : AppTest() {

    @Test
    fun theRouteReadsAsFirstPointAndTheRestIsReorderedOrDeleted() {
        signIn()
        val id = OrdersTest().placeOrder(2, 3, 4)
        server.setOrderState(id, OrderState.WORK.stateId!!)
        start()
        App.router.navigateTo(OrderProlongationScreen(server.order(App.settings.token!!, id)))
        idle()
        val fragment = screen() as OrderProlongationFragment
        assertTrue(texts().containsAll(listOf("Independence Avenue 1", "Railway Station → ... → Victory Square")))
        fragment.presenter.onStopMoved(0, 2)
        idle()
        assertEquals(listOf("Victory Square", "Airport", "Railway Station"), server.orders.first { it.id == id }.draft.destinations.map { it.place.title })
        assertTrue(texts().contains("Victory Square → ... → Railway Station"))

        click(R.id.orderProlongationDeleteRouteButton)
        assertTrue(server.orders.first { it.id == id }.draft.destinations.isEmpty())
        assertFalse(activity.findViewById<View>(R.id.orderProlongationSecondAddressFrameView).isShown)
        activity.onBackPressed()
        idle()
        assertFalse(screen() is OrderProlongationFragment)
    }
}
