/*
 * Runs the chat against a chat server started by the test. Each test points the app's chat URL at
 * it, signs in and starts the main activity with a chat request for order 42. That must open the
 * chat screen over one connection. waitFor polls because messages travel over a real connection.
 * After each test the app's socket is disconnected and the server shut down, so no connection
 * carries over to the next test.
 */
package app

import android.content.Intent
import android.view.View
import android.widget.EditText
import by.bertel.kareta.client.R
import com.gartebex.ui.main.MainActivity
import com.gartebex.ui.main.chat.ChatFragment
import com.gartebex.ui.main.departureAddressMapScreen.DepartureMapFragment
import di.App
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import server.ChatServerStandIn

class ChatTest : AppTest() {
    private val chat = ChatServerStandIn()

    @After
    fun stopTheChatServer() {
        chatsocket.disconnect()
        chat.shutdown()
    }

    /**
     * The kind and orderId extras route the start to the chat of order 42. The same intent is
     * built again to reopen that chat.
     */
    private val chatRequest get() = Intent(RuntimeEnvironment.getApplication(), MainActivity::class.java)
        .putExtra("kind", "chat-join-request").putExtra("orderId", "42")

    private fun openChat() {
        // The URL must be set before the activity starts, so the chat connects to this server's
        // address.
        App.settings.chatUrl = chat.start()
        val token = signIn()
        start(chatRequest)
        assertTrue(screen() is ChatFragment)
        waitFor { chat.isConnected }
        // Exactly one connection must be opened, on the path for order 42, with a Bearer token
        // after it.
        assertTrue(chat.opened.single().startsWith("/chat/42 Bearer "))
        assertTrue(token.isNotEmpty())
    }

    @Test
    fun messagesAreSentTheOtherSidesAppearAndAReopenedChatShowsThemAll() {
        openChat()
        assertTrue(texts().contains(activity.getString(R.string.title_chat_fragment)))
        // A message from the other side must reach the screen texts, and a typed message must
        // reach the server as the only one received.
        chat.say("I am at the entrance")
        waitFor { texts().contains("I am at the entrance") }
        activity.findViewById<EditText>(R.id.chatListMessageEditText).setText("Coming out")
        click(R.id.chatListSendTextView)
        waitFor { chat.received.isNotEmpty() }
        assertEquals("Coming out", chat.received.single().text)
        assertTrue(texts().contains("Coming out"))

        // Back closes the chat, which must drop the connection. A message sent while it is closed
        // must still appear after newIntent reopens the chat, next to the earlier two.
        activity.onBackPressed()
        idle()
        waitFor { !chat.isConnected }
        chat.say("Where are you?")
        controller.newIntent(chatRequest)
        waitFor { texts().containsAll(listOf("I am at the entrance", "Coming out", "Where are you?")) }
    }

    @Test
    fun aMessageWhileTheChatIsClosedShowsTheBannerAndBackClosesIt() {
        openChat()
        val banner = activity.findViewById<View>(R.id.activityMainChatMessageView)
        // The banner is pushed off screen by hand, so its return to translationY 0 shows that a
        // message arrived while another screen was in front.
        banner.translationY = -500f
        // Opening About leaves the chat screen, so the next message goes to the banner instead.
        click(R.id.slidingMenuAboutAppTextView)
        chat.say("Where are you?")
        waitFor { banner.translationY == 0f }

        // Once the banner has shown, one back must bring the chat screen forward and a second back
        // the departure map.
        activity.onBackPressed()
        idle()
        assertTrue(screen() is ChatFragment)
        activity.onBackPressed()
        idle()
        assertTrue(screen() is DepartureMapFragment)
    }
}
