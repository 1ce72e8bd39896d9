package com.gartebex.ui.main

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.provider.Settings

/** Opens the app's page in the phone's settings, where a permission denied for good can be granted. */
class OpenSettingsListener(private val activity: Activity) : () -> Unit {
    override fun invoke() {
        // The package URI opens this app's own details page, not the list of apps.
        activity.startActivity(
            Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", activity.packageName, null))
        )
    }
}
