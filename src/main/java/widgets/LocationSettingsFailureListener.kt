package widgets

import android.app.Activity
import com.google.android.gms.common.api.ResolvableApiException
import com.google.android.gms.tasks.OnFailureListener

/** Lets the user turn location on when the settings check can be resolved; the answer comes back under request code 1. */
class LocationSettingsFailureListener(private val activity: Activity) : OnFailureListener {
    /**
     * Failures other than ResolvableApiException are dropped without telling the user.
     */
    override fun onFailure(e: Exception) {
        (e as? ResolvableApiException)?.startResolutionForResult(activity, 1)
    }
}
