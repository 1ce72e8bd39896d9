/*
 * Drives the app against the test server to check the fail screen. Each test first makes a server
 * call fail, either by making the server unreachable or by swapping in a token the server does not
 * know. It then checks which message the fail screen shows, and where its retry button leads once
 * the cause is gone. The connection test also fakes the phone's network state through Robolectric
 * shadows, because in that test a reachable server alone does not clear the connection message.
 */
package app

import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.net.wifi.WifiManager
import by.bertel.kareta.client.R
import com.gartebex.ui.main.MainActivity
import com.gartebex.ui.main.departureAddressMapScreen.DepartureMapFragment
import com.gartebex.ui.main.failScreen.FailScreenFragment
import com.gartebex.ui.main.history.historyDetails.HistoryDetailsFragment
import com.gartebex.ui.main.orderProcessing.OrderProcessingFragment
import di.App
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkInfo
import state.OrderState

/** A server call that fails leads to the fail screen, which retries and goes back to the screen that failed. */
class FailScreenTest : AppTest() {

    /**
     * True only when the current screen is the fail screen and one of the visible texts equals the
     * given string resource, so a matching text on another screen does not count.
     */
    private fun shows(message: Int) = screen() is FailScreenFragment && texts().contains(activity.getString(message))

    private fun setPhoneOnline(online: Boolean) {
        val connectivity = App.instance.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // Installs a mobile network whose connected flag and state both follow online, so the
        // app's connectivity checks see the phone as on or off line.
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(null, ConnectivityManager.TYPE_MOBILE, 0,
            online, if (online) NetworkInfo.State.CONNECTED else NetworkInfo.State.DISCONNECTED))
        // Wi-Fi is given no connection info, leaving the mobile network set above as the one the
        // app sees.
        shadowOf(App.instance.getSystemService(Context.WIFI_SERVICE) as WifiManager).setConnectionInfo(null)
    }

    @Test
    fun aConnectionErrorAsksToCheckItAndRetriesUntilTheOrderIsBack() {
        signIn()
        val id = OrdersTest().placeOrder(1)
        // Starts the activity as if from an order-assigned push, with the placed order's id passed
        // as a string extra.
        start(Intent(App.instance, MainActivity::class.java).putExtra("kind", "order-assigned").putExtra("orderId", "$id"))
        server.isReachable = false
        setPhoneOnline(false)
        idle(5)
        assertTrue(shows(R.string.fail_screen_please_check_connection))

        server.isReachable = true
        click(R.id.failScreenButtonTextView)
        idle(5)
        // The server is back but the phone still reports no network, so a retry keeps the fail
        // screen with the same message.
        assertTrue(shows(R.string.fail_screen_please_check_connection))

        // No second click is made: going online is enough for the app to leave the fail screen and
        // show the order's processing screen.
        setPhoneOnline(true)
        idle(5)
        assertTrue(screen() is OrderProcessingFragment)
    }

    @Test
    fun aFailedCallFromTheSlidingMenuRetriesByStartingTheAppsScreensAnew() {
        signIn()
        start()
        server.isReachable = false
        click(R.id.slidingMenuBonusesTextView)
        idle()
        assertTrue(shows(R.string.fail_screen_please_check_connection))

        server.isReachable = true
        click(R.id.failScreenButtonTextView)
        idle()
        // A retry after a failed menu call does not reopen the bonuses screen; it lands on the
        // departure map instead.
        assertTrue(screen() is DepartureMapFragment)
    }

    @Test
    fun anotherErrorSaysSomethingWentWrongAndRetryReturnsToTheHistoryDetails() {
        val phone = signIn()
        // Marks the order completed, since the history lists finished orders.
        OrdersTest().placeOrder(1).also { server.setOrderState(it, OrderState.COMPLETED.stateId!!) }
        val token = App.settings.token!!
        start()
        click(R.id.slidingMenuHistoryTextView)
        // Swaps in a token the server does not recognise after the history has loaded, so the
        // details call fails with an error other than a connection one.
        App.settings.signIn("a token the server forgot", phone)
        rows(R.id.fragmentHistoryRecyclerView).first().performClick()
        idle()
        assertTrue(shows(R.string.fail_screen_something_went_wrong))

        // Puts the real token back so the retry can load the details again.
        App.settings.signIn(token, phone)
        click(R.id.failScreenButtonTextView)
        assertTrue(screen() is HistoryDetailsFragment)
    }
}
