/*
 * The order time picker: it binds the chosen time, and once each it hides the keyboard or warns of
 * a wrong delay.
 */
package timepicker

import moxy.MvpView
import moxy.viewstate.strategy.alias.OneExecution
import org.joda.time.LocalDateTime

interface TimePickerView : MvpView {
    fun bindOrderTime(orderTime: LocalDateTime)

    @OneExecution
    fun hideKeyboard()

    @OneExecution
    fun showIncorrectOrderDelay()
}
