// Stand-in for a map renderer (a map SDK draws real tiles and needs the phone's Play services; none is had
// here): keeps the markers, the route and the camera, and draws them as plain shapes on a plain ground.
package renderer

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Point
import android.util.AttributeSet
import android.view.View
import model.GeoPoint
import kotlin.math.cos
import kotlin.math.pow

class MapRendererView(context: Context, attrs: AttributeSet?) : View(context, attrs) {

    class Marker(val id: String, val position: GeoPoint, val bitmap: Bitmap?, val visible: Boolean)

    val markers = LinkedHashMap<String, Marker>()
    var route: List<GeoPoint> = emptyList()
        private set
    var routeColor = Color.DKGRAY
        private set
    var routeWidth = 4f
        private set

    var cameraTarget = GeoPoint(53.9023, 27.5619)
        private set
    var zoom = 15f
        private set

    /** Map content is laid out above this many pixels at the bottom, which panels cover. */
    var paddingBottomPx = 0
        set(value) { field = value; invalidate() }

    /** Told where the camera came to rest after each move. */
    var onCameraIdle: ((GeoPoint) -> Unit)? = null

    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)

    fun setMarker(marker: Marker) {
        markers[marker.id] = marker
        invalidate()
    }

    fun removeMarker(id: String) {
        markers.remove(id)
        invalidate()
    }

    fun setRoute(points: List<GeoPoint>, color: Int, width: Float) {
        route = points
        routeColor = color
        routeWidth = width
        invalidate()
    }

    /** Moves the camera as a drag or an animation would, and reports where it rests. */
    fun moveCamera(target: GeoPoint, zoom: Float = this.zoom) {
        cameraTarget = target
        this.zoom = zoom
        invalidate()
        // The idle callback runs at once, inside this call and before it returns. A Google Maps
        // camera move reports idle only later, on a later pass of the main thread.
        onCameraIdle?.invoke(target)
    }

    /** The screen point the camera target is drawn at: the middle of the part of the map not covered. */
    fun centre() = Point(width / 2, (height - paddingBottomPx) / 2)

    private fun metresPerPixel() = 156_543.03 * cos(Math.toRadians(cameraTarget.latitude)) / 2.0.pow(zoom.toDouble())

    fun toScreen(point: GeoPoint): Point {
        val metres = metresPerPixel()
        val dx = (point.longitude - cameraTarget.longitude) * METRES_PER_DEGREE * cos(Math.toRadians(cameraTarget.latitude))
        val dy = (point.latitude - cameraTarget.latitude) * METRES_PER_DEGREE
        val centre = centre()
        return Point(centre.x + (dx / metres).toInt(), centre.y - (dy / metres).toInt())
    }

    override fun onDraw(canvas: Canvas) {
        canvas.drawColor(Color.rgb(232, 236, 227))
        paint.color = routeColor
        paint.strokeWidth = routeWidth
        route.zipWithNext { a, b ->
            val from = toScreen(a)
            val to = toScreen(b)
            canvas.drawLine(from.x.toFloat(), from.y.toFloat(), to.x.toFloat(), to.y.toFloat(), paint)
        }
        for (marker in markers.values.filter { it.visible }) {
            val at = toScreen(marker.position)
            val bitmap = marker.bitmap
            if (bitmap != null) {
                canvas.drawBitmap(bitmap, at.x - bitmap.width / 2f, at.y - bitmap.height / 2f, null)
            } else {
                paint.color = Color.rgb(30, 58, 95)
                canvas.drawCircle(at.x.toFloat(), at.y.toFloat(), 12f, paint)
            }
        }
    }

    companion object {
        const val METRES_PER_DEGREE = 111_320.0
    }
}
