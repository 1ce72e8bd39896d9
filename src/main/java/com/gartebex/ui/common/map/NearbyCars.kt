package com.gartebex.ui.common.map

import android.os.Handler
import android.os.Looper
import api.TaxiApi
import model.DriverLocation
import model.GeoPoint
import java.io.IOException

/** The free cars near where the map points, asked for again every few seconds while a screen shows them. */
class NearbyCars(
    private val api: TaxiApi,
    private val target: () -> GeoPoint?,
    private val show: (List<DriverLocation>) -> Unit
) {
    private val handler = Handler(Looper.getMainLooper())
    /**
     * Reposts itself after each poll, so polling repeats every PERIOD_MS until stop.
     */
    private val update = object : Runnable {
        override fun run() {
            poll()
            handler.postDelayed(this, PERIOD_MS)
        }
    }

    fun start() {
        // The first poll runs right away, not after a period.
        handler.post(update)
    }

    fun stop() = handler.removeCallbacks(update)

    private fun poll() {
        // With no target this poll is skipped, but the loop goes on.
        val point = target() ?: return
        try {
            show(api.nearbyDrivers(point))
        } catch (e: IOException) {
            // A network failure clears the cars shown rather than leaving old ones up.
            show(emptyList())
        }
    }

    companion object {
        const val PERIOD_MS = 5_000L
    }
}
