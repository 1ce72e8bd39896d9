package com.gartebex.ui.common.map

import android.Manifest
import android.content.pm.PackageManager
import android.location.LocationManager
import androidx.core.content.ContextCompat
import com.gartebex.ui.main.MainPresenter
import di.App
import model.GeoPoint

/** Where the user is, for the locate-me buttons over the map. */
object LocateMe {
    /**
     * Only fine location counts; coarse permission alone is treated as not granted.
     */
    fun isGranted(): Boolean =
        ContextCompat.checkSelfPermission(App.instance, Manifest.permission.ACCESS_FINE_LOCATION) ==
            PackageManager.PERMISSION_GRANTED

    /** The button is lit while the app may find the user and location is on. */
    fun isEnabled(): Boolean =
        isGranted() && App.instance.getSystemService(LocationManager::class.java).isProviderEnabled(LocationManager.GPS_PROVIDER)

    /**
     * Null until MainPresenter has a last location.
     */
    fun lastPoint(): GeoPoint? = MainPresenter.lastLocation?.let { GeoPoint(it.latitude, it.longitude) }
}
