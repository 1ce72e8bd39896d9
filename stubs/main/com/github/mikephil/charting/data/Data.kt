// Stand-in for MPAndroidChart (com.github.PhilJay:MPAndroidChart, not served): a plain bar chart, with only the
// members the app calls.
package com.github.mikephil.charting.data

import com.github.mikephil.charting.model.GradientColor

open class Entry(val x: Float, val y: Float, val data: Any?)

/** A stacked bar: its values are drawn one on another, the positive ones up from zero, the negative ones down. */
class BarEntry(x: Float, val yVals: FloatArray, data: Any?) : Entry(x, yVals.sum(), data)

class BarDataSet(val entries: List<BarEntry>, val label: String) {
    var gradientColors = listOf<GradientColor>()
        private set
    var isDrawValuesEnabled = true
        private set

    /** The colours of the stacks' parts, in their order. */
    fun setGradientColors(colors: List<GradientColor>) {
        gradientColors = colors
    }

    fun setDrawValues(enabled: Boolean) {
        isDrawValuesEnabled = enabled
    }
}

class BarData(vararg dataSets: BarDataSet) {
    val dataSets = dataSets.toList()
}
