package dates

import androidx.annotation.StringRes
import by.bertel.kareta.client.R

/** The months, each named as it reads after a day's number. */
enum class Month(@StringRes val monthStringResourceWithEnding: Int) {
    /**
     * getMonthFrom indexes these by month number minus one, so JANUARY must stay first and the
     * order kept.
     */
    JANUARY(R.string.month_of_january), FEBRUARY(R.string.month_of_february), MARCH(R.string.month_of_march),
    APRIL(R.string.month_of_april), MAY(R.string.month_of_may), JUNE(R.string.month_of_june),
    JULY(R.string.month_of_jule), AUGUST(R.string.month_of_august), SEPTEMBER(R.string.month_of_september),
    OCTOBER(R.string.month_of_october), NOVEMBER(R.string.month_of_november), DECEMBER(R.string.month_of_december),
    UNDEFINE(R.string.month_undefined);

    /** The month's name on its own, as a month's title shows it; in English the same as after a day. */
    @get:StringRes
    val monthStringResource: Int get() = monthStringResourceWithEnding

    /**
     * getMonthFrom reads characters 5 and 6: "07" gives 7, index 6, JULY. A month of 00 throws, as
     * does a string too short or with no number there.
     */
    companion object {
        /** The month of a date written as yyyy-MM-dd…. */
        fun getMonthFrom(date: String): Month = values()[date.substring(5, 7).toInt() - 1]
    }
}
