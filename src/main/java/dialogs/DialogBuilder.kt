package dialogs

import android.app.Dialog
import android.content.Context
import androidx.appcompat.app.AlertDialog

/** A question or notice with up to two buttons; the positive one runs the given action. */
class DialogBuilder(private val context: Context) {
    private var title: String? = null
    private var message: String? = null
    private var negativeButton: String? = null
    private var positiveButton: String? = null
    private var onPositiveClick: () -> Unit = {}
    private var onNegativeClick: () -> Unit = {}

    fun setTitle(title: String) { this.title = title }
    fun setMessage(message: String) { this.message = message }
    fun setNegativeButton(text: String) { negativeButton = text }
    fun setPositiveButton(text: String) { positiveButton = text }
    fun setOnPositiveClick(action: () -> Unit) { onPositiveClick = action }
    fun setOnNegativeClick(action: () -> Unit) { onNegativeClick = action }

    fun build() = DialogHandle(
        AlertDialog.Builder(context)
            .setTitle(title)
            .setMessage(message)
            .setNegativeButton(negativeButton) { _, _ -> onNegativeClick() }
            .setPositiveButton(positiveButton) { _, _ -> onPositiveClick() }
            .create()
    )
}

class DialogHandle(private val dialog: Dialog) {
    fun show() = dialog.show()
    fun dismiss() = dialog.dismiss()
}
