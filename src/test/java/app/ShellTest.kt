/*
 * Tests the main activity's shell: the side menu, notification and link intents, the chat banner,
 * the dispatcher call and location permissions. Intents are passed in at start or through the
 * activity controller's newIntent. What the activity launched is read back from Robolectric's
 * record of started activities. Permission flows call onRequestPermissionsResult directly after
 * granting the permissions on the shadow application.
 */
package app

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.location.LocationManager
import android.os.Bundle
import android.provider.Settings
import android.view.View
import androidx.appcompat.app.AlertDialog
import androidx.drawerlayout.widget.DrawerLayout
import org.robolectric.RuntimeEnvironment
import by.bertel.kareta.client.R
import com.gartebex.ui.main.departureAddressMapScreen.DepartureMapFragment
import com.gartebex.ui.main.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import di.App
import com.gartebex.ui.main.history.HistoryFragment
import com.gartebex.ui.main.myAddresses.MyAddressFragment
import com.gartebex.ui.main.paymentMethods.selection.PaymentSelectionFragment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import widgets.ChatMessageGestureListener

class ShellTest : AppTest() {

    /**
     * Both location permissions, in the order the activity is expected to request and receive
     * them.
     */
    private val locationPermissions =
        arrayOf(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION)

    /**
     * The banner counts as shown at translationY 0 and as hidden when moved up, at a negative
     * translationY.
     */
    private fun banner() = activity.findViewById<View>(R.id.activityMainChatMessageView)

    /**
     * Builds an intent to MainActivity carrying the kind chosen by the test and order id "7" as
     * extras.
     */
    private fun notification(kind: String) = Intent(RuntimeEnvironment.getApplication(), MainActivity::class.java)
        .putExtras(Bundle().apply { putString("kind", kind); putString("orderId", "7") })

    @Test
    fun startsOnTheDefaultScreenWithTheMenuLocked() {
        start()
        assertTrue(screen() is DepartureMapFragment)
        assertTrue(texts().contains(activity.getString(R.string.request_registration)))
        val drawer = activity.findViewById<DrawerLayout>(R.id.activityMainDrawerLayout)
        // A guest cannot open the menu; it stays locked closed on the start side.
        assertEquals(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, drawer.getDrawerLockMode(android.view.Gravity.START))
    }

    @Test
    fun signedInTheMenuUnlocksAndOpensEachSection() {
        signIn()
        start()
        val drawer = activity.findViewById<DrawerLayout>(R.id.activityMainDrawerLayout)
        assertEquals(DrawerLayout.LOCK_MODE_UNLOCKED, drawer.getDrawerLockMode(android.view.Gravity.START))
        mapOf(R.id.slidingMenuHistoryTextView to HistoryFragment::class, R.id.slidingMenuMyAddressesTextView to MyAddressFragment::class,
            R.id.slidingMenuPaymentMethodsTextView to PaymentSelectionFragment::class).forEach { (entry, section) ->
            click(entry)
            // Each entry opens its section, and exit returns to the previous screen before the
            // next entry is clicked.
            assertEquals(section, screen()!!::class)
            App.router.exit()
            idle()
        }
    }

    @Test
    fun aChatJoinRequestShowsTheBannerAndOtherKindsTheDefaultScreen() {
        start(notification("chat-join-request"))
        assertEquals(0f, banner().translationY)
        // Any kind other than the chat join request leaves the default screen in place.
        controller.newIntent(notification("order-assigned"))
        idle()
        assertTrue(screen() is DepartureMapFragment)
    }

    private fun link(orderId: String) = Intent(Intent.ACTION_VIEW,
        android.net.Uri.parse("https://kareta.page.link/?kind=order-completed&orderId=$orderId"))

    @Test
    fun aLinkIsFollowedOnceAndANewIntentsLinkIsFollowed() {
        start(link("5"))
        assertEquals("5", shadowOf(activity).nextStartedActivity.getStringExtra("orderId"))
        // Pausing and resuming with the same intent must not follow the link a second time.
        controller.pause().resume()
        idle()
        assertEquals(null, shadowOf(activity).nextStartedActivity)
        // A new intent between pause and resume brings its own link, which is followed.
        controller.pause().newIntent(link("8")).resume()
        idle()
        assertEquals("8", shadowOf(activity).nextStartedActivity.getStringExtra("orderId"))
    }

    @Test
    fun theBannerIsSwipedAwayUpOrSideways() {
        start(notification("chat-join-request"))
        val gestures = ChatMessageGestureListener(activity)
        // An upward fling of −2000 on the y axis moves the banner above the screen.
        gestures.onFling(null, obtainEvent(), 0f, -2000f)
        idle(1)
        assertTrue(banner().translationY < 0)

        activity.showChatMessageView()
        idle(1)
        // A sideways fling also hides the banner upward and leaves translationX at 0.
        gestures.onFling(null, obtainEvent(), -2000f, 0f)
        idle(1)
        assertEquals(0f, banner().translationX)
        assertTrue(banner().translationY < 0)
    }

    /**
     * Creates an ACTION_UP event at the origin; the listener is given only this second event.
     */
    private fun obtainEvent() = android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_UP, 0f, 0f, 0)

    @Test
    fun callingTheDispatcherAsksTheServerAndSaysItWorked() {
        start()
        signIn()
        click(R.id.slidingMenuCallDispatcherTextView)
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        idle()
        // The server records one call, made with the signed-in phone number.
        assertEquals(listOf("+375 29 123-45-67"), server.dispatcherCalls)
        idle(1)
        assertTrue(texts().contains(activity.getString(R.string.sliding_menu_call_dispatcher_request_success)))
    }

    @Test
    fun aFailedDispatcherCallSaysSo() {
        start()
        server.isReachable = false
        click(R.id.slidingMenuCallDispatcherTextView)
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        idle()
        idle(1)
        assertTrue(texts().contains(activity.getString(R.string.sliding_menu_call_dispatcher_error)))
    }

    @Test
    fun aLocationPermissionDeniedForGoodLeadsToTheSettings() {
        start()
        activity.requestLocationPermissions(true)
        // The first request uses code 1001.
        assertEquals(1001, shadowOf(activity).lastRequestedPermission.requestCode)
        // Asking again shows a dialog whose positive button opens the app's details in the system
        // settings.
        activity.requestLocationPermissions(true)
        // Earlier started activities are cleared, so the next one read is the settings intent.
        shadowOf(activity).clearNextStartedActivities()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        idle()
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(activity).nextStartedActivity.action)
    }

    @Test
    fun aGrantedPermissionStartsUpdatesOrChecksTheSettings() {
        start()
        val locationManager = activity.getSystemService(LocationManager::class.java)
        shadowOf(activity.application).grantPermissions(*locationPermissions)
        val granted = intArrayOf(PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED)

        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, false)
        shadowOf(locationManager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false)
        // With both providers off, the granted result leads to an intent sender request with code
        // 1 instead of location updates.
        activity.onRequestPermissionsResult(1001, locationPermissions, granted)
        idle()
        assertEquals(1, shadowOf(activity).lastIntentSenderRequest.requestCode)

        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true)
        activity.onRequestPermissionsResult(1001, locationPermissions, granted)
        // With GPS enabled, the same result registers a listener for GPS updates.
        assertTrue(shadowOf(locationManager).getLocationUpdateListeners(LocationManager.GPS_PROVIDER).isNotEmpty())
    }
}
