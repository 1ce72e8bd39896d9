/*
 * Exercises the first map screen, where the pin picks the departure. A guest sees the sign-in bar
 * and a locked drawer, while a signed-in user gets the menu. The address under the pin comes from
 * the test server as the map camera moves. Nearby drivers show as markers keyed by their ids, and
 * points outside the service raise an overlay. Accepting the pin stores its place as the departure
 * of App.orderDraft and moves on to order creation.
 */
package app

import android.animation.AnimatorSet
import android.graphics.Canvas
import android.view.Gravity
import android.view.View
import android.widget.ImageButton
import android.widget.TextView
import androidx.drawerlayout.widget.DrawerLayout
import by.bertel.kareta.client.R
import com.gartebex.ui.common.serviceNotSupported.ServiceNotSupportedOverlayFragment
import com.gartebex.ui.main.MainPresenter
import com.gartebex.ui.main.agreement.AgreementFragment
import com.gartebex.ui.main.departureAddressMapScreen.DepartureMapFragment
import com.gartebex.ui.main.orderCreation.OrderCreationMapFragment
import android.location.Location
import androidx.appcompat.widget.Toolbar
import di.App
import model.DriverLocation
import model.GeoPoint
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf

class DepartureMapTest : AppTest() {

    private fun addressText() = activity.findViewById<TextView>(R.id.departureMapFragmentAddressTextView).text.toString()

    private fun drawer() = activity.findViewById<DrawerLayout>(R.id.activityMainDrawerLayout)

    @Test
    fun aGuestGetsTheSignInBarAndALockedMenu() {
        start()
        assertTrue(screen() is DepartureMapFragment)
        // LOCK_MODE_LOCKED_CLOSED keeps a guest from swiping the menu open.
        assertEquals(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, drawer().getDrawerLockMode(Gravity.START))
        assertTrue(activity.findViewById<View>(R.id.toolbarRequestRegistrationFrameLayout).isShown)
        click(R.id.toolbarRequestRegistrationFrameLayout)
        assertTrue(screen() is AgreementFragment)
    }

    @Test
    fun aSignedInUserOpensTheMenuFromTheToolbar() {
        // Signing in before start means the activity is created already signed in.
        signIn()
        start()
        assertEquals(DrawerLayout.LOCK_MODE_UNLOCKED, drawer().getDrawerLockMode(Gravity.START))
        assertFalse(activity.findViewById<View>(R.id.toolbarRequestRegistrationFrameLayout).isShown)
        val toolbar = activity.findViewById<Toolbar>(R.id.toolbar)
        (0 until toolbar.childCount).map { toolbar.getChildAt(it) }.first { it is ImageButton }.performClick()
        // The drawer slides as the screen is drawn, which the phone's host does not do by itself.
        repeat(10) {
            // Each round advances 100 ms and draws the whole window. The ten rounds give the
            // drawer's slide one second to finish.
            shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100))
            activity.window.decorView.draw(Canvas())
        }
        assertTrue(drawer().isDrawerOpen(Gravity.START))
    }

    @Test
    fun thePinShowsTheAddressUnderItOrPointOnMap() {
        start()
        // A point on a known place shows that place's title. A point the server has no address for
        // shows the point_to_maps prompt.
        map().moveCamera(GeoPoint(53.8907, 27.5500))
        assertEquals("Railway Station", addressText())
        map().moveCamera(GeoPoint(53.95, 27.70))
        assertEquals(activity.getString(R.string.point_to_maps), addressText())
    }

    @Test
    fun nearbyCarsFollowTheirDriversAndLeave() {
        start()
        // Right after start, the map holds markers for drivers 101, 102 and 103, keyed by their
        // ids as strings.
        assertEquals(setOf("101", "102", "103"), map().markers.keys)
        val moved = GeoPoint(53.9040, 27.5650)
        server.moveDriver(DriverLocation(101, 1, 90.0, moved))
        server.removeDriver(103)
        // Advances five seconds of main-looper time before the markers are checked again.
        idle(5)
        assertEquals(setOf("101", "102"), map().markers.keys)
        // The moved driver's marker must sit at the new point, not merely remain on the map.
        assertEquals(moved, map().markers.getValue("101").position)
        // A driver that left and comes back must get a visible marker again.
        server.moveDriver(DriverLocation(103, 1, 0.0, GeoPoint(53.9030, 27.5600)))
        idle(5)
        assertTrue(map().markers.getValue("103").visible)
    }

    @Test
    fun locateMeIsDimmedWithoutLocationAndAsksForIt() {
        start()
        val locateMe = activity.findViewById<View>(R.id.viewLocateMe)
        // Without location, locate me is drawn at 0.7 alpha, and a click asks for the permission
        // under request code 1001.
        assertEquals(0.7f, locateMe.alpha)
        locateMe.performClick()
        assertEquals(1001, shadowOf(activity).lastRequestedPermission.requestCode)
    }

    @Test
    fun aFavouriteAddressIsPickedFromTheFooter() {
        // The favourite is stored for the signed-in phone before start. Picking it must show
        // Victory Square, the title of server.places[4].
        server.addFavorite(signIn(), "Home", server.places[4])
        start()
        val row = activity.findViewById<TextView>(R.id.itemMyFavoriteAddressTextView)
        assertEquals("Home", row.text.toString())
        row.performClick()
        idle()
        assertEquals("Victory Square", addressText())
    }

    @Test
    fun outsideTheServiceTheOverlayShowsAndLocateMeReturns() {
        start()
        // The point 55.0, 30.0 lies outside the service. It must add exactly one overlay child to
        // the map screen and hide the accept button.
        map().moveCamera(GeoPoint(55.0, 30.0))
        idle()
        val overlay = screen()!!.childFragmentManager.fragments.filterIsInstance<ServiceNotSupportedOverlayFragment>().single()
        assertFalse(activity.findViewById<View>(R.id.departureMapFragmentAcceptImageView).isShown)
        // The overlay's locate me uses MainPresenter.lastLocation. The test sets that field
        // directly, and the @Before step clears it for each test.
        MainPresenter.lastLocation = Location("gps").apply { latitude = 53.9086; longitude = 27.5750 }
        overlay.requireView().findViewById<View>(R.id.locateMeImageView).performClick()
        idle()
        assertEquals("Victory Square", addressText())
        // Returning into the service must remove the overlay.
        assertTrue(screen()!!.childFragmentManager.fragments.none { it is ServiceNotSupportedOverlayFragment })
    }

    @Test
    fun acceptingTakesThePinAddressIntoANewOrder() {
        start()
        // The place under the pin, Nemiga Street 5, must become the draft's departure and show on
        // the next screen.
        map().moveCamera(GeoPoint(53.9040, 27.5530))
        click(R.id.departureMapFragmentAcceptImageView)
        assertTrue(screen() is OrderCreationMapFragment)
        assertEquals("Nemiga Street 5", App.orderDraft.departure!!.place.title)
        assertTrue(texts().contains("Nemiga Street 5"))
    }

    @Test
    fun theSignInBarsArrowsRunOnceOnComingBack() {
        start()
        click(R.id.toolbarRequestRegistrationFrameLayout)
        activity.onBackPressed()
        idle()
        assertTrue(screen() is DepartureMapFragment)
        // Reads the private arrowAnimatorSet by reflection. After the screen is shown again it
        // must still hold exactly three child animations, so coming back adds none.
        val arrows = DepartureMapFragment::class.java.getDeclaredField("arrowAnimatorSet").apply { isAccessible = true }
        assertEquals(3, (arrows.get(screen()) as AnimatorSet).childAnimations.size)
    }
}
