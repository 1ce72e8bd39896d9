package app

import android.os.Looper
import android.view.View
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.gartebex.ui.main.MainActivity
import di.App
import host.AppStart
import org.junit.Before
import org.junit.runner.RunWith
import com.gartebex.ui.main.MainPresenter
import renderer.MapRendererView
import by.bertel.kareta.client.R
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import server.TaxiServerStandIn
import java.time.Duration

/** Starts the app as the phone does and reads what it shows. */
@RunWith(RobolectricTestRunner::class)
abstract class AppTest {
    lateinit var controller: ActivityController<MainActivity>
    val activity: MainActivity get() = controller.get()
    val server get() = App.api as TaxiServerStandIn

    /**
     * Static state outlives a test in the same process, so each test starts with no location, no
     * chat listeners and the chat not shown.
     */
    @Before
    fun forgetThePhonesState() {
        MainPresenter.lastLocation = null
        chatsocket.messageListeners.clear()
        chatsocket.isChatShown = false
    }

    /** Runs the phone until the condition holds, as a person would wait for the network. */
    fun waitFor(condition: () -> Boolean) {
        // Five seconds of wall time, polled every 20 ms, with the main looper run on each turn.
        val end = System.currentTimeMillis() + 5_000
        while (!condition()) {
            check(System.currentTimeMillis() < end) { "Waited in vain" }
            Thread.sleep(20)
            idle()
        }
    }

    fun start(intent: android.content.Intent? = null): MainActivity {
        controller = Robolectric.buildActivity(MainActivity::class.java, intent).setup()
        idle()
        return activity
    }

    fun idle(seconds: Long = 0) {
        // Advances the looper clock by the given seconds first, then runs whatever is due at that
        // time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds))
        shadowOf(Looper.getMainLooper()).idle()
    }

    fun texts(): List<String> = AppStart.screenTexts(activity.window.decorView)

    fun screen(): Fragment? = activity.supportFragmentManager.fragments.lastOrNull { it.isVisible }

    /** The map the shown screen draws on, as the user drags it. */
    fun map(): MapRendererView = screen()!!.requireView().findViewById(R.id.mapRenderer)

    /** The rows of a list on the shown screen, laid out on a phone-sized screen. */
    fun rows(id: Int): List<View> {
        val list = screen()!!.requireView().findViewById<RecyclerView>(id)
        // Without measure and layout the list creates no holders, and the `!!` below fails; every
        // row must fit in 1080 by 1920.
        list.measure(0, 0)
        list.layout(0, 0, 1080, 1920)
        return (0 until (list.adapter?.itemCount ?: 0)).map { list.findViewHolderForAdapterPosition(it)!!.itemView }
    }

    fun click(id: Int) {
        activity.findViewById<View>(id).performClick()
        idle()
    }

    /** Signs the phone in on the server and in the app, as a confirmed code would. */
    fun signIn(phone: String = "+375 29 123-45-67"): String {
        server.resendCode(phone, false)
        // Asking for a code first gives confirmCode something to accept; either `!!` fails the
        // test if the server refuses.
        App.settings.signIn(server.confirmCode(phone, server.lastCode(phone)!!)!!, phone)
        return phone
    }
}
