/*
 * Runs after a layout pass to replace each '#' in the destination name with a NextArrowSpan, then
 * sets the styled text and posts a PostLayoutRunnable carrying the given position.
 */
package com.gartebex.ui.main.oneScreenOrderCreation

import android.text.SpannableString
import android.text.Spanned
import android.view.ViewTreeObserver
import android.widget.TextView

import by.bertel.kareta.client.R

import g7.PostLayoutRunnable

class DestinationSpanLayoutListener internal constructor(
        private val fragment: OneScreenOrderCreationFragment,
        private val text: CharSequence,
        private val position: Int
) : ViewTreeObserver.OnGlobalLayoutListener {
    override fun onGlobalLayout() {
        val view = fragment.view?.findViewById<TextView>(R.id.fragmentOneScreenOrderCreationAddressDestinationNameTextView) ?: return
        // The listener is removed before any work, so later layout passes don't rebuild the text.
        view.viewTreeObserver?.removeOnGlobalLayoutListener(this)
        val span = SpannableString(text)
        for (i in text.indices) {
            // Each '#' gets its own one-character span: "A#B" is spanned from index 1 to 2.
            // Without a context no span is set and the '#' stays as plain text.
            if (text[i] == '#') {
                fragment.context?.let { NextArrowSpan(it) }?.let {
                    span.setSpan(it, i, i + 1, Spanned.SPAN_COMPOSING)
                }
            }
        }
        view.text = span
        view.post(PostLayoutRunnable(view, fragment, position, 1))
    }
}
