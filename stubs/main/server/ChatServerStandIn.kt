// Stand-in for the taxi service's chat server (part of the server that dispatches drivers): a WebSocket
// server on this machine, on OkHttp's MockWebServer, that keeps each order's conversation, says what the
// driver or the dispatcher writes, and sends the conversation so far to a client that connects.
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
import java.util.concurrent.ConcurrentHashMap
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

    /** Each order's conversation, by the path of its chat; the last path opened is the one spoken on. */
    private val conversations = ConcurrentHashMap<String, MutableList<ChatMessage>>()

    @Volatile
    private var path = ""

    private fun conversation() = conversations.getOrPut(path) { CopyOnWriteArrayList() }

    /** Starts listening on this machine and returns the address for the app's setting. */
    fun start(): String {
        server.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest): MockResponse {
                opened += "${request.path} ${request.getHeader("Authorization")}"
                path = request.path.orEmpty()
                return MockResponse().withWebSocketUpgrade(object : WebSocketListener() {
                    override fun onOpen(webSocket: WebSocket, response: Response) {
                        conversation().forEach { webSocket.send(gson.toJson(it)) }
                        client = webSocket
                    }

                    override fun onMessage(webSocket: WebSocket, text: String) {
                        val message = gson.fromJson(text, ChatMessage::class.java)
                        received += message
                        conversation() += message
                    }

                    /** The client's close is answered, and nothing more is sent to it. */
                    override fun onClosing(webSocket: WebSocket, code: Int, reason: String) {
                        if (client === webSocket) client = null
                        webSocket.close(code, null)
                    }
                })
            }
        }
        server.start()
        return server.url("").toString().removeSuffix("/")
    }

    val isConnected get() = client != null

    /** The driver (or the dispatcher) writes to the order's conversation, and to the client while its chat is open. */
    fun say(text: String, author: String = "driver") {
        val message = ChatMessage(author, text)
        conversation() += message
        client?.send(gson.toJson(message))
    }

    fun shutdown() {
        client?.close(1000, null)
        server.shutdown()
    }
}
