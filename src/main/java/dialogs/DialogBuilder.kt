/*
 * Collects the dialog's texts and click actions through setters, and build then turns them into an
 * AlertDialog wrapped in a DialogHandle together with the optional inflated content view. The
 * setters only store values, so they have effect only if called before build.
 */
package dialogs

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import androidx.appcompat.app.AlertDialog
import by.bertel.kareta.client.R

/** A question or notice with up to two buttons; the positive one runs the given action. */
class DialogBuilder(private val context: Context) {
    private var title: String? = null
    private var message: String? = null
    private var negativeButton: String? = null
    private var positiveButton: String? = null
    /**
     * Both actions default to doing nothing, so a button without an action just closes the dialog.
     */
    private var onPositiveClick: () -> Unit = {}
    private var onNegativeClick: () -> Unit = {}
    private var contentView: View? = null

    fun setTitle(title: String) { this.title = title }
    fun setMessage(message: String) { this.message = message }
    fun setNegativeButton(text: String) { negativeButton = text }
    fun setPositiveButton(text: String) { positiveButton = text }
    fun setOnPositiveClick(action: () -> Unit) { onPositiveClick = action }
    fun setOnNegativeClick(action: () -> Unit) { onNegativeClick = action }

    /** Puts the bonus amount's view under the message; the handle's contentView holds it. */
    fun setup() { contentView = LayoutInflater.from(context).inflate(R.layout.view_bonus_balance, null) }

    /**
     * The content view is included only when setup ran first; otherwise setView gets null and the
     * handle's contentView is null.
     */
    fun build() = DialogHandle(
        AlertDialog.Builder(context)
            .setTitle(title)
            .setMessage(message)
            .setView(contentView)
            .setNegativeButton(negativeButton) { _, _ -> onNegativeClick() }
            .setPositiveButton(positiveButton) { _, _ -> onPositiveClick() }
            .create(),
        contentView
    )
}

class DialogHandle(val alertDialog: AlertDialog, val contentView: View? = null) {
    fun show() = alertDialog.show()
    fun dismiss() = alertDialog.dismiss()
}
