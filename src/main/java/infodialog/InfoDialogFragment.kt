/*
 * A dialog telling the client that no tariff serves the departure address. Its text is set in
 * onCreateView, and its OK control closes the dialog through dismiss.
 */
package infodialog

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import by.bertel.kareta.client.R

/** Tells the client that no tariff serves the departure address. */
class InfoDialogFragment : DialogFragment() {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.dialog_info, container, false).apply {
            findViewById<TextView>(R.id.dialogInfoTextView).setText(R.string.info_no_tariffs)
            findViewById<View>(R.id.dialogInfoOkTextView).setOnClickListener { dismiss() }
        }
}
