package chatsocket

import android.os.Handler
import android.os.Looper
import com.google.gson.Gson
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import okhttp3.WebSocket
import okhttp3.WebSocketListener

/** One chat message: who wrote it ("client", "driver" or "dispatcher") and what. */
data class ChatMessage(val author: String, val text: String)

/** Told of each message that arrives, on the main thread. */
val messageListeners = mutableListOf<(ChatMessage) -> Unit>()

/** Whether the chat's messages are on the screen now. */
var isChatShown = false

private var socket: WebSocket? = null
private val gson = Gson()
private val mainThread = Handler(Looper.getMainLooper())

/** Opens the chat socket at the url, closing one opened before. */
fun connect(url: String, client: OkHttpClient) {
    // Any earlier socket is closed first, so only one is ever open.
    disconnect()
    socket = client.newWebSocket(Request.Builder().url(url).build(), object : WebSocketListener() {
        override fun onMessage(webSocket: WebSocket, text: String) {
            val message = gson.fromJson(text, ChatMessage::class.java)
            // Parsed on the socket's thread and delivered on the main thread. The list is copied
            // so a listener can remove itself while it is being called.
            mainThread.post { messageListeners.toList().forEach { it(message) } }
        }

        override fun onFailure(webSocket: WebSocket, t: Throwable, response: Response?) {
            // A failure of a socket that was already replaced must not clear the newer one.
            if (socket === webSocket) socket = null
        }
    })
}

fun disconnect() {
    // 1000 is the WebSocket normal-closure code.
    socket?.close(1000, null)
    socket = null
}

/** Sends the client's message; false when the chat is not connected. */
fun send(text: String): Boolean = socket?.send(gson.toJson(ChatMessage("client", text))) ?: false
