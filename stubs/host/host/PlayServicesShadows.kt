// Stand-in for the phone's Google Play services, which Robolectric's phone lacks: the availability check,
// the location settings check, reCAPTCHA and the barcode camera answer here from the host's own state.
package host

import android.app.PendingIntent
import android.content.Intent
import android.location.LocationManager
import android.provider.Settings
import android.util.SparseArray
import android.view.SurfaceHolder
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability
import com.google.android.gms.common.GoogleApiAvailabilityLight
import com.google.android.gms.common.api.ResolvableApiException
import com.google.android.gms.common.api.Status
import com.google.android.gms.location.LocationSettingsRequest
import com.google.android.gms.location.LocationSettingsResponse
import com.google.android.gms.location.LocationSettingsStatusCodes
import com.google.android.gms.location.SettingsClient
import com.google.android.gms.safetynet.SafetyNetApi
import com.google.android.gms.safetynet.SafetyNetClient
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import com.google.android.gms.vision.CameraSource
import com.google.android.gms.vision.Detector
import com.google.android.gms.vision.Frame
import com.google.android.gms.vision.barcode.Barcode
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import server.TaxiServerStandIn

@Implements(GoogleApiAvailability::class)
class ShadowGoogleApiAvailability {
    /** The host's phone has Play services. */
    @Implementation
    fun isGooglePlayServicesAvailable(context: android.content.Context): Int = ConnectionResult.SUCCESS
}

@Implements(GoogleApiAvailabilityLight::class)
class ShadowGoogleApiAvailabilityLight {
    /** The same answer for the libraries that ask the light check, such as the barcode detector's module loader. */
    @Implementation
    fun isGooglePlayServicesAvailable(context: android.content.Context, minApkVersion: Int): Int = ConnectionResult.SUCCESS
}

@Implements(SettingsClient::class)
class ShadowSettingsClient {
    /** Location is on when the phone's GPS provider is; otherwise the user can be sent to turn it on. */
    @Implementation
    fun checkLocationSettings(request: LocationSettingsRequest): Task<LocationSettingsResponse> {
        val context = RuntimeEnvironment.getApplication()
        val locationManager = context.getSystemService(LocationManager::class.java)
        // Ignores the request: only the GPS provider counts.
        if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) return Tasks.forResult(LocationSettingsResponse())
        val resolution = PendingIntent.getActivity(
            context, 0, Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS), PendingIntent.FLAG_IMMUTABLE
        )
        return Tasks.forException(
            ResolvableApiException(Status(LocationSettingsStatusCodes.RESOLUTION_REQUIRED, "Location is off", resolution))
        )
    }
}

@Implements(SafetyNetClient::class)
class ShadowSafetyNetClient {
    /** The user passes the check: the token names the site key it was given for. */
    @Implementation
    fun verifyWithRecaptcha(siteKey: String): Task<SafetyNetApi.RecaptchaTokenResponse> {
        val response = SafetyNetApi.RecaptchaTokenResponse()
        response.setResult(object : SafetyNetApi.RecaptchaTokenResult {
            override fun getTokenResult() = TaxiServerStandIn.RECAPTCHA_TOKEN_PREFIX + siteKey
            override fun getStatus() = Status.RESULT_SUCCESS
        })
        return Tasks.forResult(response)
    }
}

/** The detector hands what it finds to the processor the app set on it. */
@Implements(Detector::class)
class ShadowDetector {
    @Implementation
    fun setProcessor(processor: Detector.Processor<*>) {
        // One slot for all detectors, so the latest processor set wins.
        Camera.processor = processor
    }
}

@Implements(CameraSource::class)
class ShadowCameraSource {
    @Implementation
    fun start(holder: SurfaceHolder): CameraSource? {
        Camera.isStarted = true
        // Returns null and opens no camera, unlike CameraSource, which returns itself.
        return null
    }

    @Implementation
    fun stop() {
        Camera.isStarted = false
    }
}

/** The host's back camera: a QR code shown to it while it runs reaches the detector's processor. */
object Camera {
    internal var processor: Detector.Processor<*>? = null
    var isStarted = false

    @Suppress("UNCHECKED_CAST")
    fun show(qrValue: String) {
        check(isStarted) { "The camera is not running" }
        val barcode = Barcode().apply { rawValue = qrValue; format = Barcode.QR_CODE }
        val detections = Detector.Detections(SparseArray<Barcode>().apply { put(0, barcode) }, Frame.Metadata(), true)
        (processor as Detector.Processor<Barcode>).receiveDetections(detections)
    }
}
