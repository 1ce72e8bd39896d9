package com.gartebex.ui.main

import android.app.Activity
import android.content.Intent
import com.google.firebase.dynamiclinks.PendingDynamicLinkData

/** A link carries a notification's kind and order, and opens what that notification would. */
class DeepLinkHandler(private val activity: Activity) : (PendingDynamicLinkData?) -> Unit {
    /**
     * A callback without data, or data without a link, opens nothing.
     */
    override fun invoke(data: PendingDynamicLinkData?) {
        val link = data?.link ?: return
        // Starts this same activity class; a parameter missing from the link is put in as a null
        // extra.
        activity.startActivity(
            Intent(activity, activity.javaClass)
                .putExtra("kind", link.getQueryParameter("kind"))
                .putExtra("orderId", link.getQueryParameter("orderId"))
        )
    }
}
