// Stand-in for the taxi service's chat server (part of the server that dispatches drivers): a WebSocket
// server on this machine, on OkHttp's MockWebServer, that keeps what the client sends and says what the
// driver or the dispatcher writes.
package server

import chatsocket.ChatMessage
import com.google.gson.Gson
import okhttp3.Response
import okhttp3.WebSocket
import okhttp3.WebSocketListener
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import java.util.concurrent.CopyOnWriteArrayList

class ChatServerStandIn {
    private val server = MockWebServer()
    private val gson = Gson()

    @Volatile
    private var client: WebSocket? = null

    /** The messages the client sent, in order. */
    val received = CopyOnWriteArrayList<ChatMessage>()

    /** The paths the client opened the chat at, with the session they carried. */
    val opened = CopyOnWriteArrayList<String>()

    /** Starts listening on this machine and returns the address for the app's setting. */
    fun start(): String {
        server.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest): MockResponse {
                opened += "${request.path} ${request.getHeader("Authorization")}"
                return MockResponse().withWebSocketUpgrade(object : WebSocketListener() {
                    override fun onOpen(webSocket: WebSocket, response: Response) {
                        client = webSocket
                    }

                    override fun onMessage(webSocket: WebSocket, text: String) {
                        received += gson.fromJson(text, ChatMessage::class.java)
                    }
                })
            }
        }
        server.start()
        return server.url("").toString().removeSuffix("/")
    }

    val isConnected get() = client != null

    /** The driver (or the dispatcher) writes to the client. */
    fun say(text: String, author: String = "driver") {
        client!!.send(gson.toJson(ChatMessage(author, text)))
    }

    fun shutdown() {
        client?.close(1000, null)
        server.shutdown()
    }
}
