/*
 * Shows chat messages as rows of text and sends typed ones through the chatsocket functions. A
 * listener added in onCreate and removed in onDestroy takes incoming messages. Messages that
 * arrive while there is no view are kept and drawn in onViewCreated. isChatShown is true between
 * onResume and onPause or a back press. A failed send asks the parent fragment, which must
 * implement Listener, to reload the chat.
 */
package chatlist

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import by.bertel.kareta.client.R
import chatsocket.ChatMessage
import chatsocket.isChatShown
import chatsocket.messageListeners
import chatsocket.send

/** The chat's messages and a field to write one; the screen that holds it is its Listener. */
class ChatListFragment : Fragment() {

    interface Listener {
        fun onCloseChat()
        fun reloadChat()
    }

    private val messages = mutableListOf<ChatMessage>()
    /**
     * This same lambda instance must be kept so that the -= in onDestroy removes what onCreate
     * added.
     */
    private val onMessage: (ChatMessage) -> Unit = { show(it) }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_chat_list, container, false)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        messageListeners += onMessage
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Copies and clears first because show appends each message to messages again; without the
        // clear every kept message would be stored twice.
        messages.toList().also { messages.clear() }.forEach { show(it) }
        val field = view.findViewById<EditText>(R.id.chatListMessageEditText)
        view.findViewById<View>(R.id.chatListSendTextView).setOnClickListener {
            val text = field.text.toString().trim()
            if (text.isEmpty()) return@setOnClickListener
            // send is false when no socket is open, so the message is drawn locally only after it
            // was handed to the socket.
            if (send(text)) {
                show(ChatMessage("client", text))
                field.text.clear()
            } else {
                (parentFragment as Listener).reloadChat()
            }
        }
    }

    private fun show(message: ChatMessage) {
        messages += message
        // With no view the message is still stored, and onViewCreated draws it later.
        val list = view?.findViewById<LinearLayout>(R.id.chatListMessagesLinearLayout) ?: return
        list.addView(TextView(requireContext()).apply {
            text = message.text
            // The client's own messages align to the end side; every other author aligns to the
            // start.
            textAlignment = if (message.author == "client") View.TEXT_ALIGNMENT_VIEW_END else View.TEXT_ALIGNMENT_VIEW_START
            setPadding(32, 16, 32, 16)
        })
    }

    override fun onResume() {
        super.onResume()
        isChatShown = true
    }

    override fun onPause() {
        isChatShown = false
        super.onPause()
    }

    override fun onDestroy() {
        messageListeners -= onMessage
        super.onDestroy()
    }

    /** Back leaves the chat; the messages stay with the socket's server. */
    fun onBackPressed() {
        isChatShown = false
    }
}
