/*
 * Checks the saved addresses screen opened from the drawer, using favourites set up on the test
 * server for the signed-in phone. One test checks how entries are labelled in the list. Others
 * open a row's action dialog to start an order from or to an address, to edit it through the
 * geocoding search, or to delete it after a confirm. The last one adds a new address by search and
 * a name. Saved data is read back from the server's favourites for the current token, so each test
 * sees both what the screen shows and what was stored.
 */
package app

import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import by.bertel.kareta.client.R
import com.gartebex.ui.main.departureAddressMapScreen.DepartureMapFragment
import com.gartebex.ui.main.geocodingScreen.GeocodingFragment
import com.gartebex.ui.main.myAddresses.MyAddressFragment
import com.gartebex.ui.main.myAddresses.details.MyAddressDetailsFragment
import com.gartebex.ui.main.orderCreation.OrderCreationMapFragment
import di.App
import model.Address
import model.GeoPoint
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.shadows.ShadowDialog

/** The user's saved addresses from the drawer. */
class MyAddressTest : AppTest() {

    private fun open() {
        click(R.id.slidingMenuMyAddressesTextView)
        assertTrue(screen() is MyAddressFragment)
    }

    /**
     * Reads the label of each row in the list's current order.
     */
    private fun names() = rows(R.id.myAddressRecyclerView).map { it.findViewById<TextView>(R.id.itemMyFavoriteAddressTextView).text.toString() }

    private fun action(id: Int) {
        // Clicking the first row's label opens its action dialog, and the given id picks one of
        // the dialog's entries.
        rows(R.id.myAddressRecyclerView).first().findViewById<TextView>(R.id.itemMyFavoriteAddressTextView).performClick()
        idle()
        ShadowDialog.getLatestDialog().findViewById<TextView>(id).performClick()
        idle()
    }

    private fun search(text: String) {
        assertTrue(screen() is GeocodingFragment)
        activity.findViewById<EditText>(R.id.geocodingAddressEditText).setText(text)
        idle()
        // Takes the first search result; the helper then expects the address details screen.
        rows(R.id.geocodingRecyclerView).first().performClick()
        idle()
        assertTrue(screen() is MyAddressDetailsFragment)
    }

    @Test
    fun namesAreCutAndAnUnnamedPointFallsBackToItsAddressOrTheMap() {
        val phone = signIn()
        // An address with an empty place title and no street line on its location, leaving only
        // its point.
        val point = Address(Address.Place("", "Minsk"), Address.Location(GeoPoint(53.9, 27.5), null))
        server.addFavorite(phone, "Home", server.places[0])
        server.addFavorite(phone, "The house of my grandmother Olga", server.places[0])
        server.addFavorite(phone, "", server.places[1])
        server.addFavorite(phone, "", point.copy(location = point.location.copy(address = "Partizansky Avenue 150, block 2")))
        server.addFavorite(phone, "", point)
        start()
        open()
        // Names longer than 22 characters are cut to 22 and followed by three dots: "The house of
        // my grandm" and "Partizansky Avenue 150" are both 22 characters. Unnamed entries fall
        // back to the place title, then to the location's address line, and with neither to the
        // point-to-map text.
        assertEquals(listOf("Home", "The house of my grandm...", "Independence Avenue 65", "Partizansky Avenue 150...",
            activity.getString(R.string.point_to_maps)), names())
    }

    @Test
    fun anAddressStartsAnOrderFromItOrToIt() {
        server.addFavorite(signIn(), "Work", server.places[1])
        start()
        open()
        action(R.id.dialogMyAddressActionDepartureTextView)
        // Used as departure, the address opens the order creation map with it set in the draft.
        assertTrue(screen() is OrderCreationMapFragment)
        assertEquals(server.places[1], App.orderDraft.departure)

        open()
        action(R.id.dialogMyAddressActionDestinationTextView)
        // Used as destination, the address opens the departure map with it as the draft's only
        // stop.
        assertTrue(screen() is DepartureMapFragment)
        assertEquals(listOf(server.places[1]), App.orderDraft.destinations)
    }

    @Test
    fun anAddressIsEditedAndDeletedAfterItsConfirm() {
        server.addFavorite(signIn(), "Work", server.places[1])
        start()
        open()
        action(R.id.dialogMyAddressActionEditTextView)
        assertTrue(screen() is MyAddressDetailsFragment)
        click(R.id.myAddressDetailsSearchImageView)
        search("Victory")
        activity.findViewById<EditText>(R.id.myAddressDetailsFlatNumberEditText).setText("12")
        click(R.id.myAddressDetailsDoneTextView)
        assertTrue(screen() is MyAddressFragment)
        // single() also checks that the edit replaced the favourite rather than adding a second
        // one.
        val saved = server.favoriteAddresses(App.settings.token).single().destination
        // The Victory search picked Victory Square, and the flat number entered is stored in the
        // address details.
        assertEquals(listOf("Victory Square", "12"), listOf(saved.place.title, saved.details.flat))

        action(R.id.dialogMyAddressActionDeleteTextView)
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        idle()
        assertEquals(emptyList<String>(), names())
        // The delete reaches the server as well as the list.
        assertEquals(0, server.favoriteAddresses(App.settings.token).size)
    }

    @Test
    fun aNewAddressIsFoundBySearchNamedAndSaved() {
        signIn()
        start()
        open()
        click(R.id.myAddressAddAddressImageView)
        search("Airport")
        // Picking a search result fills its title into the details screen before any name is
        // given.
        assertEquals("Airport", activity.findViewById<TextView>(R.id.myAddressDetailsAddressTitleTextView).text.toString())
        activity.findViewById<EditText>(R.id.myAddressDetailsAddressNameEditText).setText("Flights")
        click(R.id.myAddressDetailsDoneTextView)
        assertTrue(screen() is MyAddressFragment)
        assertEquals(listOf("Flights"), names())
    }
}
