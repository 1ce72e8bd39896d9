package phone

import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.EditText

/** Keeps the typed number in the country's mask, where each X stands for one digit. */
class PhoneNumberWatcher(private val format: String, private val editText: EditText) :
    TextWatcher, View.OnFocusChangeListener {

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) = Unit

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) = Unit

    override fun afterTextChanged(s: Editable) {
        val formatted = format(format, s.toString())
        // Writes only when the text differs. setText fires this watcher again, and that second
        // pass finds nothing to change, which ends the loop.
        if (formatted != s.toString()) {
            editText.setText(formatted)
            // setText moves the cursor to the start, so it is put back at the end.
            editText.setSelection(formatted.length)
        }
    }

    /**
     * On focus, the cursor goes after the text.
     */
    override fun onFocusChange(v: View, hasFocus: Boolean) {
        if (hasFocus) editText.setSelection(editText.text.length)
    }

    companion object {
        /** Places the digits of the text into the mask, up to the mask's digit count, dropping the mask's tail after the last digit. */
        fun format(format: String, text: String): String {
            // Example: mask "(XX) XXX" and text "123" give "(12) 3". Digits beyond the mask's X
            // count are dropped.
            val digits = text.filter { it.isDigit() }.take(digitCount(format))
            // No digits give an empty field, not a bare mask prefix.
            if (digits.isEmpty()) return ""
            val result = StringBuilder()
            var next = 0
            for (char in format) {
                if (next == digits.length) break
                if (char == 'X') result.append(digits[next++]) else result.append(char)
            }
            return result.toString()
        }

        fun digitCount(format: String) = format.count { it == 'X' }
    }
}
