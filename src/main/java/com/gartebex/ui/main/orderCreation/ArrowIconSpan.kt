/*
 * Draws an arrow drawable as a text span, moving the canvas itself so the icon rests near the
 * bottom of the line.
 */
package com.gartebex.ui.main.orderCreation

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.text.style.DynamicDrawableSpan
import android.text.style.ImageSpan
import by.bertel.kareta.client.R

class ArrowIconSpan(context: Context): ImageSpan(context, R.drawable.ic_next_arrow_client, DynamicDrawableSpan.ALIGN_BOTTOM) {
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
        // save and restore keep the translate from shifting later drawing on this canvas.
        canvas.save()
        // Sits the icon on the line bottom, raised by half the font descent
        val transY: Int = bottom - drawable.bounds.bottom - paint.fontMetricsInt.descent / 2
        canvas.translate(x, transY.toFloat())
        drawable.run {
            draw(canvas)
        }
        canvas.restore()
    }
}
