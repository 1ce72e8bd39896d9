/*
 * Numeric EditText that an input filter caps at PIN_LENGTH (4) characters. It calls the registered
 * listener with the text when an insertion brings it to full length.
 */
package com.gartebex.ui.customView

import android.content.Context
import android.text.InputFilter
import android.text.InputType
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatEditText

/** A field for a code of PIN_LENGTH digits that reports the code once all of them are typed. */
class PinView(context: Context, attrs: AttributeSet?) : AppCompatEditText(context, attrs) {

    /**
     * A no-op until a listener is set, so codes typed earlier are not reported.
     */
    private var onPinEntered: (String) -> Unit = {}

    init {
        inputType = InputType.TYPE_CLASS_NUMBER
        filters = arrayOf(InputFilter.LengthFilter(PIN_LENGTH))
    }

    fun setOnPinEnteredListener(listener: (String) -> Unit) {
        onPinEntered = listener
    }

    override fun onTextChanged(text: CharSequence?, start: Int, lengthBefore: Int, lengthAfter: Int) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter)
        // Requiring lengthAfter > lengthBefore keeps edits at full length from firing again.
        // Typing a fourth digit after "123" fires "1234". Replacing one selected digit with
        // another (1 before, 1 after) does not fire.
        if (text?.length == PIN_LENGTH && lengthAfter > lengthBefore) onPinEntered(text.toString())
    }

    companion object {
        const val PIN_LENGTH = 4
    }
}
