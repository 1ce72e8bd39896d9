// Stand-in for MPAndroidChart (com.github.PhilJay:MPAndroidChart, not served): a plain bar chart, with only the
// members the app calls. It draws its data set's stacked bars between its axes' bounds, and a tap selects the
// bar under it and draws the marker over it.
package com.github.mikephil.charting.charts

import android.content.Context
import android.graphics.Canvas
import android.graphics.LinearGradient
import android.graphics.Paint
import android.graphics.RectF
import android.graphics.Shader
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import com.github.mikephil.charting.components.Description
import com.github.mikephil.charting.components.IMarker
import com.github.mikephil.charting.components.Legend
import com.github.mikephil.charting.components.XAxis
import com.github.mikephil.charting.components.YAxis
import com.github.mikephil.charting.data.BarData
import com.github.mikephil.charting.data.BarEntry
import com.github.mikephil.charting.highlight.Highlight
import com.github.mikephil.charting.listener.OnChartValueSelectedListener
import kotlin.math.abs

class BarChart(context: Context, attrs: AttributeSet?) : View(context, attrs) {
    val axisLeft = YAxis()
    val axisRight = YAxis()
    val xAxis = XAxis()
    val description = Description()
    val legend = Legend()
    lateinit var marker: IMarker

    private var data: BarData? = null
    private var listener: OnChartValueSelectedListener? = null
    private var highlight: Highlight? = null
    private val offsets = RectF()
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)

    fun setExtraOffsets(left: Float, top: Float, right: Float, bottom: Float) = offsets.set(left, top, right, bottom)

    fun setData(data: BarData) {
        this.data = data
    }

    fun clear() {
        data = null
        highlight = null
        invalidate()
    }

    fun notifyDataSetChanged() = invalidate()

    fun setOnChartValueSelectedListener(listener: OnChartValueSelectedListener) {
        this.listener = listener
    }

    /** Selects the bars of these highlights (only the first is kept), none for null. */
    fun highlightValues(highlights: Array<Highlight>?) {
        highlight = highlights?.firstOrNull()
        invalidate()
    }

    // This chart draws no grid background, bar shadows nor values above its bars, and never zooms.
    fun setDrawGridBackground(enabled: Boolean) = Unit
    fun setDrawBarShadow(enabled: Boolean) = Unit
    fun setDrawValueAboveBar(enabled: Boolean) = Unit
    /**
     * MPAndroidChart zooms by pinch and double tap unless these are turned off; this stub never
     * zooms.
     */
    fun setPinchZoom(enabled: Boolean) = Unit
    fun setScaleEnabled(enabled: Boolean) = Unit
    fun setDoubleTapToZoomEnabled(enabled: Boolean) = Unit

    private fun slotWidth() = (width - offsets.left - offsets.right) / xAxis.mAxisRange

    private fun centreX(entry: BarEntry) = offsets.left + (entry.x - xAxis.mAxisMinimum) * slotWidth()

    private fun y(value: Float) = offsets.top +
        (axisLeft.axisMaximum - value) / axisLeft.mAxisRange * (height - offsets.top - offsets.bottom)

    /** The bar whose slot holds the point x. */
    private fun entryAt(x: Float): BarEntry? = data?.dataSets?.flatMap { it.entries }
        ?.firstOrNull { abs(centreX(it) - x) <= slotWidth() * BAR_WIDTH / 2 }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        if (event.action == MotionEvent.ACTION_UP) {
            val entry = entryAt(event.x)
            highlight = entry?.let { e -> Highlight(e.x, e.y, data!!.dataSets.indexOfFirst { e in it.entries }) }
            if (entry == null) listener?.onNothingSelected() else listener?.onValueSelected(entry, highlight)
            invalidate()
        }
        return true
    }

    override fun onDraw(canvas: Canvas) {
        // Draws nothing until the app has set both bounds of each axis, while MPAndroidChart works
        // out axis bounds from the data.
        if (axisLeft.mAxisRange <= 0f || xAxis.mAxisRange <= 0f) return
        for (set in data?.dataSets.orEmpty()) for (entry in set.entries) {
            var up = 0f
            var down = 0f
            entry.yVals.forEachIndexed { i, value ->
                val from = if (value >= 0) up else down
                if (value >= 0) up += value else down += value
                val bar = RectF(centreX(entry) - slotWidth() * BAR_WIDTH / 2, y(maxOf(from, from + value)),
                    centreX(entry) + slotWidth() * BAR_WIDTH / 2, y(minOf(from, from + value)))
                paint.shader = set.gradientColors.getOrNull(i % maxOf(1, set.gradientColors.size))?.let {
                    LinearGradient(bar.left, bar.bottom, bar.left, bar.top, it.startColor, it.endColor, Shader.TileMode.MIRROR)
                }
                canvas.drawRect(bar.left, bar.top, bar.right, bar.bottom, paint)
            }
            paint.shader = null
            if (set.isDrawValuesEnabled) canvas.drawText(entry.y.toString(), centreX(entry), y(up), paint)
        }
        val selected = highlight?.let { h -> data?.dataSets?.getOrNull(h.dataSetIndex)?.entries?.firstOrNull { it.x == h.x } }
        // MPAndroidChart calls the marker's refreshContent with the selected entry before drawing
        // it; this stub only calls draw.
        if (selected != null && ::marker.isInitialized) marker.draw(canvas, centreX(selected), y(selected.yVals.filter { it > 0 }.sum()))
    }

    companion object {
        /** The part of its slot a bar takes. */
        const val BAR_WIDTH = 0.85f
    }
}
