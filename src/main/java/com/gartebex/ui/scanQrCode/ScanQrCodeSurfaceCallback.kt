/*
 * Starts the activity's camera preview on its surface view when the surface is created and stops
 * it when the surface is destroyed, reaching the CameraSource through ScanQrCodeActivity's
 * companion accessor. An IOException from start is only logged, leaving no preview.
 */
package com.gartebex.ui.scanQrCode

import android.annotation.SuppressLint
import android.view.SurfaceHolder
import kotlinx.android.synthetic.main.activity_scan_qr_code.*
import logging.ErrorLogger
import java.io.IOException

class ScanQrCodeSurfaceCallback(
        private val activity: ScanQrCodeActivity
) : SurfaceHolder.Callback {

    @SuppressLint("MissingPermission")
    override fun surfaceCreated(holder: SurfaceHolder) {
        try {
            ScanQrCodeActivity.getCameraSource(activity).start(activity.scanActivitySurfaceView.holder)
        } catch (e: IOException) {
            ErrorLogger.log(e)
        }
    }

    override fun surfaceChanged(holder: SurfaceHolder, format: Int, width: Int, height: Int) = Unit

    override fun surfaceDestroyed(holder: SurfaceHolder) {
        ScanQrCodeActivity.getCameraSource(activity).stop()
    }

}
