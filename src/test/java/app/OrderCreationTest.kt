/*
 * Drives order creation through the real activity. Each test starts the app, accepts the departure
 * on the map, then works the order screen, the address search, the stops list and the pick-on-map
 * screen by clicking views and typing into fields. Results are checked on screen, in
 * App.orderDraft (the draft these screens write into) and, for placed orders, in the test server's
 * orders list. The helpers build on one another: orderFromNemiga reaches the order screen,
 * addDestination opens the search from there, and searchAndPick expects the search screen to be
 * open already. Server state such as debt, tariff prices or reachability is changed between steps
 * to decide which dialog or row appears next.
 */
package app

import android.text.Spanned
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import by.bertel.kareta.client.R
import com.gartebex.ui.main.agreement.AgreementFragment
import com.gartebex.ui.main.departureAddressMapScreen.DepartureMapFragment
import com.gartebex.ui.main.geocodingScreen.GeocodingFragment
import com.gartebex.ui.main.orderCreation.ArrowIconSpan
import com.gartebex.ui.main.orderCreation.OrderCreationMapFragment
import com.gartebex.ui.main.orderCreation.destinationAddresses.DestinationAddressesFragment
import com.gartebex.ui.main.searchOnMapScreen.SearchOnMapFragment
import di.App
import infodialog.InfoDialogFragment
import model.GeoPoint
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import com.gartebex.ui.main.orderProcessing.OrderProcessingFragment
import org.robolectric.shadows.ShadowDialog

class OrderCreationTest : AppTest() {

    /**
     * Returns a CharSequence, so callers either call toString or cast it to Spanned when they need
     * its spans.
     */
    private fun text(id: Int) = activity.findViewById<TextView>(id).text

    /**
     * Pairs each tariff row's name with its price text in list order, so one assertion compares
     * the whole visible tariff list; an empty list means no tariff rows were bound.
     */
    private fun tariffRows() = rows(R.id.fragmentOrderCreationTariffsRecyclerView)
        .map { it.findViewById<TextView>(R.id.itemTariffNameTextView).text.toString() to it.findViewById<TextView>(R.id.itemTariffPriceTextView).text.toString() }

    /** From the map's default point at Nemiga Street to the order screen. */
    private fun orderFromNemiga() {
        start()
        // Moving the camera chooses the departure; later assertions expect this point to resolve
        // to "Nemiga Street 5".
        map().moveCamera(GeoPoint(53.9040, 27.5530))
        click(R.id.departureMapFragmentAcceptImageView)
        idle(1)
    }

    private fun addDestination(search: String) {
        // Only valid from the order screen, where the plus icon opens the address search that
        // searchAndPick then drives.
        click(R.id.fragmentOrderCreationAddDestinationAddressImageView)
        searchAndPick(search)
    }

    private fun searchAndPick(search: String) {
        // Fails here, rather than later as a missing row, if the previous click did not land on
        // the search screen.
        assertTrue(screen() is GeocodingFragment)
        // Typing runs the search and the first result row is taken, so callers pass words whose
        // first match is the place they expect.
        activity.findViewById<EditText>(R.id.geocodingAddressEditText).setText(search)
        idle()
        rows(R.id.geocodingRecyclerView).first().performClick()
        idle(1)
    }

    @Test
    fun tariffsArePricedForTheRouteAndItsDistanceShows() {
        // Before any destination is set, each tariff shows only a "from" minimum price.
        orderFromNemiga()
        assertEquals(listOf("Economy" to "from 5.00 BYN", "Comfort" to "from 7.00 BYN", "Minivan" to "from 10.00 BYN"), tariffRows())
        addDestination("Airport")
        assertTrue(screen() is OrderCreationMapFragment)
        // Kilometres between the departure and the airport result, found by dividing distanceTo by
        // 1000; the expected prices below are built from this same value.
        val km = GeoPoint(53.9040, 27.5530).distanceTo(GeoPoint(53.8825, 28.0308)) / 1000
        // Economy is expected at 3.0 plus 0.9 per kilometre and Comfort at 4.0 plus 1.2, so a 20
        // km route would read 21.00 BYN and 28.00 BYN.
        assertEquals(String.format("%.2f BYN", 3.0 + 0.9 * km), tariffRows()[0].second)
        assertEquals(String.format("%.2f BYN", 4.0 + 1.2 * km), tariffRows()[1].second)
        // The route line formats kilometres with Locale.US to one decimal, so 20.46 km appears as
        // "20.5" inside the f_r_info_km text.
        assertEquals(activity.getString(R.string.f_r_info_km, String.format(java.util.Locale.US, "%.1f", km)),
            text(R.id.fragmentOrderCreationRouteInformationTextView).toString())
        // The drawn route is expected to hold two entries for an order with one destination.
        assertEquals(2, map().route.size)
    }

    @Test
    fun severalDestinationsReadWithArrowsAndOpenTheirList() {
        orderFromNemiga()
        addDestination("Victory")
        addDestination("Railway")
        // The cast holds because the destination line is a Spanned, which carries the arrow span.
        val destinations = text(R.id.fragmentOrderCreationAddressDestinationNameTextView) as Spanned
        // Stops are joined by one separator character that carries an ArrowIconSpan; toString
        // shows the raw character, and two stops give exactly one span.
        assertEquals("Victory Square # Railway Station", destinations.toString())
        assertEquals(1, destinations.getSpans(0, destinations.length, ArrowIconSpan::class.java).size)

        // With two or more stops, tapping the destination line opens the stops list; with a single
        // stop it opens the search with a Delete action, as the skip/choose/delete test shows.
        click(R.id.fragmentOrderCreationAddressDestinationLinerLayout)
        assertTrue(screen() is DestinationAddressesFragment)
        val list = rows(R.id.fragmentDestinationAddressesRecyclerView)
        // The list row shows the place with its city, which is fuller than the title kept in the
        // draft.
        assertEquals("Victory Square, Minsk", list[0].findViewById<TextView>(R.id.itemDestinationAddressTextView).text.toString())
        // onItemMove and onItemDismiss are called directly instead of through drag and swipe
        // gestures; the adapter writes each change straight into App.orderDraft.
        val adapter = activity.findViewById<RecyclerView>(R.id.fragmentDestinationAddressesRecyclerView).adapter as j7.AddressListAdapter
        adapter.onItemMove(0, 1)
        assertEquals(listOf("Railway Station", "Victory Square"), App.orderDraft.destinations.map { it.place.title })
        adapter.onItemDismiss(0)
        assertEquals(listOf("Victory Square"), App.orderDraft.destinations.map { it.place.title })
        // Adding from the list goes through the same search screen and appends the new place after
        // the existing stops.
        click(R.id.fragmentDestinationAddressesAddAddressImageView)
        searchAndPick("Airport")
        assertEquals(listOf("Victory Square", "Airport"), App.orderDraft.destinations.map { it.place.title })
    }

    @Test
    fun anotherTariffShowsItsDescriptionAndIsChosen() {
        orderFromNemiga()
        // The first tap on an unselected row selects it, and the second row is tariff id 2.
        rows(R.id.fragmentOrderCreationTariffsRecyclerView)[1].performClick()
        assertEquals(2L, App.orderDraft.tariffId)
        // A tap on the row that is already selected opens that tariff's description panel instead
        // of selecting it again.
        rows(R.id.fragmentOrderCreationTariffsRecyclerView)[1].performClick()
        idle(1)
        assertTrue(activity.findViewById<View>(R.id.fragmentOrderCreationTariffDescriptionView).isShown)
        assertEquals("A newer car with more room", text(R.id.tariffDescriptionTextView).toString())
        // Back closes the description panel and stays on the order screen.
        activity.onBackPressed()
        assertTrue(screen() is OrderCreationMapFragment)
    }

    @Test
    fun findTaxiCreatesTheOrderOnTheServer() {
        // The account must be signed in; for a guest the same button leads to the agreement
        // screen, as aGuestSignsInBeforeOrdering checks.
        signIn()
        orderFromNemiga()
        addDestination("Airport")
        click(R.id.fragmentOrderCreationButtonLinearLayout)
        // single() also asserts that the one tap created exactly one order.
        val order = server.orders.single()
        assertEquals("Nemiga Street 5", order.draft.departure!!.place.title)
        assertEquals(listOf("Airport"), order.draft.destinations.map { it.place.title })
        // Tariff 1, the first row, is the one used when no row was tapped.
        assertEquals(1L, order.draft.tariffId)
        assertTrue(screen() is OrderProcessingFragment)
    }

    @Test
    fun aGuestSignsInBeforeOrdering() {
        orderFromNemiga()
        click(R.id.fragmentOrderCreationButtonLinearLayout)
        assertTrue(screen() is AgreementFragment)
    }

    @Test
    fun aDebtOrAChangedPriceStopTheOrderWithTheirDialogs() {
        // signIn returns the key that setDebt takes; later the same account is reached through
        // App.settings.phone.
        server.setDebt(signIn(), 12.0)
        orderFromNemiga()
        click(R.id.fragmentOrderCreationButtonLinearLayout)
        // With a debt, the order button shows the in-debt alert and places nothing.
        assertEquals(activity.getString(R.string.dialog_alert_in_debt_info),
            ShadowDialog.getLatestDialog().findViewById<TextView>(android.R.id.message).text.toString())

        // Clearing the debt lets the next attempt get past the debt check.
        server.setDebt(App.settings.phone!!, 0.0)
        server.tariffs[0] = server.tariffs[0].copy(minPrice = 6.0)
        addDestination("Victory")
        // The start price changes after the route was priced with its destination, so the price on
        // screen no longer matches the server's and the price_change alert appears instead of an
        // order.
        server.tariffs[0] = server.tariffs[0].copy(startPrice = 8.0)
        click(R.id.fragmentOrderCreationButtonLinearLayout)
        assertEquals(activity.getString(R.string.price_change),
            ShadowDialog.getLatestDialog().findViewById<TextView>(android.R.id.message).text.toString())
        // Nothing reaches the server while the price alert is open.
        assertTrue(server.orders.isEmpty())
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        // After the new price is accepted with the positive button, the next tap places exactly
        // one order.
        click(R.id.fragmentOrderCreationButtonLinearLayout)
        assertEquals(1, server.orders.size)
    }

    @Test
    fun aPointPickedOnTheMapBecomesTheDestination() {
        orderFromNemiga()
        click(R.id.fragmentOrderCreationAddDestinationAddressImageView)
        // With the search text empty, the first row of the address tab opens the pick-on-map
        // screen.
        rows(R.id.baseTabAddressesRecyclerView).first().performClick()
        idle()
        assertTrue(screen() is SearchOnMapFragment)
        // Moving the map there updates the address label by reverse lookup of the new centre.
        map().moveCamera(GeoPoint(53.9211, 27.5951))
        assertEquals("Independence Avenue 65", text(R.id.fragmentMapDestinationAddressTextView).toString())
        // Done makes the picked point the order's only destination and returns to the order
        // screen.
        click(R.id.fragmentDestinationAddressDoneTextView)
        assertTrue(screen() is OrderCreationMapFragment)
        assertEquals(listOf("Independence Avenue 65"), App.orderDraft.destinations.map { it.place.title })
    }

    @Test
    fun aDepartureNoTariffServesShowsNoPricesAndTakesNoOrder() {
        signIn()
        orderFromNemiga()
        click(R.id.fragmentOrderCreationDepartureAddressLinerLayout)
        // Erasing the departure text brings the tabs back, and their first row again opens the
        // pick-on-map screen.
        click(R.id.geocodingEraseImageView)
        rows(R.id.baseTabAddressesRecyclerView).first().performClick()
        idle()
        // A departure at a point where no tariff applies.
        map().moveCamera(GeoPoint(55.0, 30.0))
        click(R.id.fragmentDestinationAddressDoneTextView)
        // The warning is looked for as an InfoDialogFragment among the order screen's child
        // fragments.
        assertTrue(screen()!!.childFragmentManager.fragments.any { it is InfoDialogFragment })
        assertEquals(emptyList<Pair<String, String>>(), tariffRows())
        // With no tariff rows, the order button creates nothing on the server.
        click(R.id.fragmentOrderCreationButtonLinearLayout)
        assertTrue(server.orders.isEmpty())
    }

    @Test
    fun aFailedSearchSaysSoAndReloads() {
        orderFromNemiga()
        click(R.id.fragmentOrderCreationAddDestinationAddressImageView)
        // The server is cut off before typing, so the search fails and the list holds one action
        // row offering a reload.
        server.isReachable = false
        activity.findViewById<EditText>(R.id.geocodingAddressEditText).setText("Air")
        idle()
        val reload = rows(R.id.geocodingRecyclerView).single()
        assertEquals(activity.getString(R.string.geocoding_reload), reload.findViewById<TextView>(R.id.itemAddressActionTextView).text.toString())
        // The reload repeats the same query once the server answers again, so "Air" now yields one
        // row, the airport.
        server.isReachable = true
        reload.performClick()
        idle()
        assertEquals("Airport", rows(R.id.geocodingRecyclerView).single().findViewById<TextView>(R.id.itemAddressTitleTextView).text.toString())
    }

    @Test
    fun withoutTextTheTabsOfferHistoryAndFavourites() {
        // A favourite named "Work" is stored for the signed-in account, so the Favourites tab has
        // an entry.
        server.addFavorite(signIn(), "Work", server.places[1])
        orderFromNemiga()
        addDestination("Airport")
        click(R.id.fragmentOrderCreationButtonLinearLayout)
        // Placing the order and pressing back return to the departure map, where accepting again
        // opens a fresh order screen.
        activity.onBackPressed()
        idle()
        click(R.id.departureMapFragmentAcceptImageView)
        click(R.id.fragmentOrderCreationAddDestinationAddressImageView)
        val tabs = activity.findViewById<com.google.android.material.tabs.TabLayout>(R.id.geocodingTabLayout)
        assertEquals(listOf("History", "Favourites"), (0 until tabs.tabCount).map { tabs.getTabAt(it)!!.text.toString() })
        // The first row of the tab is the pick-on-map action, so it is dropped before the history
        // titles are read.
        val history = rows(R.id.baseTabAddressesRecyclerView).drop(1)
            .map { it.findViewById<TextView>(R.id.itemAddressTitleTextView).text.toString() }
        // History lists the last order's destination before its departure.
        assertEquals(listOf("Airport", "Nemiga Street 5"), history)
    }

    @Test
    fun skipKeepsChooseTakesTheFirstMatchAndDeleteRemoves() {
        orderFromNemiga()
        click(R.id.fragmentOrderCreationDepartureAddressLinerLayout)
        // Skip leaves the departure unchanged.
        click(R.id.fragmentGeocodingSkipTextView)
        assertEquals("Nemiga Street 5", App.orderDraft.departure!!.place.title)

        click(R.id.fragmentOrderCreationDepartureAddressLinerLayout)
        activity.findViewById<EditText>(R.id.geocodingAddressEditText).setText("Independence")
        idle()
        // Choose takes the first match of the typed text without a row being tapped.
        click(R.id.fragmentGeocodingChooseTextView)
        assertEquals("Independence Avenue 1", App.orderDraft.departure!!.place.title)

        addDestination("Victory")
        // A single stop opens the search for that stop, and its Delete action removes it from the
        // draft.
        click(R.id.fragmentOrderCreationAddressDestinationLinerLayout)
        click(R.id.fragmentGeocodingDeleteTextView)
        assertTrue(App.orderDraft.destinations.isEmpty())
    }

    @Test
    fun theDebtDialogShowsAgainAfterItWasClosed() {
        server.setDebt(signIn(), 12.0)
        orderFromNemiga()
        click(R.id.fragmentOrderCreationButtonLinearLayout)
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_NEGATIVE).performClick()
        // Closing the dialog with its negative button must not stop it from appearing again on the
        // next tap.
        click(R.id.fragmentOrderCreationButtonLinearLayout)
        assertTrue(ShadowDialog.getLatestDialog().isShowing)
    }

    @Test
    fun theStopsListLetsGoOfItsViewAndTakesTheNewOne() {
        orderFromNemiga()
        addDestination("Victory")
        addDestination("Railway")
        click(R.id.fragmentOrderCreationAddressDestinationLinerLayout)
        val list = activity.findViewById<RecyclerView>(R.id.fragmentDestinationAddressesRecyclerView)
        // Leaving the list for the search clears the RecyclerView's adapter and all of its item
        // decorations.
        click(R.id.fragmentDestinationAddressesAddAddressImageView)
        assertEquals(null, list.adapter)
        assertEquals(0, list.itemDecorationCount)
        activity.onBackPressed()
        idle()
        // Coming back binds a new list with both stops and exactly one decoration, so decorations
        // do not pile up when the screen returns.
        assertEquals(2, rows(R.id.fragmentDestinationAddressesRecyclerView).size)
        assertEquals(1, activity.findViewById<RecyclerView>(R.id.fragmentDestinationAddressesRecyclerView).itemDecorationCount)
    }

    @Test
    fun hiddenTabsAreGone() {
        orderFromNemiga()
        click(R.id.fragmentOrderCreationAddDestinationAddressImageView)
        (screen() as GeocodingFragment).hideTabs()
        // hideTabs hides both the tab strip and its pager.
        assertFalse(activity.findViewById<View>(R.id.geocodingTabLayout).isShown)
        assertFalse(activity.findViewById<View>(R.id.geocodingViewPager).isShown)
    }

    @Test
    fun onTheMapDoneStaysHiddenAndANewMessageShows() {
        orderFromNemiga()
        click(R.id.fragmentOrderCreationAddDestinationAddressImageView)
        rows(R.id.baseTabAddressesRecyclerView).first().performClick()
        idle()
        val pick = screen() as SearchOnMapFragment
        // Hiding twice is allowed and leaves the Done button hidden.
        repeat(2) { pick.hideDestinationDoneButton() }
        assertFalse(activity.findViewById<View>(R.id.fragmentDestinationAddressDoneTextView).isShown)
        pick.showOverMessage("No network")
        // A second message replaces the first in the same view instead of stacking.
        pick.showOverMessage("Still no network")
        val message = activity.findViewById<TextView>(R.id.departureMapFragmentOverMessageInfoTextView)
        assertTrue(message.isShown)
        assertEquals("Still no network", message.text.toString())
    }
}
