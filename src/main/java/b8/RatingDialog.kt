/*
 * A dialog fragment with a single text field, whose Done button hands the typed text to the
 * listener set beforehand. showRequested is a flag that callers set and read, and every dismissal
 * clears it.
 */
package b8

import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import android.widget.EditText
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import by.bertel.kareta.client.R

/** Asks for the client's own words about the ride. */
class RatingDialog : DialogFragment() {
    /**
     * Null until a listener is set. If Done is pressed with no listener, the text is passed
     * nowhere.
     */
    private var onCommentEntered: ((String) -> Unit)? = null
    private var showRequested = false

    fun setOnCommentEnteredListener(listener: (String) -> Unit) {
        onCommentEntered = listener
    }

    fun isShowRequested() = showRequested

    fun setShowRequested(requested: Boolean) {
        showRequested = requested
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // The fixed id lets the framework save and restore the typed text when the dialog is
        // recreated.
        val input = EditText(requireContext()).apply { id = R.id.ratingDialogCommentEditText }
        return AlertDialog.Builder(requireContext())
            .setTitle(R.string.rating_comment_title)
            .setView(input)
            .setPositiveButton(R.string.done) { _, _ -> onCommentEntered?.invoke(input.text.toString()) }
            .create()
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        showRequested = false
    }
}
