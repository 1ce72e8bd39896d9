package utils

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.content.Context
import android.content.res.Resources
import android.graphics.Typeface
import android.text.Editable
import android.text.TextWatcher
import android.text.format.DateFormat
import android.util.TypedValue
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast
import androidx.annotation.StringRes
import androidx.core.content.ContextCompat
import androidx.core.view.doOnLayout
import androidx.core.widget.NestedScrollView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import by.bertel.kareta.client.R
import com.google.android.material.snackbar.Snackbar
import java.math.BigDecimal
import java.math.RoundingMode

/**
 * View helpers; most of the extensions below route through these.
 */
object ViewUtils {

    fun showSnackbar(view: View, text: String, duration: Int) = Snackbar.make(view, text, duration).show()

    /**
     * Does nothing when the fragment has no view.
     */
    fun showSnackBar(fragment: Fragment, @StringRes textId: Int) =
        fragment.view?.let { Snackbar.make(it, textId, Snackbar.LENGTH_SHORT).show() }

    fun showMessage(fragment: Fragment, @StringRes textId: Int) = showSnackBar(fragment, textId)

    /**
     * requireContext throws when the fragment is not attached.
     */
    fun showToast(fragment: Fragment, text: String): Toast =
        Toast.makeText(fragment.requireContext(), text, Toast.LENGTH_SHORT).apply { show() }

    /**
     * Converts by display density: 16 dp at density 2 gives 32 px.
     */
    fun dpToPx(resources: Resources, dp: Float): Float =
        TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, resources.displayMetrics)

    fun setOnClick(view: View, action: () -> Unit) = view.setOnClickListener { action() }

    fun show(view: View) = setVisible(view, true)

    /** Hides the view, taking its room away when gone is true. */
    fun hide(view: View, gone: Boolean) {
        view.visibility = if (gone) View.GONE else View.INVISIBLE
    }

    fun setVisible(view: View, visible: Boolean) {
        // Hiding here always takes the room away. hide(view, false) keeps it.
        view.visibility = if (visible) View.VISIBLE else View.GONE
    }

    fun showKeyboard(view: View) {
        view.requestFocus()
        // Focus comes first because the keyboard opens for the focused view. SHOW_IMPLICIT may
        // still be refused.
        inputMethodManager(view).showSoftInput(view, InputMethodManager.SHOW_IMPLICIT)
    }

    fun hideKeyboard(view: View) {
        // Flags 0 hide the keyboard however it was opened. Any view of the window will do.
        inputMethodManager(view).hideSoftInputFromWindow(view.windowToken, 0)
    }

    fun showToast(fragment: Fragment, @StringRes textId: Int) = showToast(fragment, fragment.getString(textId))

    /** An amount as few digits as it needs: 5 as "5", 2.5 as "2.5", none as "0". */
    fun formatAmount(amount: BigDecimal): String = amount.stripTrailingZeros().toPlainString()

    fun onClick(view: View, action: (View) -> Unit) = view.setOnClickListener(action)

    fun gone(view: View) = hide(view, true)

    fun onTextChange(editText: EditText, action: (String) -> Unit) = editText.onTextChanged(action)

    fun setEnabled(view: View, enabled: Boolean) {
        view.isEnabled = enabled
    }

    fun fadeIn(view: View) {
        // Alpha is set to 0 before showing, so the view does not flash at full opacity.
        view.alpha = 0f
        show(view)
        view.animate().alpha(1f)
    }

    /**
     * Opens the keyboard as well as taking focus.
     */
    fun requestFocus(view: View) = showKeyboard(view)

    private fun inputMethodManager(view: View) =
        view.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
}

/**
 * false means GONE, not INVISIBLE.
 */
fun View.setVisible(visible: Boolean) = ViewUtils.setVisible(this, visible)

fun View.show(visible: Boolean = true) = ViewUtils.setVisible(this, visible)

fun showView(view: View) = view.show()

fun View.reveal() = show()

/** Shows a view again; [invisible] tells that it was hidden keeping its room, as hideView() hides. */
@Suppress("UNUSED_PARAMETER")
fun View.showView(invisible: Boolean) = show()

/**
 * Keeps the view's room: INVISIBLE, not GONE.
 */
fun View.hideView() = hide(false)

/** Hides the view, taking its room away when gone is true. */
fun View.hide(gone: Boolean = true) = ViewUtils.hide(this, gone)

/**
 * GONE, because hide defaults to gone = true.
 */
fun View.gone() = hide()

/**
 * false with no adapter as well as with an empty one.
 */
fun RecyclerView.hasContent(): Boolean = (adapter?.itemCount ?: 0) > 0

fun Fragment.makeToast(text: String): Toast = ViewUtils.showToast(this, text)

/**
 * getString needs an attached fragment.
 */
fun Fragment.showMessageToast(@StringRes textId: Int) = makeToast(getString(textId))

fun View.setClickListener(action: () -> Unit) = ViewUtils.setOnClick(this, action)

/**
 * Replaces any earlier click listener.
 */
fun View.onClick(listener: View.OnClickListener) = setOnClickListener(listener)

fun View.setOnClick(listener: View.OnClickListener) = setOnClickListener(listener)

/** Replaces the view's click action. */
fun View.setClickAction(action: () -> Unit) = ViewUtils.setOnClick(this, action)

fun View.showKeyboard() = ViewUtils.showKeyboard(this)

fun View.hideKeyboard() = ViewUtils.hideKeyboard(this)

fun View.closeKeyboard() = ViewUtils.hideKeyboard(this)

fun View.hideSoftKeyboard() = ViewUtils.hideKeyboard(this)

fun EditText.focusInput() = ViewUtils.showKeyboard(this)

fun EditText.setTextChangedListener(action: (String) -> Unit) = onTextChanged(action)

/** Runs the action on each change of the text, in place of the action set before. */
fun EditText.onTextChanged(action: (String) -> Unit) {
    (getTag(R.id.textChangedAction) as? TextWatcher)?.let { removeTextChangedListener(it) }
    val watcher = object : TextWatcher {
        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) = Unit
        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) = Unit
        override fun afterTextChanged(s: Editable?) = action(s.toString())
    }
    // Stored as a tag so the next call can find and remove it; otherwise each call would add
    // another action.
    setTag(R.id.textChangedAction, watcher)
    addTextChangedListener(watcher)
}

/**
 * Adds a listener and keeps earlier ones, so calling this twice runs both actions.
 */
fun Animator.setStartAction(action: () -> Unit) = addListener(object : AnimatorListenerAdapter() {
    override fun onAnimationStart(animation: Animator) = action()
})

/**
 * Adds to the listeners, so each call adds one more end action.
 */
fun Animator.setEndAction(action: () -> Unit) = addListener(object : AnimatorListenerAdapter() {
    override fun onAnimationEnd(animation: Animator) = action()
})

fun Animator.onAnimationRepeated(action: () -> Unit) = addListener(object : AnimatorListenerAdapter() {
    override fun onAnimationRepeat(animation: Animator) = action()
})

/**
 * The string must hold epoch milliseconds, or toLong throws NumberFormatException. Shown in the
 * phone's zone, 24-hour.
 */
fun String.formatTime(): String = DateFormat.format("HH:mm", toLong()).toString()

/**
 * The string must hold epoch milliseconds; the date is in the phone's zone.
 */
fun String.formatDate(): String = DateFormat.format("dd.MM.yyyy", toLong()).toString()

/** An amount of money with two decimals: 5 as "5.00". */
fun BigDecimal.formatAmount(): String = setScale(2, RoundingMode.HALF_UP).toPlainString()

/** A title view of a toolbar, styled as the toolbar's own title. */
fun TextView.setupTitle() {
    setTextColor(ContextCompat.getColor(context, R.color.colorWhite))
    // Adds bold to the current typeface and keeps its family.
    setTypeface(typeface, Typeface.BOLD)
}

/**
 * Converts by density: 32 px at density 2 gives 16 dp.
 */
fun pxToDp(resources: Resources, px: Int): Float = px / resources.displayMetrics.density

fun View.visible(visible: Boolean = true) = show(visible)

/** The date and the time of a moment in epoch milliseconds, as the phone's settings write them. */
fun formatDateTime(context: Context, millis: Long): Pair<String, String> =
    DateFormat.getDateFormat(context).format(millis) to DateFormat.getTimeFormat(context).format(millis)

/** A Belarusian registration number "1234AB7" as it is written on the plate, "1234 AB-7". */
fun String.formatAsCarRegNumber(): String = replace(Regex("^(\\d{4})\\s*([A-Z]{2})-?(\\d)$"), "$1 $2-$3")

/**
 * JvmName avoids a JVM clash with the extension above, which compiles to the same signature in
 * this file.
 */
@JvmName("formatAmountOf")
fun formatAmount(amount: BigDecimal) = amount.formatAmount()

/**
 * Always two decimals, unlike ViewUtils.formatAmount, which strips zeros: 5 gives "5.00".
 */
fun formatPrice(value: BigDecimal) = value.formatAmount()

/**
 * Truncates, so 10.9 px becomes 10.
 */
fun dpToPx(resources: Resources, dp: Float): Int = ViewUtils.dpToPx(resources, dp).toInt()

/**
 * Keeps the view's room.
 */
fun View.setInvisible() = hide(false)

fun View.showNow() = show()

fun View.showSnackbar(message: String, duration: Int) = ViewUtils.showSnackbar(this, message, duration)

/** Runs the action once the view is laid out, at once if it already is. */
fun View.afterLayout(action: () -> Unit) = doOnLayout { action() }

/**
 * Stretches the content to fill the scroll view when the content is shorter.
 */
fun NestedScrollView.setupScrollView() {
    isFillViewport = true
}

/** A click that ignores the taps coming less than half a second after the last one. */
fun View.debouncedClickListener(action: () -> Unit) {
    // Starts 500 back so the first tap always passes. last belongs to this listener alone.
    var last = -500L
    setOnClickListener {
        val now = android.os.SystemClock.elapsedRealtime()
        // Example: taps at 1000, 1300 and 1600 ms run the action at 1000 and 1600 only.
        if (now - last >= 500) {
            last = now
            action()
        }
    }
}

/** A toolbar's own title view, shown in the titles' grey. */
fun TextView.styleToolbarTitle() {
    show()
    setTextColor(ContextCompat.getColor(context, R.color.colorGrey))
}
