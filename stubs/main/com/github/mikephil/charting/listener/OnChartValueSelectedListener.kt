// Stand-in for MPAndroidChart (com.github.PhilJay:MPAndroidChart, not served): a plain bar chart, with only the
// members the app calls.
package com.github.mikephil.charting.listener

import com.github.mikephil.charting.data.Entry
import com.github.mikephil.charting.highlight.Highlight

interface OnChartValueSelectedListener {
    fun onValueSelected(e: Entry?, h: Highlight?)

    fun onNothingSelected()
}
