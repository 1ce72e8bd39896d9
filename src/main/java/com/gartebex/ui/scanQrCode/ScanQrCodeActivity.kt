package com.gartebex.ui.scanQrCode

import android.app.Activity
import android.content.Intent
import android.media.AudioManager
import android.media.ToneGenerator
import android.os.Bundle
import android.util.DisplayMetrics
import androidx.appcompat.app.AppCompatActivity
import by.bertel.kareta.client.R
import com.google.android.gms.vision.CameraSource
import com.google.android.gms.vision.Detector
import com.google.android.gms.vision.barcode.Barcode
import com.google.android.gms.vision.barcode.BarcodeDetector
import kotlinx.android.synthetic.main.activity_scan_qr_code.*

class ScanQrCodeActivity : AppCompatActivity(), Detector.Processor<Barcode> {

    override fun release() {
    }

    private lateinit var cameraSource: CameraSource

    // One tone generator plays every scan's tone, and is released with the activity.
    private val toneGen = ToneGenerator(AudioManager.STREAM_ALARM, 55)

    companion object {
        fun getCameraSource(activity: ScanQrCodeActivity) = activity.cameraSource
    }

    private fun finishWithResult(qrCodeUrl: String) {
        // Only the last path segment of the scanned URL is returned; a value without slashes is
        // returned whole.
        val qrCode = qrCodeUrl.split('/').last()
        val resultIntent = Intent()
        resultIntent.putExtra("qrCode", qrCode)
        setResult(Activity.RESULT_OK, resultIntent)
        finish()
    }

    // Called by the detector for each batch of results; the loop plays a tone and finishes with
    // the first code found, before the activity closes.
    override fun receiveDetections(detections: Detector.Detections<Barcode>) {
        val qrCodes = detections.detectedItems
        for (i in 0 until qrCodes.size()) {
            toneGen.startTone(ToneGenerator.TONE_CDMA_ALERT_CALL_GUARD, 50)
            val barcode = qrCodes.valueAt(i)
            val url = barcode.rawValue
            finishWithResult(url)
            return
        }
    }

    override fun onBackPressed() {
        // Back and toolbar navigation both return RESULT_OK with an empty code, which the caller
        // takes as cancelled.
        finishWithResult("")
    }

    override fun onDestroy() {
        super.onDestroy()
        toneGen.release()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_scan_qr_code)
        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayShowTitleEnabled(false)
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back_white)
        toolbar.setNavigationOnClickListener {
            finishWithResult("")
        }
        val barcodeDetector = BarcodeDetector.Builder(this).setBarcodeFormats(Barcode.QR_CODE).build()
        barcodeDetector.setProcessor(this)

        val displayMetrics = DisplayMetrics()
        windowManager.defaultDisplay.getMetrics(displayMetrics)

        // Height and width are passed in that order, for the portrait preview.
        cameraSource = CameraSource.Builder(applicationContext, barcodeDetector)
                .setRequestedPreviewSize(displayMetrics.heightPixels, displayMetrics.widthPixels)
                .setAutoFocusEnabled(true)
                .setFacing(CameraSource.CAMERA_FACING_BACK)
                .setRequestedFps(30f)
                .build()

        val surfaceHolder = scanActivitySurfaceView.holder
        // The camera is started and stopped by the surface callback, since it needs a live surface
        // holder.
        surfaceHolder.addCallback(ScanQrCodeSurfaceCallback(this))
    }

}
