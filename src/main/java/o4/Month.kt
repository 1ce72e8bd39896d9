package o4

import androidx.annotation.StringRes
import by.bertel.kareta.client.R

enum class Month(@StringRes val monthStringResource: Int) {
    JANUARY(R.string.month_of_january),
    FEBRUARY(R.string.month_of_february),
    MARCH(R.string.month_of_march),
    APRIL(R.string.month_of_april),
    MAY(R.string.month_of_may),
    JUNE(R.string.month_of_june),
    JULY(R.string.month_of_jule),
    AUGUST(R.string.month_of_august),
    SEPTEMBER(R.string.month_of_september),
    OCTOBER(R.string.month_of_october),
    NOVEMBER(R.string.month_of_november),
    DECEMBER(R.string.month_of_december),
    UNDEFINE(R.string.month_undefined)
}
