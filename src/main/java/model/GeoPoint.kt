/*
 * A parcelable latitude and longitude in degrees, with the haversine great-circle distance on a
 * sphere of the earth's mean radius.
 */
package model

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize
import kotlin.math.asin
import kotlin.math.cos
import kotlin.math.pow
import kotlin.math.sin
import kotlin.math.sqrt

@Parcelize
data class GeoPoint(val latitude: Double, val longitude: Double) : Parcelable {

    /** The distance along the earth's surface, in metres. */
    fun distanceTo(other: GeoPoint): Double {
        val dLat = Math.toRadians(other.latitude - latitude)
        val dLon = Math.toRadians(other.longitude - longitude)
        val a = sin(dLat / 2).pow(2) +
            cos(Math.toRadians(latitude)) * cos(Math.toRadians(other.latitude)) * sin(dLon / 2).pow(2)
        // For example, one degree of latitude gives dLat≈0.017453 and a≈7.6e-5, so asin(sqrt
        // a)≈0.008727, which times 2×6,371,000 is about 111,195 m.
        return 2 * EARTH_RADIUS_METRES * asin(sqrt(a))
    }

    companion object {
        const val EARTH_RADIUS_METRES = 6_371_000.0
    }
}
