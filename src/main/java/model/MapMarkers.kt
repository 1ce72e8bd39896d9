package model

import android.graphics.Bitmap

/** Something drawn on the map at a point. */
interface MapMarker {
    val id: String
    val position: GeoPoint
    /**
     * May be null for a marker with no picture; CarMarker always has one.
     */
    val bitmap: Bitmap?
}

/** A free car on the map, turned the way it heads. */
class CarMarker(override val bitmap: Bitmap, override val id: String, val location: GeoPoint) : MapMarker {
    /**
     * The position is the location given at creation.
     */
    override val position get() = location
}

/** The road of a route as the map draws it. */
data class RoutePolyline(val color: Int, val width: Float, val points: List<GeoPoint>)
