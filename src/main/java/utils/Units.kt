package utils

import android.content.res.Resources
import androidx.annotation.StringRes
import androidx.fragment.app.Fragment
import org.joda.time.LocalDateTime
import java.math.BigDecimal
import java.math.RoundingMode

fun Resources.pxToDp(px: Int): Float = pxToDp(this, px)

fun Resources.dpToPx(dp: Float): Float = ViewUtils.dpToPx(this, dp)

/** Minutes from the start of a day as "HH:mm", wrapping round the day. */
fun minutesToTime(minutes: Long): String {
    // floorMod keeps negative minutes inside the day. Example: -30 gives 1410, shown as "23:30",
    // and 1500 gives "01:00".
    val inDay = Math.floorMod(minutes, 24 * 60L)
    return "%02d:%02d".format(inDay / 60, inDay % 60)
}

/**
 * Compares the calendar dates only, ignoring the time.
 */
fun isSameDay(first: LocalDateTime, second: LocalDateTime) = first.toLocalDate() == second.toLocalDate()

fun Fragment.showMessage(@StringRes messageStringId: Int) = ViewUtils.showMessage(this, messageStringId)

/** A price as its whole part and its two-digit fraction after the point: 12.5 → ("12", ".50"). */
fun splitPrice(price: BigDecimal): Pair<String, String> = price.setScale(2, RoundingMode.HALF_UP).toPlainString()
    .split('.').let { it[0] to "." + it[1] }

/** The fraction of an amount after its whole part, cut to two digits: 12.759 → ".75", 12 → ".00". */
fun fractionalPart(value: BigDecimal): String =
    value.remainder(BigDecimal.ONE).abs().setScale(2, RoundingMode.DOWN).toPlainString().substring(1)

fun BigDecimal.fractionalPartText() = fractionalPart(this)
