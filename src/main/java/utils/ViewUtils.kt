package utils

import android.content.Context
import android.content.res.Resources
import android.text.Editable
import android.text.TextWatcher
import android.util.TypedValue
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.Toast
import androidx.annotation.StringRes
import androidx.fragment.app.Fragment
import com.google.android.material.snackbar.Snackbar

object ViewUtils {

    fun showSnackbar(view: View, text: String, duration: Int) = Snackbar.make(view, text, duration).show()

    fun showSnackBar(fragment: Fragment, @StringRes textId: Int) =
        fragment.view?.let { Snackbar.make(it, textId, Snackbar.LENGTH_SHORT).show() }

    fun showToast(fragment: Fragment, text: String): Toast =
        Toast.makeText(fragment.requireContext(), text, Toast.LENGTH_SHORT).apply { show() }

    fun dpToPx(resources: Resources, dp: Float): Float =
        TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, resources.displayMetrics)

    fun setOnClick(view: View, action: () -> Unit) = view.setOnClickListener { action() }

    fun show(view: View) = setVisible(view, true)

    /** Hides the view, taking its room away when gone is true. */
    fun hide(view: View, gone: Boolean) {
        view.visibility = if (gone) View.GONE else View.INVISIBLE
    }

    fun setVisible(view: View, visible: Boolean) {
        view.visibility = if (visible) View.VISIBLE else View.GONE
    }

    fun showKeyboard(view: View) {
        view.requestFocus()
        inputMethodManager(view).showSoftInput(view, InputMethodManager.SHOW_IMPLICIT)
    }

    fun hideKeyboard(view: View) {
        inputMethodManager(view).hideSoftInputFromWindow(view.windowToken, 0)
    }

    private fun inputMethodManager(view: View) =
        view.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
}

fun View.setVisible(visible: Boolean) = ViewUtils.setVisible(this, visible)

fun View.show(visible: Boolean) = ViewUtils.setVisible(this, visible)

fun View.hide() = ViewUtils.hide(this, true)

fun View.setClickListener(action: () -> Unit) = ViewUtils.setOnClick(this, action)

fun View.onClick(listener: View.OnClickListener) = setOnClickListener(listener)

fun View.showKeyboard() = ViewUtils.showKeyboard(this)

fun View.hideKeyboard() = ViewUtils.hideKeyboard(this)

fun View.closeKeyboard() = ViewUtils.hideKeyboard(this)

fun EditText.onTextChanged(action: (String) -> Unit) = addTextChangedListener(object : TextWatcher {
    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) = Unit
    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) = Unit
    override fun afterTextChanged(s: Editable?) = action(s.toString())
})
