// The host's part of the start: plays the phone, launching the app's launcher activity under Robolectric
// and printing the texts of the screen that shows.
package host

import android.graphics.Rect
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import org.robolectric.RuntimeEnvironment
import di.App
import org.junit.Test
import server.ChatServerStandIn
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import android.os.Looper
import android.app.Activity

@RunWith(RobolectricTestRunner::class)
class AppStart {
    @Test
    fun start() {
        val context = RuntimeEnvironment.getApplication()
        App.settings.chatUrl = ChatServerStandIn().start()
        // The order settings the taxi service would send: -DoneScreenOrder=true puts the order on one screen.
        App.settings.isOneScreenOrder = System.getProperty("oneScreenOrder").toBoolean()
        val launch = context.packageManager.getLaunchIntentForPackage(context.packageName)!!
        val activityClass = Class.forName(launch.component!!.className).asSubclass(Activity::class.java)
        val activity = Robolectric.buildActivity(activityClass, launch).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        println("== The screen of ${context.packageName} ==")
        screenTexts(activity.window.decorView).forEach { println(it) }
    }

    companion object {
        /** The texts a person sees: those of shown text views on the screen with something in them, in layout order. */
        fun screenTexts(view: View): List<String> = when {
            !view.isShown || !view.getGlobalVisibleRect(Rect()) -> emptyList()
            view is TextView -> listOfNotNull(view.text?.toString()?.takeIf { it.isNotBlank() })
            view is ViewGroup -> (0 until view.childCount).flatMap { screenTexts(view.getChildAt(it)) }
            else -> emptyList()
        }
    }
}
