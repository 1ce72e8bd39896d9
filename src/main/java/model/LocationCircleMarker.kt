/*
 * Wraps a Location with fixed stroke color, fill color, full opacity and icon resources for
 * drawing a circle marker; only the location varies per instance.
 */
package model

import android.location.Location
import androidx.annotation.ColorRes
import androidx.annotation.DrawableRes
import androidx.annotation.FloatRange
import by.bertel.kareta.client.R

class LocationCircleMarker(val location: Location) {

    @ColorRes
    val strokeColorRes = R.color.bg_circle_radius_stroke

    @ColorRes
    val fillColorRes = R.color.bg_circle_radius_fill

    @FloatRange(from = 0.0, to = 1.0)
    val alpha = 1F

    @DrawableRes
    val iconRes = R.drawable.marker_location_cicrle
}
