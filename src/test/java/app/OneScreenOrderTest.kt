/*
 * Exercises the order form that the app opens on a single screen over the map when the one-screen
 * setting is on. Each test starts there with the camera moved to NEMIGA, whose place becomes the
 * departure. It then acts through clicks, searches and server changes, and checks the views by id
 * together with the shared order draft in App, which the form writes as the user acts. Server-side
 * settings such as tariffs, debt, drivers and the list of orders are changed on the test server to
 * steer what the form shows and whether an order is sent.
 */
package app

import android.animation.AnimatorSet
import android.graphics.Canvas
import android.text.Spanned
import android.view.Gravity
import android.view.View
import android.widget.EditText
import android.widget.ImageButton
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.Toolbar
import androidx.drawerlayout.widget.DrawerLayout
import androidx.recyclerview.widget.RecyclerView
import by.bertel.kareta.client.R
import com.gartebex.ui.main.agreement.AgreementFragment
import com.gartebex.ui.main.geocodingScreen.GeocodingFragment
import com.gartebex.ui.main.oneScreenOrderCreation.NextArrowSpan
import com.gartebex.ui.main.oneScreenOrderCreation.OneScreenOrderCreationFragment
import com.gartebex.ui.main.orderCreation.destinationAddresses.DestinationAddressesFragment
import di.App
import infodialog.InfoDialogFragment
import model.Address
import model.DriverLocation
import model.GeoPoint
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.util.Locale

/** The order made on one screen over the map, as the order settings can ask for. */
class OneScreenOrderTest : AppTest() {

    private fun text(id: Int) = activity.findViewById<TextView>(id).text.toString()

    /**
     * isShown is false unless the view and all of its parents are visible, so a view inside a
     * hidden panel does not count as shown.
     */
    private fun shown(id: Int) = activity.findViewById<View>(id).isShown

    private fun tariffRows() = rows(R.id.fragmentOneScreenOrderCreationTariffsRecyclerView)

    /**
     * Reads the text of the message view of the latest dialog.
     */
    private fun dialogMessage() = ShadowDialog.getLatestDialog().findViewById<TextView>(android.R.id.message).text.toString()

    /** The app starts on the one screen, its pin at Nemiga Street. */
    private fun startAtNemiga() {
        // The setting must be on before start, or the app opens on another screen.
        App.settings.isOneScreenOrder = true
        start()
        assertTrue(screen() is OneScreenOrderCreationFragment)
        // Moving the camera moves the pin; idling lets the pin's place be looked up and set as the
        // departure.
        map().moveCamera(NEMIGA)
        idle()
    }

    private fun addDestination(search: String) {
        click(R.id.fragmentOneScreenOrderCreationAddDestinationAddressImageView)
        assertTrue(screen() is GeocodingFragment)
        activity.findViewById<EditText>(R.id.geocodingAddressEditText).setText(search)
        idle()
        rows(R.id.geocodingRecyclerView).first().performClick()
        // Waits for the picked result to come back to the form before checking it.
        idle(1)
        assertTrue(screen() is OneScreenOrderCreationFragment)
    }

    @Test
    fun thePinsAddressIsTheDepartureWithItsDetails() {
        startAtNemiga()
        assertEquals("Nemiga Street 5", text(R.id.fragmentOneScreenOrderCreationAddressNameTextView))
        assertEquals("Nemiga Street 5", App.orderDraft.departure!!.place.title)
        // At a point where the test server has no place, the address line shows the point-to-map
        // text.
        map().moveCamera(GeoPoint(53.95, 27.70))
        assertEquals(activity.getString(R.string.point_to_maps), text(R.id.fragmentOneScreenOrderCreationAddressNameTextView))

        val station = server.places[2]
        // Details set on the draft's departure show as a comment once the pin lands on that
        // place's point: entrance 2 and flat 15 read "ent. 2 flat 15 ", with a trailing space.
        App.orderDraft.departure = station.copy(details = Address.Details("2", "15", null))
        map().moveCamera(station.location.point)
        assertEquals("ent. 2 flat 15 ", text(R.id.fragmentOneScreenOrderCreationAddressCommentTextView))
        assertTrue(shown(R.id.fragmentOneScreenOrderCreationAddressCommentTextView))
    }

    @Test
    fun destinationsAreAddedAndReadWithArrows() {
        startAtNemiga()
        // With no destination yet, the field shows the where-to prompt.
        assertEquals(activity.getString(R.string.order_creation_where_to), text(R.id.fragmentOneScreenOrderCreationAddressDestinationNameTextView))
        addDestination("Airport")
        assertEquals("Airport", text(R.id.fragmentOneScreenOrderCreationAddressDestinationNameTextView))
        // The city of the stop shows on its own line.
        assertEquals("Minsk", text(R.id.fragmentOneScreenOrderCreationCityDestinationAddressTextView))
        addDestination("Victory")
        val destinations = activity.findViewById<TextView>(R.id.fragmentOneScreenOrderCreationAddressDestinationNameTextView).text as Spanned
        // With two stops the field joins them with a # that carries a single NextArrowSpan.
        assertTrue(destinations.startsWith("Airport # "))
        assertEquals(1, destinations.getSpans(0, destinations.length, NextArrowSpan::class.java).size)

        click(R.id.fragmentOneScreenOrderCreationDestinationAddressImageView)
        assertTrue(screen() is DestinationAddressesFragment)
    }

    @Test
    fun tariffsArePricedForTheRouteAndDescribed() {
        startAtNemiga()
        // Before any destination, the first tariff row shows only its start price, 5.00 BYN after
        // from.
        assertEquals("from 5.00 BYN", tariffRows()[0].findViewById<TextView>(R.id.itemTariffPriceTextView).text.toString())
        addDestination("Airport")
        // The route length in km is the straight distance from NEMIGA to the airport point; the
        // first tariff prices it at 3.0 plus 0.9 per km, so for 20 km it would be 3.0 + 18.0 =
        // 21.00 BYN.
        val km = NEMIGA.distanceTo(GeoPoint(53.8825, 28.0308)) / 1000
        assertEquals(String.format("%.2f BYN", 3.0 + 0.9 * km), tariffRows()[0].findViewById<TextView>(R.id.itemTariffPriceTextView).text.toString())
        // The route info shows the km with one decimal, formatted for the US locale.
        assertEquals(activity.getString(R.string.f_r_info_km, String.format(Locale.US, "%.1f", km)), text(R.id.fragmentOneScreenOrderCreationRouteInformationTextView))
        // The map's route has two entries for this order with one stop.
        assertEquals(2, map().route.size)
        // The order button shows the price of the selected tariff, still the first.
        assertEquals(String.format("%.2f BYN", 3.0 + 0.9 * km), text(R.id.fragmentOneScreenOrderCreationButtonOrderBottomTextView))

        // A first tap on another tariff selects it, writing its id 2 into the draft; a second tap
        // on the tariff already selected opens its description panel.
        tariffRows()[1].performClick()
        assertEquals(2L, App.orderDraft.tariffId)
        tariffRows()[1].performClick()
        idle(1)
        assertTrue(shown(R.id.fragmentOneScreenOrderCreationTariffDescriptionView))
        assertEquals("A newer car with more room", text(R.id.tariffDescriptionTextView))
        // Back closes the description panel but stays on the form.
        activity.onBackPressed()
        assertFalse(shown(R.id.fragmentOneScreenOrderCreationTariffDescriptionView))
        assertTrue(screen() is OneScreenOrderCreationFragment)
    }

    @Test
    fun paymentOptionsAndTimeShowAsTheDraftHasThem() {
        // A booking time two hours ahead is put into the draft before start, so the form opens
        // with its timer panel and the book label.
        App.orderDraft.time = System.currentTimeMillis() + 2 * 3600_000L
        startAtNemiga()
        assertEquals(activity.getString(R.string.payment_cash), text(R.id.fragmentOneScreenOrderCreationPaymentMethodNameTextView))
        assertEquals("0", text(R.id.fragmentOneScreenOrderCreationOptionsCountTextView))
        assertFalse(shown(R.id.fragmentOneScreenOrderCreationOptionsCommentCheckMarkImageView))
        assertTrue(shown(R.id.fragmentOneScreenOrderCreationTimerConstraintLayout))
        assertEquals(activity.getString(R.string.to_book), text(R.id.fragmentOneScreenOrderCreationButtonToOrderTextView))

        // Closing the timer clears the draft's time and switches the form back to the time icon
        // and the send label.
        click(R.id.fragmentOneScreenOrderCreationTimerCloseImageView)
        assertNull(App.orderDraft.time)
        assertTrue(shown(R.id.fragmentOneScreenOrderCreationTimeOrderImageView))
        assertEquals(activity.getString(R.string.fr_send_button_text), text(R.id.fragmentOneScreenOrderCreationButtonToOrderTextView))
    }

    @Test
    fun theOrderIsCreatedOnTheServerAndItsScreenOpens() {
        signIn()
        startAtNemiga()
        addDestination("Airport")
        tariffRows()[1].performClick()
        // The order button sends the draft; the server then holds one order with the pin's
        // address, the airport stop and tariff 2.
        click(R.id.fragmentOneScreenOrderCreationButtonLinearLayout)
        val order = server.orders.single()
        assertEquals("Nemiga Street 5", order.draft.departure!!.place.title)
        assertEquals(listOf("Airport"), order.draft.destinations.map { it.place.title })
        assertEquals(2L, order.draft.tariffId)
        // After sending, the draft's destinations are cleared and the order's processing screen
        // opens.
        assertTrue(App.orderDraft.destinations.isEmpty())
        assertTrue(screen() is com.gartebex.ui.main.orderProcessing.OrderProcessingFragment)
    }

    @Test
    fun aDebtOrAChangedPriceStopTheOrderWithTheirDialogs() {
        // Sets a debt of 12.0 on the server for the phone that signed in.
        server.setDebt(signIn(), 12.0)
        startAtNemiga()
        click(R.id.fragmentOneScreenOrderCreationButtonLinearLayout)
        assertEquals(activity.getString(R.string.dialog_alert_in_debt_info), dialogMessage())
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_NEGATIVE).performClick()
        // After the debt dialog is dismissed with its negative button, pressing order again shows
        // a dialog again.
        click(R.id.fragmentOneScreenOrderCreationButtonLinearLayout)
        assertTrue(ShadowDialog.getLatestDialog().isShowing)

        // Clears the debt, then raises the first tariff's start price on the server after the form
        // has priced the route, so the next send meets a price change.
        server.setDebt(App.settings.phone!!, 0.0)
        addDestination("Victory")
        server.tariffs[0] = server.tariffs[0].copy(startPrice = 8.0)
        click(R.id.fragmentOneScreenOrderCreationButtonLinearLayout)
        assertEquals(activity.getString(R.string.price_change), dialogMessage())
        // No order is created until the new price is accepted with the positive button; the next
        // press then creates one.
        assertTrue(server.orders.isEmpty())
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        click(R.id.fragmentOneScreenOrderCreationButtonLinearLayout)
        assertEquals(1, server.orders.size)
    }

    @Test
    fun withoutATariffHereTheHintDialogShows() {
        // With no tariffs on the server, the form shows an info dialog as a child fragment of the
        // screen.
        server.tariffs.clear()
        startAtNemiga()
        assertTrue(screen()!!.childFragmentManager.fragments.any { it is InfoDialogFragment })
    }

    @Test
    fun locateMeIsDimmedWithoutLocationAndAsksForIt() {
        startAtNemiga()
        val locateMe = activity.findViewById<View>(R.id.fragmentOneScreenOrderCreationLocateMeConstraintLayout)
        // Without a location permission the locate-me control is drawn at 0.7 alpha, and a tap
        // requests the permission with request code 1001.
        assertEquals(0.7f, locateMe.alpha)
        locateMe.performClick()
        assertEquals(1001, shadowOf(activity).lastRequestedPermission.requestCode)
    }

    @Test
    fun nearbyCarsFollowTheirDriversAndLeave() {
        startAtNemiga()
        // Markers are keyed by driver id as a string, and at the start the test server has drivers
        // 101, 102 and 103.
        assertEquals(setOf("101", "102", "103"), map().markers.keys)
        val moved = GeoPoint(53.9040, 27.5650)
        // A move of driver 101 and the removal of driver 103 on the server reach the map within
        // idle(5), which moves one marker and drops the other.
        server.moveDriver(DriverLocation(101, 1, 90.0, moved))
        server.removeDriver(103)
        idle(5)
        assertEquals(setOf("101", "102"), map().markers.keys)
        assertEquals(moved, map().markers.getValue("101").position)
        (screen() as OneScreenOrderCreationFragment).refreshDriverMarkers()
        assertEquals(setOf("101", "102"), map().markers.keys)
    }

    @Test
    fun aGuestGetsTheSignInBarAndALockedMenu() {
        startAtNemiga()
        val drawer = activity.findViewById<DrawerLayout>(R.id.activityMainDrawerLayout)
        // A guest's drawer is locked closed and a sign-in bar shows; tapping the bar opens the
        // agreement screen.
        assertEquals(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, drawer.getDrawerLockMode(Gravity.START))
        assertTrue(shown(R.id.departureMapFragmentRequestRegistrationToolbar))
        click(R.id.departureMapFragmentRequestRegistrationToolbar)
        assertTrue(screen() is AgreementFragment)
        activity.onBackPressed()
        idle()
        // Reflection reads the fragment's arrowAnimatorSet field; after the return from the
        // agreement screen it holds three animations.
        val arrows = OneScreenOrderCreationFragment::class.java.getDeclaredField("arrowAnimatorSet").apply { isAccessible = true }
        assertEquals(3, (arrows.get(screen()) as AnimatorSet).childAnimations.size)
    }

    @Test
    fun aSignedInUserOpensTheMenuFromTheToolbar() {
        signIn()
        startAtNemiga()
        val drawer = activity.findViewById<DrawerLayout>(R.id.activityMainDrawerLayout)
        // Once signed in, the drawer is unlocked and the sign-in bar is hidden.
        assertEquals(DrawerLayout.LOCK_MODE_UNLOCKED, drawer.getDrawerLockMode(Gravity.START))
        assertFalse(shown(R.id.departureMapFragmentRequestRegistrationToolbar))
        val toolbar = activity.findViewById<Toolbar>(R.id.fragmentOneScreenOrderCreationToolbar)
        (0 until toolbar.childCount).map { toolbar.getChildAt(it) }.first { it is ImageButton }.performClick()
        // The drawer slides as the screen is drawn, which the phone's host does not do by itself.
        repeat(10) {
            // Each of the ten steps moves the main looper on by 100 ms and draws the window, one
            // second in all.
            shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100))
            activity.window.decorView.draw(Canvas())
        }
        assertTrue(drawer.isDrawerOpen(Gravity.START))
    }

    companion object {
        /**
         * The pin's start point; the test server has Nemiga Street 5 here.
         */
        val NEMIGA = GeoPoint(53.9040, 27.5530)
    }
}
