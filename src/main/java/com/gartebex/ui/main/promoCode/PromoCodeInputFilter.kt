package com.gartebex.ui.main.promoCode

import android.text.InputFilter
import android.text.Spanned

/** Keeps a promo code to letters and digits, in upper case, at most MAX_LENGTH of them. */
class PromoCodeInputFilter : InputFilter {
    override fun filter(source: CharSequence, start: Int, end: Int, dest: Spanned, dstart: Int, dend: Int): CharSequence? {
        val typed = source.subSequence(start, end).toString()
        // This is the room left once dend - dstart characters are replaced. With 18 characters and
        // 2 selected, room is 4.
        val room = MAX_LENGTH - (dest.length - (dend - dstart))
        val kept = typed.filter { it.isLetterOrDigit() }.uppercase().take(room.coerceAtLeast(0))
        // Null accepts the source unchanged, as InputFilter defines, so its spans stay.
        return if (kept == typed) null else kept
    }

    companion object {
        const val MAX_LENGTH = 20
    }
}
