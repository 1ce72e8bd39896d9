/*
 * On a layout pass, fills the fragment's destination name view with the text, with each '#' drawn
 * as an arrow icon, then posts a PostLayoutRunnable and updates the destination layout. A missing
 * view returns early while the listener is still registered, so the next pass retries.
 */
package com.gartebex.ui.main.orderCreation

import android.text.SpannableString
import android.text.Spanned
import android.view.ViewTreeObserver
import android.widget.TextView
import by.bertel.kareta.client.R
import g7.PostLayoutRunnable

class DestinationSpanLayoutListener(
    private val fragment: OrderCreationMapFragment,
    private val text: String,
    private val position: Int
) : ViewTreeObserver.OnGlobalLayoutListener {
    override fun onGlobalLayout() {
        val view = fragment.view
            ?.findViewById<TextView>(R.id.fragmentOrderCreationAddressDestinationNameTextView)
            ?: return
        // Unregistered before any change, so the text update below can't run this listener again.
        view.viewTreeObserver.removeOnGlobalLayoutListener(this)
        val spannable = SpannableString(text)
        // Every '#' in the text is drawn as an arrow icon
        text.indices.forEach { index ->
            if (text[index] == '#') {
                // Without a context that '#' gets no span and shows as plain text.
                fragment.context?.let { ArrowIconSpan(it) }?.let {
                    spannable.setSpan(
                        it,
                        index,
                        index + 1,
                        Spanned.SPAN_COMPOSING
                    )
                }
            }
        }
        view.text = spannable
        view.post(PostLayoutRunnable(view, fragment, position, 1))
        OrderCreationMapFragment.updateDestinationLayout(fragment)
    }
}
