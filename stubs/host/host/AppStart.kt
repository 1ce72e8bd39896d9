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
import server.TaxiServerStandIn
import model.CarInfo
import model.OrderAnswer
import model.OrderDraft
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
        // -DorderState=<a state id of state.OrderState> starts on a signed-in order moved to that state, opened by its notification.
        System.getProperty("orderState")?.let { launch.putExtra("kind", "order-assigned").putExtra("orderId", "${orderIn(it.toInt())}") }
        val activityClass = Class.forName(launch.component!!.className).asSubclass(Activity::class.java)
        val activity = Robolectric.buildActivity(activityClass, launch).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        println("== The screen of ${context.packageName} ==")
        screenTexts(activity.window.decorView).forEach { println(it) }
    }

    /** The server takes an order of a signed-in phone and moves it to the state, with a car from the second on. */
    private fun orderIn(stateId: Int): Long {
        val server = App.api as TaxiServerStandIn
        val phone = "+375 29 000-00-00"
        server.resendCode(phone, false)
        App.settings.signIn(server.confirmCode(phone, server.lastCode(phone)!!)!!, phone)
        val draft = OrderDraft().apply { departure = server.places[0]; tariffId = 1 }
        val id = (server.createOrder(App.settings.token!!, draft) as OrderAnswer.Created).orderId
        if (stateId > 1) server.assignCar(id, CarInfo("1234AB7", "Skoda Octavia", "Skoda", "Octavia", "White"))
        server.setOrderState(id, stateId)
        return id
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
