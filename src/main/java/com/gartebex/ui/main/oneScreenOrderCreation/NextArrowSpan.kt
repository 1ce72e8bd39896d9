/*
 * Draws the next-arrow drawable inline in text, placing it at an offset computed from the line
 * bottom instead of ImageSpan's own positioning.
 */
package com.gartebex.ui.main.oneScreenOrderCreation

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.text.style.ImageSpan

import by.bertel.kareta.client.R

class NextArrowSpan internal constructor(context: Context)
    : ImageSpan(context, R.drawable.ic_next_arrow_client, ALIGN_BOTTOM) {

    override fun draw(
            canvas: Canvas,
            text: CharSequence,
            start: Int,
            end: Int,
            x: Float,
            top: Int,
            y: Int,
            bottom: Int,
            paint: Paint
    ) {
        canvas.save()
        // apply calculated translation
        val translateY = bottom - drawable.bounds.bottom - paint.fontMetricsInt.descent / 2
        canvas.translate(x, translateY.toFloat())
        // draw
        drawable.draw(canvas)
        // restore previous state
        canvas.restore()
    }
}
