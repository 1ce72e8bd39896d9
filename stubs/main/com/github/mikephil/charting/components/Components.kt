// Stand-in for MPAndroidChart (com.github.PhilJay:MPAndroidChart, not served): a plain bar chart, with only the
// members the app calls.
package com.github.mikephil.charting.components

import android.graphics.Canvas
import com.github.mikephil.charting.data.Entry
import com.github.mikephil.charting.highlight.Highlight

open class ComponentBase {
    var isEnabled = true
}

/** An axis's bounds; the chart maps values between them onto its room. */
open class AxisBase : ComponentBase() {
    @JvmField var mAxisMinimum = 0f
    @JvmField var mAxisMaximum = 0f
    /**
     * Can go negative, unlike MPAndroidChart, which keeps the absolute difference.
     */
    @JvmField var mAxisRange = 0f

    var axisMinimum: Float
        get() = mAxisMinimum
        set(value) {
            mAxisMinimum = value
            mAxisRange = mAxisMaximum - value
        }

    var axisMaximum: Float
        get() = mAxisMaximum
        set(value) {
            mAxisMaximum = value
            mAxisRange = value - mAxisMinimum
        }
}

class XAxis : AxisBase()

class YAxis : AxisBase()

class Description : ComponentBase()

class Legend : ComponentBase()

/** What the chart draws over the highlighted bar. */
interface IMarker {
    fun refreshContent(e: Entry?, highlight: Highlight?)

    fun draw(canvas: Canvas, posX: Float, posY: Float)
}
