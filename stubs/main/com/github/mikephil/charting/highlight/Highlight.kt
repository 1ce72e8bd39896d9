// Stand-in for MPAndroidChart (com.github.PhilJay:MPAndroidChart, not served): a plain bar chart, with only the
// members the app calls.
package com.github.mikephil.charting.highlight

/** The bar tapped: its entry's x and value, and its data set. */
class Highlight(val x: Float, val y: Float, val dataSetIndex: Int)
