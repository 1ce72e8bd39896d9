package bonus.payment

import android.text.InputFilter
import android.text.Spanned

/** Lets into the sheet's field only an amount: digits with at most two decimals. */
class AmountInputFilter(@Suppress("UNUSED_PARAMETER") fragment: BonusPaymentFragment) : InputFilter {
    override fun filter(source: CharSequence, start: Int, end: Int, dest: Spanned, dstart: Int, dend: Int): CharSequence? {
        // The field is checked as it would be after the edit. "12.3" then "4" passes, but "12.34"
        // then "5" is refused.
        val text = dest.replaceRange(dstart, dend, source.subSequence(start, end))
        return if (text.matches(Regex("\\d*(\\.\\d{0,2})?"))) null else ""
    }
}
