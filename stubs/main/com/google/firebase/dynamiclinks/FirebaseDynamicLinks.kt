// Stand-in for Firebase Dynamic Links (not served): the phone has no links service here, so an intent's link is its own data, as an app link's.
package com.google.firebase.dynamiclinks

import android.content.Intent
import android.net.Uri
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks

class PendingDynamicLinkData(val link: Uri?)

class FirebaseDynamicLinks private constructor() {
    fun getDynamicLink(intent: Intent?): Task<PendingDynamicLinkData?> = Tasks.forResult(intent?.data?.let { PendingDynamicLinkData(it) })

    companion object {
        @JvmStatic
        fun getInstance() = FirebaseDynamicLinks()
    }
}
