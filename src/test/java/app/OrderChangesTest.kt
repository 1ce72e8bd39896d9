/*
 * Checks the comment and option editors for an order already sent. Each editor is opened straight
 * through the app router with the order's id, rather than through the order's own screen. Changes
 * are then read back from the server's copy of the order, found by that id.
 */
package app

import android.widget.EditText
import by.bertel.kareta.client.R
import com.gartebex.ui.main.orderOptions.editOrderComment.EditOrderCommentFragment
import com.gartebex.ui.main.orderOptions.editOrderOptions.EditOrderOptionsFragment
import com.gartebex.ui.navigation.EditOrderCommentScreen
import com.gartebex.ui.navigation.EditOrderOptionsScreen
import di.App
import model.EditCommentData
import model.EditOptionsData
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import state.OrderState

/** The changes to an order already sent, as the order's screen opens them. */
class OrderChangesTest : AppTest() {

    private fun order(id: Long) = server.orders.first { it.id == id }

    /**
     * The router switches screens; idling then lets the new screen settle before the test looks at
     * it.
     */
    private fun open(screen: ru.terrakok.cicerone.Screen) {
        App.router.navigateTo(screen)
        idle()
    }

    @Test
    fun theCommentIsChangedOnTheServerUnlessTheOrderIsOver() {
        signIn()
        val id = OrdersTest().placeOrder()
        start()
        open(EditOrderCommentScreen(EditCommentData(id, "")))
        assertTrue(screen() is EditOrderCommentFragment)
        activity.findViewById<EditText>(R.id.fragmentEditOrderCommentEditText).setText("Gate 3")
        click(R.id.fragmentEditOrderCommentSubmitCommentTextView)
        // The comment sent is stored on the server, and the editor closes.
        assertEquals("Gate 3", order(id).draft.comment)
        assertFalse(screen() is EditOrderCommentFragment)

        // Once the order is cancelled, the server keeps the old comment and the editor shows the
        // order-locked text.
        server.setOrderState(id, OrderState.CANCELLED.stateId!!)
        open(EditOrderCommentScreen(EditCommentData(id, "Gate 3")))
        activity.findViewById<EditText>(R.id.fragmentEditOrderCommentEditText).setText("Gate 4")
        click(R.id.fragmentEditOrderCommentSubmitCommentTextView)
        assertEquals("Gate 3", order(id).draft.comment)
        assertTrue(texts().contains(activity.getString(R.string.order_locked)))
    }

    @Test
    fun anOptionTappedIsChangedOnTheServerAndBackCloses() {
        signIn()
        val id = OrdersTest().placeOrder()
        start()
        open(EditOrderOptionsScreen(EditOptionsData(id)))
        assertTrue(screen() is EditOrderOptionsFragment)
        // The second option row carries id 2; one tap sends the new set of options to the server
        // with no save step.
        rows(R.id.fragmentEditOrderOptionsOptionRecyclerView)[1].performClick()
        assertEquals(setOf(2L), order(id).draft.optionIds)
        // The toolbar's back image closes the editor.
        click(R.id.rangeOptionsToolbarBackImageView)
        assertFalse(screen() is EditOrderOptionsFragment)
    }
}
