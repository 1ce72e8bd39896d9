// Stand-in for the in-app update helper (not served): there is no app store here, so it never finds an update.
package eu.dkaratzas.android.inapp.update

import android.app.Activity

object Constants {
    enum class UpdateMode { FLEXIBLE, IMMEDIATE }
}

class InAppUpdateManager private constructor(private val activity: Activity) {
    private var mode = Constants.UpdateMode.FLEXIBLE
    private var resumeUpdates = false

    fun resumeUpdates(resume: Boolean) = apply { resumeUpdates = resume }

    /**
     * The mode set here is never read.
     */
    fun mode(mode: Constants.UpdateMode) = apply { this.mode = mode }

    /** Finds no update, so the app goes on as it is. */
    fun checkForAppUpdate() = Unit

    companion object {
        @JvmStatic
        fun Builder(activity: Activity) = InAppUpdateManager(activity)
    }
}
