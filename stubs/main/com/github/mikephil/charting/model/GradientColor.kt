// Stand-in for MPAndroidChart (com.github.PhilJay:MPAndroidChart, not served): a plain bar chart, with only the
// members the app calls.
package com.github.mikephil.charting.model

/** A bar part's fill, from its start colour at the bottom to its end colour at the top. */
class GradientColor(val startColor: Int, val endColor: Int)
