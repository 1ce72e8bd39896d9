/*
 * Lets the user pick an order time with three NumberPickers (day offset, hour, ten-minute slot)
 * and hands it to the presenter as a count of minutes. The presenter fills the pickers through
 * bindOrderTime. Each picker change then calls updateTimeText to redraw the time window, and Ready
 * sums the picker values into minutes from midnight of the day labelled today. Both methods reach
 * views through requireView, so they work only while the view exists.
 */
package com.gartebex.ui.main.timePicker

import android.os.Bundle
import android.view.View
import android.widget.NumberPicker
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import base.BaseFragment
import by.bertel.kareta.client.R
import constants.OrderStateConstants
import moxy.presenter.InjectPresenter
import org.joda.time.Days
import org.joda.time.LocalDateTime
import timepicker.TimePickerView
import utils.hideSoftKeyboard
import utils.isSameDay
import utils.minutesToTime
import utils.setOnClick
import utils.showMessage
import java.util.Calendar

class TimePickerFragment : BaseFragment(), TimePickerView {

    @InjectPresenter
    lateinit var presenter: TimePickerPresenter

    override fun getLayoutId(): Int = R.layout.fragment_time_picker

    /**
     * Shows ten minutes either side of the chosen slot, using only the hour and minute pickers:
     * hour 14 with slot 3 passes 860 and 880 to minutesToTime.
     */
    private fun updateTimeText() {
        var timeAfter = requireView().findViewById<NumberPicker>(R.id.timePickerHourNumberPicker).value * 60L
        timeAfter += requireView().findViewById<NumberPicker>(R.id.timePickerMinuteNumberPicker).value * 10L - 10L
        var timeBefore = requireView().findViewById<NumberPicker>(R.id.timePickerHourNumberPicker).value * 60L
        timeBefore += requireView().findViewById<NumberPicker>(R.id.timePickerMinuteNumberPicker).value * 10L + 10L
        val orderTimeText = (minutesToTime(timeAfter) + " - " + minutesToTime(timeBefore))
        requireView().findViewById<TextView>(R.id.timePickerOrderTimeTextView).text = getString(R.string.time_picker_order_time, orderTimeText)
    }

    override fun bindOrderTime(orderTime: LocalDateTime) {
        val dayNumberPicker = requireView().findViewById<NumberPicker>(R.id.timePickerDayNumberPicker)
        val hourNumberPicker = requireView().findViewById<NumberPicker>(R.id.timePickerHourNumberPicker)
        val minuteNumberPicker = requireView().findViewById<NumberPicker>(R.id.timePickerMinuteNumberPicker)

        // Day index 0 is today, 1 is tomorrow, and each later index is one more day ahead,
        // labelled with its calendar day and month name.
        dayNumberPicker.minValue = zero
        dayNumberPicker.maxValue = 29
        var monthStringArray = monthNames.map { stringId ->
            getString(stringId)
        }

        val daysStringArray = mutableListOf<String>()
        with(daysStringArray) {
            add(getString(R.string.time_picker_today))
            add(getString(R.string.time_picker_tomorrow))
            for (daysAhead in 2L until 31L) {
                val cal = Calendar.getInstance().apply {
                    timeInMillis = System.currentTimeMillis()
                    add(Calendar.DAY_OF_MONTH, daysAhead.toInt())
                }
                val day = cal[Calendar.DAY_OF_MONTH]
                val month = cal[Calendar.MONTH]
                val monthFormatted = monthStringArray[month]
                add("$day  $monthFormatted")
            }
            dayNumberPicker.displayedValues = toTypedArray()
        }

        //set hour numberPicker
        val hourStringArray = ((0L..23L step 1L).toList().map {
            it.toString()
        }).toTypedArray()
        var hours = orderTime.hourOfDay
        // When the order is today and from minute 40 on, the minute index below moves two steps
        // ahead past 5 and wraps, so the hour is raised here to compensate (and wraps into the day).
        if (orderTime.minuteOfHour >= 40 && isSameDay(orderTime, LocalDateTime.now())) {
            hours += 1
        }
        hourNumberPicker.minValue = zero
        hourNumberPicker.maxValue = 23
        hourNumberPicker.displayedValues = hourStringArray
        // hours reaches 24 only from 23:40 today onward. The picker then shows 0, and the day set
        // below moves on by hours / 24.
        hourNumberPicker.value = hours % 24

        //set min numberPicker
        val minuteStringArray = ((zero..50L step 10L).toList().map {
            it.toString()
        }).toTypedArray()
        // Makes the first slot read 00 rather than 0.
        minuteStringArray[0] = "00"

        // For today the slot moves two places ahead. 14:25 gives index 2 + 2 = 4, shown as 14:40.
        // 14:45 gives (4 + 2) % 6 = 0, shown as 15:00 with the raised hour. Other days just floor,
        // so 14:25 stays at index 2.
        var minutes = if (isSameDay(orderTime, LocalDateTime.now())) {
            (orderTime.minuteOfHour / 10L + 2L) % 6
        } else {
            orderTime.minuteOfHour /  10L
        }


        minuteNumberPicker.minValue = zero
        minuteNumberPicker.maxValue = 5
        minuteNumberPicker.displayedValues = minuteStringArray
        minuteNumberPicker.value = minutes.toInt()

        val now = LocalDateTime.now()
        // Counted by calendar dates so that the difference stays right across the end of a year
        val daysFromToday = Days.daysBetween(now.toLocalDate(), orderTime.toLocalDate()).days
        // Example: 23:50 today gives hours 24, so hour shows 0 and the day index becomes 0 + 1,
        // tomorrow.
        dayNumberPicker.value = daysFromToday + hours / 24
        updateTimeText()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupToolbar(requireView().findViewById<Toolbar>(R.id.toolbar)) {
            activity?.onBackPressed()
        }
        requireView().findViewById<TextView>(R.id.timePickerReadyTextView).setOnClick {
            // Minutes from midnight of today: day 1, hour 9, slot 3 gives 1440 + 540 + 30 = 2010.
            // The slot start is sent, not the window shown in the text.
            var valueOrderTime = requireView().findViewById<NumberPicker>(R.id.timePickerDayNumberPicker).value * 24L * 60L
            valueOrderTime += requireView().findViewById<NumberPicker>(R.id.timePickerHourNumberPicker).value * 60L
            valueOrderTime += requireView().findViewById<NumberPicker>(R.id.timePickerMinuteNumberPicker).value * 10L
            presenter.onOrderTimeSelected(valueOrderTime)
        }
        // The day is not part of the text, so a day change redraws the same window.
        requireView().findViewById<NumberPicker>(R.id.timePickerDayNumberPicker).setOnValueChangedListener { numberPicker, oldIndex, newIndex ->
            updateTimeText()
        }
        requireView().findViewById<NumberPicker>(R.id.timePickerHourNumberPicker).setOnValueChangedListener { numberPicker, oldIndex, newIndex ->
            updateTimeText()
        }
        requireView().findViewById<NumberPicker>(R.id.timePickerMinuteNumberPicker).setOnValueChangedListener { numberPicker, oldIndex, newIndex ->
            updateTimeText()
        }
        requireView().findViewById<TextView>(R.id.timePickerInfoTextView).text = getString(R.string.time_picker_info, OrderStateConstants.minArrivalTime.toString())
    }

    override fun hideKeyboard() {
        view?.hideSoftKeyboard()
    }

    override fun showIncorrectOrderDelay() {
        showMessage(R.string.time_picker_incorrect_order_delay)
    }

    companion object {
        /**
         * Lower bound of all three pickers and start of the minute labels.
         */
        const val zero = 0
        /**
         * Ordered January to December, so the zero-based Calendar.MONTH indexes it directly.
         */
        private val monthNames = arrayListOf(
                R.string.month_of_january,
                R.string.month_of_february,
                R.string.month_of_march,
                R.string.month_of_april,
                R.string.month_of_may,
                R.string.month_of_june,
                R.string.month_of_jule,
                R.string.month_of_august,
                R.string.month_of_september,
                R.string.month_of_october,
                R.string.month_of_november,
                R.string.month_of_december
        )
    }
}
