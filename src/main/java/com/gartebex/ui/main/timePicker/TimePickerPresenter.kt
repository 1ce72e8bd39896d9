package com.gartebex.ui.main.timePicker

import com.gartebex.ui.common.base.BasePresenter
import constants.OrderStateConstants
import di.App
import model.OrderDraft
import moxy.InjectViewState
import org.joda.time.LocalDate
import org.joda.time.LocalDateTime
import ru.terrakok.cicerone.Router
import timepicker.TimePickerView
import utils.isSameDay

/** The time the car is wanted, no sooner than the minimum arrival time from now. */
@InjectViewState
class TimePickerPresenter(
    private val router: Router = App.router,
    private val draft: OrderDraft = App.orderDraft
) : BasePresenter<TimePickerView>() {

    override fun onFirstViewAttach() {
        super.onFirstViewAttach()
        // The picker shows a time of today 20 minutes on, as the first that can be ordered from now:
        // a time already chosen today is handed to it that much earlier, so that it shows as chosen.
        viewState.bindOrderTime(draft.time?.let { LocalDateTime(it) }
            ?.let { if (isSameDay(it, LocalDateTime.now())) it.minusMinutes(20) else it } ?: LocalDateTime.now())
    }

    /** The time comes as minutes from the start of today. */
    fun onOrderTimeSelected(minutes: Long) {
        // Counted from midnight today, so 570 is 09:30.
        val time = LocalDate.now().toDateTimeAtStartOfDay().plusMinutes(minutes.toInt())
        // The time must be at least minArrivalTime (10) minutes from now. At 09:25, 09:30 is
        // refused and 09:35 is accepted.
        if (time.isBefore(System.currentTimeMillis() + OrderStateConstants.minArrivalTime * 60_000L)) {
            return viewState.showIncorrectOrderDelay()
        }
        // Stored as epoch milliseconds.
        draft.time = time.millis
        viewState.hideKeyboard()
        router.exit()
    }
}
