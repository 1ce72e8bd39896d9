/*
 * Opens the order screen and then drives the side screens it leads to: the time picker, the
 * options list with its free-text comment, and the departure's address details. Each test reads
 * back what those screens saved into App.orderDraft and what the order screen then shows, such as
 * the button label, the options count or the flat number. The details test also checks the
 * server's favourite addresses, since one of its actions saves there directly. The time tests
 * build their expected values from LocalDateTime.now(), so expected times are worked out at run
 * time rather than fixed.
 */
package app

import android.widget.CheckBox
import android.widget.EditText
import android.widget.NumberPicker
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import by.bertel.kareta.client.R
import com.gartebex.ui.main.addressDetails.AddressDetailsEditFragment
import com.gartebex.ui.main.orderCreation.OrderCreationMapFragment
import com.gartebex.ui.main.orderOptions.RangeOptionsFragment
import com.gartebex.ui.main.timePicker.TimePickerFragment
import di.App
import model.GeoPoint
import org.joda.time.Days
import org.joda.time.LocalDate
import org.joda.time.LocalDateTime
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

/** The new order's time, options, comment and address details, as the order screen opens them. */
class OrderFormTest : AppTest() {

    /**
     * Takes the same path as orderFromNemiga in OrderCreationTest, without its final idle.
     */
    private fun orderScreen() {
        start()
        map().moveCamera(GeoPoint(53.9040, 27.5530))
        click(R.id.departureMapFragmentAcceptImageView)
    }

    private fun picker(id: Int) = activity.findViewById<NumberPicker>(id)

    @Test
    fun theTimePickedIsTheOrdersAndTooSoonIsRefused() {
        orderScreen()
        click(R.id.fragmentOrderCreationTimeOrderImageView)
        assertTrue(screen() is TimePickerFragment)
        // The day picker counts days from today, the hour picker holds the hour and the minute
        // picker steps by ten, so 1, 9, 3 means tomorrow at 09:30.
        picker(R.id.timePickerDayNumberPicker).value = 1
        picker(R.id.timePickerHourNumberPicker).value = 9
        picker(R.id.timePickerMinuteNumberPicker).value = 3
        click(R.id.timePickerReadyTextView)
        assertTrue(screen() is OrderCreationMapFragment)
        // The draft holds the exact epoch milliseconds of tomorrow at 09:30 local time, and a
        // booked time turns the order button into to_book.
        assertEquals(LocalDateTime.now().plusDays(1).withTime(9, 30, 0, 0).toDateTime().millis, App.orderDraft.time)
        assertEquals(activity.getString(R.string.to_book), activity.findViewById<TextView>(R.id.fragmentOrderCreationButtonToOrderTextView).text.toString())

        // The close icon on the timer clears the time back to an immediate order.
        click(R.id.fragmentOrderCreationTimerCloseImageView)
        assertNull(App.orderDraft.time)
        click(R.id.fragmentOrderCreationTimeOrderImageView)
        // 0, 0, 0 means today at 00:00, which has already passed, so the picker refuses it and
        // shows the delay message.
        picker(R.id.timePickerDayNumberPicker).value = 0
        picker(R.id.timePickerHourNumberPicker).value = 0
        picker(R.id.timePickerMinuteNumberPicker).value = 0
        click(R.id.timePickerReadyTextView)
        idle(1)
        assertTrue(texts().contains(activity.getString(R.string.time_picker_incorrect_order_delay)))
    }

    @Test
    fun aChosenTimeShowsAsChosenWhenThePickerOpensAgain() {
        // Ninety minutes ahead, with the minutes rounded down to a multiple of ten to match the
        // picker's steps; at 13:47 this gives 15:10 and picker values 0, 15, 1, or a day value of
        // 1 if the time crosses midnight.
        val later = LocalDateTime.now().plusMinutes(90).let { it.withTime(it.hourOfDay, it.minuteOfHour / 10 * 10, 0, 0) }
        val chosen = listOf(Days.daysBetween(LocalDate.now(), later.toLocalDate()).days, later.hourOfDay, later.minuteOfHour / 10)
        val pickers = listOf(R.id.timePickerDayNumberPicker, R.id.timePickerHourNumberPicker, R.id.timePickerMinuteNumberPicker)
        orderScreen()
        click(R.id.fragmentOrderCreationTimeOrderImageView)
        pickers.zip(chosen) { id, value -> picker(id).value = value }
        click(R.id.timePickerReadyTextView)
        // Reopening the picker from the timer line must restore the saved values.
        click(R.id.fragmentOrderCreationTimerLinerLayout)
        assertEquals(chosen, pickers.map { picker(it).value })
        click(R.id.timePickerReadyTextView)
        assertEquals(later.toDateTime().millis, App.orderDraft.time)
    }

    @Test
    fun thePickerStartsTwentyMinutesOnRollingOverTheHourAndTheDay() {
        orderScreen()
        click(R.id.fragmentOrderCreationTimeOrderImageView)
        val fragment = screen() as TimePickerFragment
        val today = LocalDateTime.now()
        // bindOrderTime starts the picker twenty minutes after the given time, rounded down to
        // ten: 14:40 gives 15:00, 23:50 gives tomorrow at 00:10, and 14:25 gives 14:40.
        fragment.bindOrderTime(today.withTime(14, 40, 0, 0))
        assertEquals(listOf(0, 15, 0), listOf(picker(R.id.timePickerDayNumberPicker).value, picker(R.id.timePickerHourNumberPicker).value, picker(R.id.timePickerMinuteNumberPicker).value))
        fragment.bindOrderTime(today.withTime(23, 50, 0, 0))
        assertEquals(listOf(1, 0, 1), listOf(picker(R.id.timePickerDayNumberPicker).value, picker(R.id.timePickerHourNumberPicker).value, picker(R.id.timePickerMinuteNumberPicker).value))
        fragment.bindOrderTime(today.withTime(14, 25, 0, 0))
        assertEquals(listOf(14, 4), listOf(picker(R.id.timePickerHourNumberPicker).value, picker(R.id.timePickerMinuteNumberPicker).value))
        // For 14:25, the label is expected to show the window 14:30 - 14:50.
        assertEquals(activity.getString(R.string.time_picker_order_time, "14:30 - 14:50"),
            activity.findViewById<TextView>(R.id.timePickerOrderTimeTextView).text.toString())
    }

    @Test
    fun optionsAreToggledWithTheirPricesAndTheCommentKept() {
        orderScreen()
        click(R.id.optionsLinearLayout)
        assertTrue(screen() is RangeOptionsFragment)
        val list = activity.findViewById<RecyclerView>(R.id.contOptionRecyclerView)
        // Without a measure and layout pass no view holders exist, and
        // findViewHolderForAdapterPosition would return null.
        list.measure(0, 0)
        list.layout(0, 0, 1080, 1920)
        // Position 1 is the pet option, shown with its surcharge; ticking it stores option id 2.
        val pet = list.findViewHolderForAdapterPosition(1)!!.itemView as CheckBox
        assertEquals("Pet +1.50 BYN", pet.text.toString())
        pet.performClick()
        val comment = activity.findViewById<EditText>(R.id.rangeOptionsEditText)
        comment.setText("Wait by the gate")
        // Back saves both the ticked option and the comment into the draft.
        activity.onBackPressed()
        idle()
        assertEquals(setOf(2L), App.orderDraft.optionIds)
        assertEquals("1", activity.findViewById<TextView>(R.id.fragmentOrderCreationOptionsCountTextView).text.toString())
        assertTrue(activity.findViewById<android.view.View>(R.id.fragmentOrderCreationOptionsCommentCheckMarkImageView).isShown)

        click(R.id.optionsLinearLayout)
        // The close icon in the options screen empties the draft's comment.
        click(R.id.rangeOptionsEditCloseImageView)
        assertEquals("", App.orderDraft.comment)
        activity.onBackPressed()
        idle()

        // Comfort offers no pet: the option goes with the tariff
        rows(R.id.fragmentOrderCreationTariffsRecyclerView)[1].performClick()
        assertEquals(emptySet<Long>(), App.orderDraft.optionIds)
        assertEquals("0", activity.findViewById<TextView>(R.id.fragmentOrderCreationOptionsCountTextView).text.toString())
    }

    @Test
    fun theDeparturesDetailsAreSavedAndAddedToMyAddresses() {
        signIn()
        orderScreen()
        // The entrance label opens the address details editor for the departure.
        click(R.id.fragmentOrderCreationEntranceTextView)
        assertTrue(screen() is AddressDetailsEditFragment)
        activity.findViewById<EditText>(R.id.addressDetailsFlatNumberEditText).setText("12")
        // The front-door field is stored as the departure's entrance.
        activity.findViewById<EditText>(R.id.addressDetailsFrontDoorNumberEditText).setText("3")
        // Adding to my addresses saves on the server right away, before Done is pressed.
        click(R.id.addressDetailsEditAddToMyAddressTextView)
        idle(1)
        assertTrue(texts().contains(activity.getString(R.string.address_saved_to_my_address)))
        assertEquals("12", server.favoriteAddresses(App.settings.token).single().destination.details.flat)
        click(R.id.addressDetailsEditDoneTextView)
        assertTrue(screen() is OrderCreationMapFragment)
        assertEquals("3", App.orderDraft.departure!!.details.entrance)
        // The saved flat number appears somewhere among the order screen's texts.
        assertTrue(texts().any { it.contains("12") })
    }
}
