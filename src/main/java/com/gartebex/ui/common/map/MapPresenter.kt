package com.gartebex.ui.common.map

import android.graphics.Point
import di.App
import mapstyle.MapCustomizing
import mapview.MapView
import model.GeoPoint
import model.MapMarker
import model.RoutePolyline
import moxy.MvpPresenter
import renderer.MapRendererView

/**
 * A map's content: its markers, route, camera and covered bottom. It outlives the map's view and draws
 * itself again on each new one.
 */
abstract class MapPresenter : MvpPresenter<MapView>() {
    private var renderer: MapRendererView? = null
    /**
     * Keyed by marker id, in the order added, so a new view draws them in that order; adding an id
     * again replaces that marker.
     */
    private val markers = LinkedHashMap<String, MapMarker>()
    /**
     * Hidden markers stay in markers and are drawn with visibility off rather than removed.
     */
    private val hidden = mutableSetOf<String>()
    private var route: RoutePolyline? = null
    private var paddingBottomPx = 0

    /** Where the camera rests; null until something places it. */
    var target: GeoPoint? = null
        private set

    /** Told where the map comes to rest each time it is moved, by the user or by the app. */
    var onCameraIdle: ((GeoPoint) -> Unit)? = null

    fun attachRenderer(renderer: MapRendererView) {
        this.renderer = renderer
        // Padding, markers, route and camera are replayed so the new view matches what was set
        // while no view was attached.
        renderer.paddingBottomPx = paddingBottomPx
        markers.values.forEach { draw(it) }
        route?.let { renderer.setRoute(it.points, it.color, it.width) }
        target?.let { renderer.moveCamera(it) }
        // Each rest updates target, so the next attach returns the camera to where the user left
        // it.
        renderer.onCameraIdle = { target = it; onCameraIdle?.invoke(it) }
    }

    fun detachRenderer() {
        // Unhooked so that a detached view's idle events no longer change target.
        renderer?.onCameraIdle = null
        renderer = null
    }

    private fun draw(marker: MapMarker) =
        renderer?.setMarker(MapRendererView.Marker(marker.id, marker.position, marker.bitmap, marker.id !in hidden))

    fun addMarker(marker: MapMarker) {
        markers[marker.id] = marker
        draw(marker)
    }

    fun removeMarker(marker: MapMarker) {
        markers.remove(marker.id)
        hidden.remove(marker.id)
        renderer?.removeMarker(marker.id)
    }

    fun hideMarker(marker: MapMarker) {
        hidden += marker.id
        draw(marker)
    }

    fun showMarker(marker: MapMarker) {
        hidden -= marker.id
        draw(marker)
    }

    fun showRoute(polyline: RoutePolyline) {
        route = polyline
        renderer?.setRoute(polyline.points, polyline.color, polyline.width)
    }

    fun setMapCustomizing(customizing: MapCustomizing) {
        showRoute(customizing.route)
        // The route must have at least one point; first() throws on an empty one.
        moveCamera(customizing.route.points.first())
    }

    fun setPaddingBottom(dp: Float) {
        // dp to pixels, truncated: 100 dp at density 2.75 gives 275 px.
        paddingBottomPx = (dp * App.instance.resources.displayMetrics.density).toInt()
        renderer?.paddingBottomPx = paddingBottomPx
    }

    fun moveCamera(point: GeoPoint) {
        target = point
        // With no view no idle event will come, so the listener is told at once.
        renderer?.moveCamera(point) ?: onCameraIdle?.invoke(point)
    }

    /** Zooms in by the step, or out by a negative one. */
    fun zoomBy(step: Float) {
        // Does nothing while there is no view; the zoom is not kept for the next one.
        renderer?.let { it.moveCamera(it.cameraTarget, it.zoom + step) }
    }

    /** The screen point under the camera target, where a pin stands; null while the map has no view. */
    fun pinPosition(): Point? = renderer?.centre()
}
